/*
 * Draws a white dashed line in two segments from one corner of the view to the opposite corner. It
 * bends at a point offset from the start by values in dp. The quadrant attribute picks the
 * diagonal, and the bend point is clamped to stay inside the view.
 */
package com.ElreVan.Api.View;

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

import com.ElreVan.Api.R;

public class ZWConnectionLineView extends View {
	private int quadrant;
	private float offsetX;
	private float offsetY;
	
	public ZWConnectionLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		if (isInEditMode()) {
			return;
		}
		
		readAttributes(attrs);
		
	}
	
	/**
	 * Rounds to the nearest pixel: 10 dp at density 1.5 gives 15.5, which becomes 15.
	 */
	private int dpToPx(float dp) {
		float density = getResources().getDisplayMetrics().density;
		return (int)(dp * density + 0.5f);
	}
	
	private void readAttributes(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ZWConnectionLineView);
		quadrant = a.getInt(R.styleable.ZWConnectionLineView_quadrant, 0);
		offsetX = a.getFloat(R.styleable.ZWConnectionLineView_offsetX, 0);
		offsetY = a.getFloat(R.styleable.ZWConnectionLineView_offsetY, 0);
		a.recycle();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		int sw = getMeasuredWidth();
		int sh = getMeasuredHeight();
		
		super.onDraw(canvas);
		
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		
		Path path = new Path();
		PointF start = new PointF();
		PointF end = new PointF();
		PointF midPt = new PointF();
		
		// Quadrant 1 runs bottom-left to top-right, 2 top-left to bottom-right, 3 top-right to
		// bottom-left and 4 bottom-right to top-left, each inset by 1 px. Any other value leaves
		// both ends at (0,0).
		switch (quadrant) {
		case 1:
			start.x = 1.f;
			start.y = sh - 1.f;
			end.x = sw - 1.f;
			end.y = 1.f;
			break;
		case 2:
			start.x = 1.f;
			start.y = 1.f;
			end.x = sw - 1.f;
			end.y = sh - 1.f;
			break;
		case 3:
			start.x = sw - 1.f;
			start.y = 1.f;
			end.x = 1.f;
			end.y = sh - 1.f;
			break;
		case 4:
			start.x = sw - 1.f;
			start.y = sh - 1.f;
			end.x = 1.f;
			end.y = 1.f;
			break;
		default:
			break;
		}
		
		midPt.x = start.x + dpToPx(offsetX);
		// Clamping keeps the bend inside the view: with width 100, start x 1 and offset 200 px, x
		// becomes 99.
		if (midPt.x >= sw) {
			midPt.x = sw - 1.f;
		}
		if (midPt.x <= .0f) {
			midPt.x = 1.f;
		}
		
		midPt.y = start.y + dpToPx(offsetY);
		if (midPt.y >= sh) {
			midPt.y = sh - 1.f;
		}
		if (midPt.y <= .0f) {
			midPt.y = 1.f;
		}
		
		path.moveTo(start.x, start.y);
		path.lineTo(midPt.x, midPt.y);
		path.lineTo(end.x, end.y);
		// Dashes are 5 px on and 5 px off, with the pattern shifted by 1 px.
		paint.setPathEffect(new DashPathEffect(new float[]{5, 5, 5, 5}, 1));
		canvas.drawPath(path, paint);
	}
}
