package app.text;

import java.util.Iterator;

import app.parse.InputSource;

public class TextSequenceFactory {

    /**
     * The values of the source as a sequence; it can be walked once, like the source.
     */
    public static TextSequence asSequence(final InputSource source) {
        return new TextSequence() {
            private boolean used;

            @Override
            public Iterator iterator() {
                if (used) {
                    throw new IllegalStateException("This sequence can be consumed only once.");
                }
                used = true;
                return source;
            }
        };
    }
}
