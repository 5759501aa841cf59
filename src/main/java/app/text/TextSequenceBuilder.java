/*
 * Builds a lazily produced sequence: the first value comes from seed.invoke(), each later one from
 * next.invoke(previous), and it ends at the first null. Each iterator() call has its own state, so
 * every walk calls seed again and starts over.
 */
package app.text;

import java.util.Iterator;
import java.util.NoSuchElementException;

import app.parse.Decoder;
import app.parse.ParseOptions;

public class TextSequenceBuilder {

    /**
     * The sequence seed, next(seed), next(next(seed))... up to the first null.
     */
    public static TextSequence parse(final Decoder seed, final ParseOptions next) {
        return new TextSequence() {
            @Override
            public Iterator iterator() {
                return new Iterator() {
                    // started makes seed run at most once per iterator; nextValue is what the
                    // coming next() returns, and null there means the walk is over.
                    private boolean started;
                    private Object nextValue;

                    private void advance() {
                        if (!started) {
                            started = true;
                            nextValue = seed.invoke();
                        }
                    }

                    @Override
                    public boolean hasNext() {
                        advance();
                        return nextValue != null;
                    }

                    @Override
                    public Object next() {
                        if (!hasNext()) {
                            throw new NoSuchElementException();
                        }
                        Object value = nextValue;
                        // The following value is computed as soon as this one is handed out, so
                        // next runs once for each returned element, the last included.
                        nextValue = next.invoke(value);
                        return value;
                    }
                };
            }
        };
    }
}
