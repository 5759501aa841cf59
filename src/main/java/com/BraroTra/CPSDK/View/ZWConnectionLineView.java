/*
 * Draws a white dashed line in two segments between opposite corners of the view, bending at a
 * point set from XML. The quadrant attribute picks the start and end corners. offsetX and offsetY,
 * given in dp, move the bend point away from the start corner and are clamped to stay inside the
 * view. All geometry is worked out from the measured size on every draw.
 */
package com.BraroTra.CPSDK.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.BraroTra.CPSDK.ResourceIds;

public class ZWConnectionLineView extends View {
    /**
     * Only 1 to 4 choose corners. The default is 0.
     */
    private int quadrant;
    private float offsetX;
    private float offsetY;

    public ZWConnectionLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor the attributes are not read, so quadrant stays 0.
        if (isInEditMode())
            return;
        loadAttributes(attrs);
    }

    private void loadAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, ResourceIds.StyleableRes.ZWConnectionLineView);
        quadrant = typedArray.getInt(ResourceIds.StyleableRes.ZWConnectionLineView_quadrant, 0);        //象限，取值1到4，决定折线的起点与终点
        offsetX = typedArray.getFloat(ResourceIds.StyleableRes.ZWConnectionLineView_offsetX, 0);        //X轴偏移
        offsetY = typedArray.getFloat(ResourceIds.StyleableRes.ZWConnectionLineView_offsetY, 0);        //Y轴偏移
        // The TypedArray has to be recycled once its values have been read.
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        Path path = new Path();
        PointF startPoint = new PointF();
        PointF endPoint = new PointF();
        PointF middlePoint = new PointF();
        // Any quadrant other than 1 to 4 leaves start and end at (0,0). The path then runs from
        // the origin out to the clamped bend point and back.
        switch (quadrant) {
            case 1:{
                // Corners are inset by 1 px so the line does not fall on the clipped outer edge.
                startPoint.x = 1;
                startPoint.y = height - 1;
                endPoint.x = width - 1;
                endPoint.y = 1;
                break;
            }
            case 2:{
                startPoint.x = 1;
                startPoint.y = 1;
                endPoint.x = width - 1;
                endPoint.y = height - 1;
                break;
            }
            case 3:{
                startPoint.x = width - 1;
                startPoint.y = 1;
                endPoint.x = 1;
                endPoint.y = height - 1;
                break;
            }
            case 4:{
                startPoint.x = width - 1;
                startPoint.y = height - 1;
                endPoint.x = 1;
                endPoint.y = 1;
                break;
            }
        }

        // Example with width 100, density 2 and quadrant 1: offsetX 30 gives 1+60=61. offsetX 60
        // gives 121, which is clamped to 99. A negative offset gives a point left of the start,
        // clamped to 1.
        middlePoint.x = startPoint.x + dpToPx(offsetX);
        if(middlePoint.x >= width) {
            middlePoint.x = width - 1;
        }
        if(middlePoint.x <= 0) {
            middlePoint.x = 1;
        }

        // Example with height 100, density 2 and quadrant 1: the start y is 99, so offsetY -20
        // gives 99-40=59. offsetY 10 gives 119, which is clamped to 99.
        middlePoint.y = startPoint.y + dpToPx(offsetY);
        if(middlePoint.y >= height) {
            middlePoint.y = height - 1;
        }
        if(middlePoint.y <= 0) {
            middlePoint.y = 1;
        }

        path.moveTo(startPoint.x, startPoint.y);
        path.lineTo(middlePoint.x, middlePoint.y);
        path.lineTo(endPoint.x, endPoint.y);
        // Dashes are 5 px on and 5 px off, with the pattern shifted by 1 px.
        paint.setPathEffect(new DashPathEffect(new float[]{5, 5, 5, 5}, 1));
        canvas.drawPath(path, paint);
    }

    /**
     * Adds 0.5 before casting to int, which rounds positive values to the nearest pixel. For
     * example, 3 dp at density 1.5 gives 4.5+0.5=5.
     */
    private int dpToPx(float dp) {
        float density = this.getResources().getDisplayMetrics().density;
        return (int)(dp * density + 0.5f);
    }
}
