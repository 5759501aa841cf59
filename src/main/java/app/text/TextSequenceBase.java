/*
 * Static helpers over TextSequence that either build a new lazy sequence or consume one. take and
 * map wrap the source iterator without reading ahead, while toList and replace walk the source to
 * its end or to a limit. Each call to a wrapper's iterator() asks the source for a fresh iterator,
 * so a wrapper can be iterated again whenever its source can.
 */
package app.text;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import app.parse.ParseOptions;

/**
 * Operations on sequences.
 */
public class TextSequenceBase {

    /**
     * Lets a sequence be used in a for-each loop; each loop gets a new iterator from the sequence.
     */
    public static Iterable toIterable(final TextSequence sequence) {
        return new Iterable() {
            @Override
            public Iterator iterator() {
                return sequence.iterator();
            }
        };
    }

    /**
     * The first count values.
     */
    public static TextSequence take(final TextSequence sequence, final int count) {
        if (count < 0) {
            throw new IllegalArgumentException("Requested element count " + count + " is less than zero.");
        }
        return new TextSequence() {
            @Override
            public Iterator iterator() {
                final Iterator source = sequence.iterator();
                return new Iterator() {
                    // The counter belongs to one iterator, so each pass allows count values again.
                    // With count 0, hasNext is false at once and the source is never read.
                    private int left = count;

                    @Override
                    public boolean hasNext() {
                        return left > 0 && source.hasNext();
                    }

                    @Override
                    public Object next() {
                        // Past the limit this throws instead of reading further from the source.
                        if (left <= 0) {
                            throw new NoSuchElementException();
                        }
                        left--;
                        return source.next();
                    }
                };
            }
        };
    }

    public static TextSequence map(final TextSequence sequence, final ParseOptions transform) {
        return new TextSequence() {
            @Override
            public Iterator iterator() {
                final Iterator source = sequence.iterator();
                return new Iterator() {
                    @Override
                    public boolean hasNext() {
                        return source.hasNext();
                    }

                    @Override
                    public Object next() {
                        // The transform runs on every next call, so two passes call it twice for
                        // each value; a null result is passed on as a value.
                        return transform.invoke(source.next());
                    }
                };
            }
        };
    }

    public static List toList(TextSequence sequence) {
        List list = new ArrayList();
        Iterator it = sequence.iterator();
        while (it.hasNext()) {
            list.add(it.next());
        }
        return list;
    }

    /**
     * Joins the values into one string: prefix, the values (each through transform if given)
     * between separators, then postfix. With limit 0 or more, only that many values are written,
     * followed by truncated when there are more. Each set bit of mask takes the default of an
     * argument instead: 1 separator ", ", 2 prefix "", 4 postfix "", 8 limit -1 (no limit),
     * 16 truncated "...", 32 no transform.
     */
    public static String replace(TextSequence sequence, CharSequence separator, CharSequence prefix,
                                 CharSequence postfix, int limit, CharSequence truncated,
                                 ParseOptions transform, int mask, Object marker) throws IOException {
        if ((mask & 1) != 0) {
            separator = ", ";
        }
        if ((mask & 2) != 0) {
            prefix = "";
        }
        if ((mask & 4) != 0) {
            postfix = "";
        }
        if ((mask & 8) != 0) {
            limit = -1;
        }
        if ((mask & 16) != 0) {
            truncated = "...";
        }
        if ((mask & 32) != 0) {
            transform = null;
        }
        StringBuilder out = new StringBuilder();
        out.append(prefix);
        int count = 0;
        Iterator it = sequence.iterator();
        while (it.hasNext()) {
            Object value = it.next();
            // The separator goes before every value after the first, and before the truncation
            // marker too. Example with the defaults: limit 2 and values a, b, c give "a, b, ...".
            if (++count > 1) {
                out.append(separator);
            }
            // A negative limit, such as the default -1, never truncates. Limit 0 writes truncated
            // right after prefix when there is any value. An empty sequence yields just prefix and
            // postfix.
            if (limit >= 0 && count > limit) {
                out.append(truncated);
                break;
            }
            Object shown = transform != null ? transform.invoke(value) : value;
            // A CharSequence result is appended as it is; anything else goes through
            // String.valueOf, so null becomes "null".
            out.append(shown instanceof CharSequence ? (CharSequence) shown : String.valueOf(shown));
        }
        out.append(postfix);
        return out.toString();
    }
}
