/*
 * A text view that shrinks its font in 1 px steps until the text fits the width minus padding, but
 * never below a floor of 10. Fitting runs when the text changes and when the width changes. Each
 * fit starts from the size captured at construction, so shorter text can grow back to that size.
 */
package com.BraroTra.CPSDK.View;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

public class ZWAutofitTextView extends AppCompatTextView {
    /**
     * Starting size in pixels for every fit, taken from getTextSize at construction.
     */
    private float currentTextSize;
    private float floorTextSize;
    private Paint paint;

    /**
     * Compared against pixel sizes from getTextSize.
     */
    private static float minTextSize = 10;
    private static float fallbackTextSize = 10;

    public ZWAutofitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        // A copy of the view's paint, so measuring at trial sizes leaves the view's own paint
        // untouched.
        paint.set(this.getPaint());

        currentTextSize = getTextSize();
        // A declared size of 10 px or less is replaced by the fallback size, so the search always
        // starts at or above the floor.
        if (currentTextSize <= minTextSize) {
            currentTextSize = fallbackTextSize;
        }

        floorTextSize = minTextSize;
    }

    private void fitTextToWidth(String text, int availableWidth) {
        // Width is 0 before layout, so fitting is skipped; onSizeChanged fits the text once a real
        // width arrives.
        if (availableWidth <= 0) return;
        availableWidth -= getPaddingLeft() + getPaddingRight();

        float trySize = currentTextSize;
        paint.setTextSize(trySize);

        // For example, starting at 30 with text too wide for 200 px, it tries 29, 28 and so on
        // until the text fits. If it reaches 10, it stops there even if the text is still too
        // wide.
        while ((trySize > floorTextSize) && (paint.measureText(text) > availableWidth)) {
            trySize -=1 ;
            if (trySize <= floorTextSize) {
                trySize = floorTextSize;
                break;
            }
            paint.setTextSize(trySize);
        }

        // Pixel units match the sizes read from getTextSize.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitTextToWidth(text.toString(), this.getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw) {
            fitTextToWidth(getText().toString(), w);
        }
    }
}
