package app.parse;

import java.util.Iterator;

/**
 * A source of values read one after the other.
 */
public interface InputSource<T> extends Iterator<T> {
}
