/*
 * A color swatch button that fills its whole canvas with one opaque RGB color and draws a
 * rectangular border over it. setFillColor sets the fill. setColorStyle picks the pair of border
 * paints. onDraw chooses the selected or unselected paint on each draw from isSelected().
 */
package com.BraroTra.CPSDK.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.BraroTra.CPSDK.ResourceIds;
import com.BraroTra.CPSDK.Utilities.ScreenUtils;

public class ZWColorButton extends ZWImageButton {
    private RectF bounds = new RectF();
    /**
     * Starts as a default Paint until setFillColor is called.
     */
    private Paint fillPaint = new Paint();
    private Paint normalStrokePaint = new Paint();
    private Paint selectedStrokePaint = new Paint();

    public ZWColorButton(Context context) {
        super(context);
    }

    public ZWColorButton(Context context, AttributeSet attributes) {
        super(context, attributes);
    }

    public void setFillColor(int red, int green, int blue) {
        // Alpha is fixed at 255, so the swatch is always opaque. Each channel takes a value from 0
        // to 255.
        fillPaint.setARGB(255, red, green, blue);
        fillPaint.setStyle(Paint.Style.FILL);
        // Requests a redraw so the new color appears without any other state change.
        invalidate();
    }

    /**
     * 设置边框样式
     * @param style 样式，1、2、3 对应不同的边框颜色与宽度，2 时未选中状态不画边框。
     */
    public void setColorStyle(int style) {
        // Values other than 1, 2 or 3 leave both paints as they were. The stroke is centered on
        // the canvas edge, so about half its width is clipped. A 10 dp style-3 border shows
        // roughly 5 dp inside the button.
        switch (style) {
            case 1: {
                // A new Paint is needed here because style 2 may have set this field to null.
                normalStrokePaint = new Paint();
                normalStrokePaint.setColor(getContext().getResources().getColor(ResourceIds.ColorRes.zw_light_black2));
                normalStrokePaint.setStrokeWidth(ScreenUtils.dipToPx(4));
                normalStrokePaint.setStyle(Paint.Style.STROKE);
                selectedStrokePaint.setColor(getContext().getResources().getColor(ResourceIds.ColorRes.zw_blue));
                selectedStrokePaint.setStrokeWidth(ScreenUtils.dipToPx(4));
                selectedStrokePaint.setStyle(Paint.Style.STROKE);
                break;
            }
            case 2: {
                // Styles 1 and 3 recreate this paint. Until then onDraw draws no border while the
                // button is unselected.
                normalStrokePaint = null;
                selectedStrokePaint.setColor(getContext().getResources().getColor(ResourceIds.ColorRes.zw_blue));
                selectedStrokePaint.setStrokeWidth(ScreenUtils.dipToPx(4));
                selectedStrokePaint.setStyle(Paint.Style.STROKE);
                break;
            }
            case 3: {
                normalStrokePaint = new Paint();
                normalStrokePaint.setColor(getContext().getResources().getColor(ResourceIds.ColorRes.zw_light_gray1));
                normalStrokePaint.setStrokeWidth(ScreenUtils.dipToPx(10));
                normalStrokePaint.setStyle(Paint.Style.STROKE);
                selectedStrokePaint.setColor(getContext().getResources().getColor(ResourceIds.ColorRes.zw_blue));
                selectedStrokePaint.setStrokeWidth(ScreenUtils.dipToPx(10));
                selectedStrokePaint.setStyle(Paint.Style.STROKE);
                break;
            }
        }
    }

    /**
     * The base View.setSelected invalidates the view, so onDraw picks the matching border paint on
     * the next draw.
     */
    public void setSelected(boolean selected) {
        super.setSelected(selected);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bounds cover the full canvas, so the fill and the border both reach the edges of the
        // button.
        RectF bounds = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
        canvas.drawRect(bounds, fillPaint);
        // Selection decides the paint. A null unselected paint means no border is drawn.
        Paint strokePaint = isSelected() ? selectedStrokePaint : normalStrokePaint;
        if (null != strokePaint)
            canvas.drawRect(bounds, strokePaint);
    }
}
