package app.parse;

/**
 * A function without arguments: gives the first value of a generated sequence (null for none).
 */
public interface Decoder {
    Object invoke();
}
