package app.text;

import java.util.Iterator;

/**
 * A lazily computed series of values.
 */
public interface TextSequence<T> {
    Iterator<T> iterator();
}
