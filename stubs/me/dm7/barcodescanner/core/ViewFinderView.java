// Stand-in for the dm7 barcode scanner library (no registry serves it): the frame drawn over the
// camera preview; outside the frame the preview is dimmed.
package me.dm7.barcodescanner.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import app.scan.Viewfinder;

public class ViewFinderView extends View implements Viewfinder {
    private final Paint maskPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean square;
    private Rect framingRect;

    public ViewFinderView(Context context) {
        this(context, null);
    }

    public ViewFinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(Color.argb(0x60, 0, 0, 0));
        borderPaint.setColor(Color.GREEN);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    @Override
    public void setIsSquare(boolean square) {
        this.square = square;
        updateFramingRect(getWidth(), getHeight());
    }

    @Override
    public Rect getFramingRect() {
        return framingRect;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateFramingRect(w, h);
    }

    private void updateFramingRect(int w, int h) {
        if (w == 0 || h == 0) {
            framingRect = null;
            return;
        }
        int width = square ? Math.min(w, h) * 5 / 8 : w * 3 / 4;
        int height = square ? width : h * 3 / 8;
        int left = (w - width) / 2;
        int top = (h - height) / 2;
        framingRect = new Rect(left, top, left + width, top + height);
        invalidate();
    }

    /**
     * This stub outlines the whole frame and draws no laser line; dm7's view draws only the
     * frame's corners and a blinking laser across it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        Rect frame = framingRect;
        if (frame == null) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        canvas.drawRect(0, 0, w, frame.top, maskPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
        canvas.drawRect(frame.right, frame.top, w, frame.bottom, maskPaint);
        canvas.drawRect(0, frame.bottom, w, h, maskPaint);
        canvas.drawRect(frame, borderPaint);
    }
}
