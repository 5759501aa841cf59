/*
 * Builds a hash code in steps: starting from 1, each value is folded in as hash = 31 * hash + its
 * hash.
 */
package signin.impl;

public class HashCodeBuilder
{
  private static int PRIME = 31;
  private int hash = 1;
  
  public HashCodeBuilder append(Object object)
  {
    this.hash = (PRIME * this.hash + (object == null ? 0 : object.hashCode()));
    return this;
  }
  
  public int toHashCode()
  {
    return this.hash;
  }
  
  /**
   * Booleans count as 1 or 0 and null as 0, so append(null) then appendBoolean(true) gives 31 * 1
   * + 0 = 31, then 31 * 31 + 1 = 962; int overflow wraps silently.
   */
  public final HashCodeBuilder appendBoolean(boolean value)
  {
    this.hash = (PRIME * this.hash + (value ? 1 : 0));
    return this;
  }
}
