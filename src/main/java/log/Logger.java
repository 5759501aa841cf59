/*
 * Logging contract with plain messages and error messages carrying their Throwable.
 */
package log;

public abstract interface Logger
{
  public abstract void log(String message);
  
  public abstract void logError(String message, Throwable throwable);
}
