/*
 * Lets one finger trace a loop whose sampled points go to the native side as long-press calls,
 * while two fingers pan and zoom. Each pointer-1 event is sent only if it lies at least 50 px from
 * the last point sent. Returning within 20 px of the first point closes the loop: it sends a long
 * press at the start and an exit call, then blocks further input until finishGesture. A tap that
 * does not leave fullscreen is forwarded as a tap and clears the tracked points.
 */
package com.ElreVan.Api.View;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.error.GestureController;
import com.ElreVan.Api.Activity.ZWDwgViewerActivity;
import com.ElreVan.Api.Jni.ZWDwgJni;

public class ZWCloudTouchView extends View implements GestureController.GestureListener {
	private GestureController gestureController;
	private boolean isDrawing;
	private boolean isPanning;
	private boolean isLongPressed;

	/**
	 * Start of the current loop, or null before the first drag point or tap.
	 */
	private PointF firstPoint = null;
	/**
	 * Last point sent by longPress or tap, used for spacing and for the loop-closing test.
	 */
	private PointF lastLongPress = null;

	public ZWCloudTouchView(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (isInEditMode()) {
			return ;
		}

		gestureController = new GestureController(context, this);
		gestureController.setLongPressEnabled(false);

		isDrawing = false;
		isPanning = false;
		isLongPressed = false;
	}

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
			firstPoint = null;
			lastLongPress = null;
			// When the loop closed, exitLongPress already ran in onPointerDown, so it is called
			// here only for a loop left open.
			if (!isLongPressed) {
				ZWDwgJni.exitLongPress(); //long press needs an exit call
			}
			isLongPressed = false;
		} else if (isPanning) {
			ZWDwgJni.exitPanZoom();
		}

		isDrawing = false;
		isPanning = false;
	}

	@Override
	public void onScroll(boolean x) { }

	@Override
	public void onHold() { }

	@Override
	public void onPointerDown(int pointerId) {
		// Once the loop has closed, the rest of the gesture is ignored.
		if (isLongPressed) {
			return;
		}

		if (pointerId == 1 && !isDrawing && !isPanning) {
			isDrawing = true;
		}

		if (pointerId == 2 && !isDrawing && !isPanning) {
			isPanning = true;
		}

		if (pointerId == 1 && isDrawing) {
			PointF point = gestureController.getTouchPoint();
			// if finger does the circle and back to the start point, execute the long press
			if (firstPoint != null) {
				// Right after the first point is sent, lastLongPress equals firstPoint, so the
				// close test is skipped. Example: P0 is sent; a point 10 px away is dropped by the
				// 50 px check; a point 60 px away is sent; a later point within 20 px of P0 then
				// closes the loop.
				if ((lastLongPress == null || !firstPoint.equals(lastLongPress.x, lastLongPress.y)) && distance(firstPoint, point) < 20) {
					ZWDwgJni.longPress(firstPoint.x, firstPoint.y);
					ZWDwgJni.exitLongPress();
					// reset the variable
					firstPoint = null;
					lastLongPress = null;
					isLongPressed = true;
					return;
				}
			} else {
				firstPoint = new PointF(point.x, point.y);
			}

			if (lastLongPress != null) {
				double distance = distance(point, lastLongPress);
				// Points closer than 50 px to the last sent point are dropped, so longPress calls
				// are spread along the path.
				if (distance < 50) {
					return;
				}
			}

			lastLongPress = new PointF(point.x, point.y);

			ZWDwgJni.longPress(point.x, point.y);
		} else if (isPanning) {
			ZWDwgJni.dolly(gestureController.getPanOffset().x, gestureController.getPanOffset().y);
			gestureController.setPanOffset(0.f, 0.f);
		}
	}

	@Override
	public boolean allowsScroll() {
		// Scrolling is refused while a stroke is in progress.
		return !isDrawing;
	}

	@Override
	public boolean onHitTest(PointF point) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		gestureController.handleTouchEvent(ev);
		return true;
	}

	@Override
	public void onDoubleTap(boolean firstTap) {
		if (firstTap) {
			ZWDwgJni.doubleTap(gestureController.getTouchPoint().x, gestureController.getTouchPoint().y);
		} else if (isPanning) {
			ZWDwgJni.zoom(gestureController.getTouchPoint().x, gestureController.getTouchPoint().y, gestureController.getScale());
			gestureController.setScale(1.0);
		}
	}

	@Override
	public void onTap() {
		// The tap goes to the native side only when the activity did not leave fullscreen for it.
		boolean exit = ((ZWDwgViewerActivity) getContext()).exitFullscreenIfNeeded();
		if (!exit) {
			PointF point = gestureController.getTouchPoint();
			if (firstPoint == null) {
				firstPoint = new PointF(point.x, point.y);
			}
			// A tap within 10 px of the previous point sent is ignored. Both points are cleared once
			// the tap is sent, so a later tap or drag starts afresh.
			if ((null != lastLongPress) && (distance(lastLongPress, point) < 10)) {
				return;
			}
			lastLongPress = new PointF(point.x, point.y);
			ZWDwgJni.tap(point.x, point.y);
			firstPoint = null;
			lastLongPress = null;
		}
	}
}
