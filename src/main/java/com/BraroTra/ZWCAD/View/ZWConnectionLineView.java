/*
 * Draws a white dashed two-segment connector across its own bounds, from one corner through an
 * elbow point to the opposite corner. The corner and the elbow offset come from XML attributes
 * read once at construction and applied on each draw.
 */
package com.BraroTra.ZWCAD.View;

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

import com.BraroTra.ZWCAD.R;

public class ZWConnectionLineView extends View {
	private int corner;
	private float offsetXdp;
	private float offsetYdp;
	
	public ZWConnectionLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
        if (isInEditMode()) return;
		
		readAttributes(attrs);
	}

	private void readAttributes(AttributeSet attrs) {
		TypedArray attrsArray = getContext().obtainStyledAttributes(attrs, R.styleable.ZWConnectionLineView);
		// Attributes are read by index in the styleable: 0 is the x offset, 1 the y offset and 2
		// the corner, each defaulting to 0.
		corner = attrsArray.getInt(2, 0);
		offsetXdp = attrsArray.getFloat(0, 0);
		offsetYdp = attrsArray.getFloat(1, 0);
		attrsArray.recycle();
	}
	
    protected void onDraw(Canvas canvas) {
    	final int width = getMeasuredWidth();
    	final int height = getMeasuredHeight();
    	
        super.onDraw(canvas);
        Paint linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.WHITE);
        
        Path path = new Path();
        PointF p1 = new PointF();
        PointF p2 = new PointF();
        PointF p3 = new PointF();
        
        // Corners 1 to 4 pick the diagonal; points sit 1 px inside the edges so the stroke is not
        // clipped. Any other value leaves all points at (0,0).
        switch (corner) {
		case 1:
			p1.x = 1; p1.y = height - 1;
			p2.x = width - 1; p2.y = 1;
			break;
		case 2:
			p1.x = 1; p1.y = 1;
			p2.x = width - 1; p2.y = height - 1;
			break;
		case 3:
			p1.x = width - 1; p1.y = 1;
			p2.x = 1; p2.y = height - 1;
			break;
		case 4:
			p1.x = width - 1; p1.y = height - 1;
			p2.x = 1; p2.y = 1;
			break;

		default:
			break;
		}
        
        // The elbow is the start point shifted by the dp offset and clamped to 1..size-1. Example:
        // width 100, density 1, start x 1 and an offset of 150 dp give 151, which is clamped to
        // 99.
        p3.x = p1.x + dpToPx(offsetXdp);
        if (p3.x >= width) p3.x = width - 1;
        if (p3.x <= 0) p3.x = 1;
        
        p3.y = p1.y + dpToPx(offsetYdp);
        if (p3.y >= height) p3.y = height - 1;
        if (p3.y <= 0) p3.y = 1;
        
        path.moveTo(p1.x, p1.y);
        path.lineTo(p3.x, p3.y);
        path.lineTo(p2.x, p2.y);

		// Dashes are 5 px on and 5 px off, with a phase of 1.
		float[] intervals = {5, 5, 5, 5};
        linePaint.setPathEffect(new DashPathEffect(intervals, 1));
        
        canvas.drawPath(path, linePaint);
    }
    
    /**
     * Rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5, plus 0.5, truncated to 5.
     */
    private int dpToPx(float dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int)(dp * density + 0.5f);
    }
}
