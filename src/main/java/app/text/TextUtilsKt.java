/*
 * Static entry points that forward each call unchanged to TextSequenceFactory, TextSequenceBuilder
 * or TextSequenceBase and return their results without adding logic of their own.
 */
package app.text;

import java.io.IOException;
import java.util.List;

import app.parse.InputSource;
import app.parse.ParseOptions;

public final class TextUtilsKt extends TextSequenceBase {
    public static TextSequence asSequence(InputSource source){
        return TextSequenceFactory.asSequence(source);
    }

    /**
     * Parsing goes to TextSequenceBuilder, not to the factory that asSequence uses.
     */
    public static TextSequence parse(app.parse.Decoder decoder, app.parse.ParseOptions options){
        return TextSequenceBuilder.parse(decoder, options);
    }

    public static Iterable toIterable(TextSequence sequence){
        return TextSequenceBase.toIterable(sequence);
    }

    public static TextSequence take(TextSequence sequence, int count){
        return TextSequenceBase.take(sequence, count);
    }

    /**
     * All nine arguments pass through in order, and an IOException from TextSequenceBase.replace
     * reaches the caller unchanged.
     */
    public static String replace(TextSequence sequence, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, ParseOptions transform, int mask, Object marker) throws IOException {
        return TextSequenceBase.replace(sequence, separator, prefix, postfix, limit, truncated, transform, mask, marker);
    }

    public static TextSequence map(TextSequence sequence, ParseOptions options){
        return TextSequenceBase.map(sequence, options);
    }

    public static List toList(TextSequence sequence){
        return TextSequenceBase.toList(sequence);
    }
}
