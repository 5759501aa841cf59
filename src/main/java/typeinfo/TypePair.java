/*
 * Pairs a source class and a target class with primitive and nullable flags, which can only be
 * read through getters; nothing in this class assigns them.
 */
package typeinfo;

public class TypePair
{
  private Class<?> sourceClass;
  private Class<?> targetClass;
  private boolean primitive;
  private boolean nullable;
  
  public Class<?> getSourceClass()
  {
    return this.sourceClass;
  }
  
  public Class<?> getTargetClass()
  {
    return this.targetClass;
  }
  
  public boolean isNullable()
  {
    return this.nullable;
  }
  
  public boolean isPrimitive()
  {
    return this.primitive;
  }
}
