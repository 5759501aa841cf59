/*
 * Image button that paints a filled, opaque rounded rectangle in a chosen RGB color over its
 * image; the setters store the color or bounds and request a redraw.
 */
package com.BraroTra.ZWCAD.View;

import com.ElreVan.Api.View.ZWImageButton;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.BraroTra.ZWCAD.Utilities.DeviceUtils;

public class ZWColorButton extends ZWImageButton {

    private Paint fillPaint;
    private RectF bounds;

    public ZWColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        bounds = new RectF();
        fillPaint = new Paint();
    }

    public ZWColorButton(Context context) {
        super(context);
        bounds = new RectF();
        fillPaint = new Paint();
    }

    public void setRgbColor(int r, int g, int b) {
        fillPaint.setARGB(255, r, g, b);
        invalidate();
    }

    public void setRectBounds(float left, float top, float right, float bottom) {
        bounds.set(left, top, right, bottom);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The rectangle is drawn after the image with a 5 dp corner radius. The bounds start
        // empty, so nothing shows until setRectBounds is called.
        super.onDraw(canvas);
        canvas.drawRoundRect(bounds, DeviceUtils.dpToPx(5), DeviceUtils.dpToPx(5), fillPaint);
    }
}
