/*
 * Turns a one-finger drag into a freehand stroke and a two-finger drag into pan and zoom on the
 * drawing. Touch events go to a GestureController, which calls back into this view. The first
 * pointer id seen picks the mode, and that mode holds until finishGesture clears it. While
 * drawing, points build up in a list that onDraw shows as a polyline. When the gesture ends, the
 * whole list goes to the native side as one flat array. Panning sends each accumulated offset and
 * scale to the native side, then resets them on the controller.
 */
package com.ElreVan.Api.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.error.GestureController;
import com.ElreVan.Api.Activity.ZWDwgViewerActivity;
import com.ElreVan.Api.Jni.ZWDwgJni;

import java.util.ArrayList;

public final class ZWBrushTouchView extends View implements GestureController.GestureListener {
	private Paint paint = new Paint();
	private ArrayList<PointF> points = new ArrayList<PointF>();
	private GestureController gestureController;
	private boolean isDrawing;
	private boolean isPanning;
	/**
	 * When true, onPointerDown ignores every event.
	 */
	private boolean isFrozen;
	private boolean isRemark;
	
	public ZWBrushTouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		if (isInEditMode()) {
			return;
		}
		
		gestureController = new GestureController(context, this);
		gestureController.setLongPressEnabled(false);

		isDrawing = false;
		isPanning = false;
		isFrozen = false;
	}
	
	/**
	 * Straight-line distance between two points; (0,0) to (3,4) gives 5.
	 */
	private double distance(PointF p1, PointF p2) {
		float dx = p1.x - p2.x;
		float dy = p1.y - p2.y;
		return Math.sqrt(dx*dx + dy*dy);
	}

	@Override
	public void onRelease() { }

	@Override
	public void finishGesture() {
		if (isDrawing) {
			float[] array = new float[points.size() * 2];
			for (int i=0; i<points.size(); i++) {
				array[2*i] = points.get(i).x;
				array[2*i + 1] = points.get(i).y;
			}
			ZWDwgJni.brushVertexArray(array);
			
			points.clear();
			invalidate();
			isFrozen = false;
		} else if (isPanning) {
			ZWDwgJni.exitPanZoom();
		}
		
		isDrawing = false;
		isPanning = false;
	}

	@Override
	public void onScroll(boolean x) {
	}

	@Override
	public void onHold() { }

	@Override
	public void onPointerDown(int pointerId) {
		if (isFrozen) {
			return;
		}

		// A mode starts only when neither is active, so a second finger during a stroke does not
		// switch it to panning.
		if (pointerId == 1 && !isDrawing && !isPanning) {
			isDrawing = true;
		}

		if (pointerId == 2 && !isDrawing && !isPanning) {
			isPanning = true;
		}

		if (pointerId == 1 && isDrawing) {
			// skip points closer than one pixel to the previous one
			PointF point = gestureController.getTouchPoint();
			int index = points.size();
			if (index > 0 && distance(points.get(index-1), point) < 1) {
				return;
			}
			points.add(new PointF(point.x, point.y));
			
			// Redraw so onDraw adds the new segment.
			invalidate();
		} else if (isPanning) {
			ZWDwgJni.dolly(gestureController.getPanOffset().x, gestureController.getPanOffset().y);
			// Resetting the offset means the next dolly call sends only the movement made since
			// this one.
			gestureController.setPanOffset(0.f, 0.f);
		}
	}

	@Override
	public boolean allowsScroll() {
		return !isDrawing;
	}

	@Override
	public boolean onHitTest(PointF point) {
		return false;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A line needs at least two points; with zero or one point nothing is drawn.
		if (points.size() <= 1) {
			return;
		}

		for (int i=0; i<points.size()-1; i++) {
			canvas.drawLine(points.get(i).x, points.get(i).y, points.get(i+1).x, points.get(i+1).y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		gestureController.handleTouchEvent(ev);
		// Returning true keeps receiving the rest of each touch sequence, which the gesture
		// controller needs.
		return true;
	}

	@Override
	public void onDoubleTap(boolean firstTap) {
		if (firstTap) {
			ZWDwgJni.doubleTap(gestureController.getTouchPoint().x, gestureController.getTouchPoint().y);
		} else if (isPanning) {
			ZWDwgJni.zoom(gestureController.getTouchPoint().x, gestureController.getTouchPoint().y, gestureController.getScale());
			// Scale goes back to 1.0 so the factor just applied is not applied again.
			gestureController.setScale(1.0);
		}
	}

	public void setIsRemark(boolean isRemark) {
		this.isRemark = isRemark;
	}

	/**
	 * The colour is read with red in the low byte; 0x336699 gives red 0x99, green 0x66, blue 0x33,
	 * and alpha is always 255.
	 */
	public void getColor() {
		long color;
		if (isRemark) {
			color = ZWDwgJni.getColorAtPaletteIndex(1);
		} else {
			color = ZWDwgJni.getCeColorRGB();
		}
		paint.setARGB(255, (int)(color & 0xff), (int)((color & 0xff00) >> 8), (int)((color & 0xff0000) >> 16));
	}

	/**
	 * setIsRemark does not touch the paint, so call this after it for the new colour to take
	 * effect.
	 */
	public void refreshColor() {
		getColor();
	}

	@Override
	public void onTap() {
		((ZWDwgViewerActivity) getContext()).exitFullscreenIfNeeded();
	}

}
