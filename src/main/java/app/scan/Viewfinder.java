package app.scan;

import android.graphics.Rect;

/**
 * The frame a barcode scanner view draws over its camera preview, as the scanner screen styles it:
 * the border colour, a square frame, and where the frame lies.
 */
public interface Viewfinder {
    void setBorderColor(int color);

    void setIsSquare(boolean square);

    Rect getFramingRect();
}
