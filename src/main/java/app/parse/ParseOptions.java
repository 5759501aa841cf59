package app.parse;

/**
 * A function of one value: maps a value to another (null ends a generated sequence).
 */
public interface ParseOptions {
    Object invoke(Object value);
}
