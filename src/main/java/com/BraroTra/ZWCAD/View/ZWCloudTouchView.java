/*
 * Forwards touch gestures on a drawing overlay to native ZWDwgJni calls: a one-finger drag streams
 * long-press points, and a two-finger gesture pans and zooms. GestureDetector reports steps, taps
 * and gesture ends through the listener callbacks. The three flags record which mode the current
 * gesture entered, so later steps and the end callback issue matching native calls. startPoint and
 * lastPoint are shared by the drag trace and by single taps, and are cleared when either finishes.
 */
package com.BraroTra.ZWCAD.View;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.BraroTra.ZWCAD.Activity.ZWDwgViewerActivity;
import com.BraroTra.ZWCAD.Jni.ZWDwgJni;
import com.BraroTra.ZWCAD.Utilities.GestureDetector;

public class ZWCloudTouchView extends View implements GestureDetector.GestureListener {

	private GestureDetector gestureDetector;
	/**
	 * Mode of the current gesture, fixed by the finger count of its first step; both flags are
	 * cleared in onGestureEnd.
	 */
	private boolean longPressing;
	private boolean panZooming;
	/**
	 * Set once a drag returns near its start and the native long press has already been exited, so
	 * later steps of the same gesture are ignored and onGestureEnd does not exit again.
	 */
	private boolean longPressFired;
	private PointF startPoint = null;
	private PointF lastPoint = null;
	
	public ZWCloudTouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
        if (isInEditMode()) return;

        gestureDetector = new GestureDetector(context, this);
        // The detector's own long-press handling is turned off, because one-finger drags are
        // handled in onGestureStep instead.
        gestureDetector.setLongPressEnabled(false);
        longPressing = false;
        panZooming = false;
        longPressFired = false;
	}

	// Touch.
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.handleTouchEvent(event);
		return true;
	}

	@Override
	public void onGestureStep(int fingerCount) {
        if (longPressFired) return;
		
		// Only the first step chooses the mode. A second finger added during a one-finger drag
		// does not switch to panning, and such two-finger steps send nothing.
		if (fingerCount == 1 && !longPressing && !panZooming) longPressing = true;
		if (fingerCount == 2 && !longPressing && !panZooming) panZooming = true;

		if (fingerCount == 1 && longPressing) {
            PointF currentPoint = gestureDetector.getTouchPoint();
            if (startPoint != null) {
                // Closing is tested only once the trace has moved, since lastPoint equals
                // startPoint right after the first step. Example: start (100,100), a point sent at
                // (160,100), then the finger at (110,100) is 10 px from the start, under 20, so a
                // final point is sent at the start and the trace ends.
                if (lastPoint == null || !startPoint.equals(lastPoint.x, lastPoint.y)) {
                    final double TOLERANCE = 20;
                    if (distance(startPoint, currentPoint) < TOLERANCE) {
                        ZWDwgJni.longPress(startPoint.x, startPoint.y);
                        ZWDwgJni.exitLongPress();
                        startPoint = null;
                        lastPoint = null;
                        longPressFired = true;
                        return;
                    }
                }
            } else {
                startPoint = new PointF(currentPoint.x, currentPoint.y);
            }

            // Points are sent only after moving at least 50 px from the last sent one, which thins
            // the stream; the first step always sends.
            if (lastPoint == null || distance(currentPoint, lastPoint) >= 50) {
                lastPoint = new PointF(currentPoint.x, currentPoint.y);
                ZWDwgJni.longPress(currentPoint.x, currentPoint.y);
            }
		} else if (panZooming) {
			ZWDwgJni.dolly(gestureDetector.getTranslation().x, gestureDetector.getTranslation().y);
			// Translation is reset after each dolly so the next step sends only the movement since
			// this one.
			gestureDetector.setTranslation(0, 0);
		}
	}

	@Override
	public void onTapOrDoubleTap(boolean isDoubleTap) {
		if (isDoubleTap) {
			ZWDwgJni.doubleTap(gestureDetector.getTouchPoint().x, gestureDetector.getTouchPoint().y);
		} else {
			// A non-double tap from the detector carries the pinch scale. It is applied only while
			// panning, then reset to 1 so each call sends the scale change since the previous one.
			if (panZooming) {
				ZWDwgJni.zoom(gestureDetector.getTouchPoint().x, gestureDetector.getTouchPoint().y, gestureDetector.getScale());
				gestureDetector.setScale(1);
			}
		}
	}

	@Override
	public void onGestureEnd() {
		if (longPressing) {
            startPoint = null;
            lastPoint = null;

            // Skipped when the closing path already called exitLongPress; the flag is reset so the
            // next gesture is processed.
            if (!longPressFired) ZWDwgJni.exitLongPress();
            longPressFired = false;
		} else if (panZooming) {
			ZWDwgJni.exitPanZoom();
		}
		panZooming = false;
		longPressing = false;
	}

	@Override
	public void onRotateGesture() { }

	@Override
	public void onLongPressStart(boolean asRepeat) {
	}

	@Override
	public void onLongPressEnd() { }

	@Override
	public boolean allowsScroll() {
		// Scrolling is reported as not allowed while a one-finger drag is active.
		return !longPressing;
	}

	@Override
	public boolean canBeginDrag(PointF point) {
		return false;
	}
	
	// On tap.
	@Override
	public void onSingleTap() {
        // The host context must be a ZWDwgViewerActivity; when the activity consumes the tap to
        // leave full screen, nothing is sent.
        ZWDwgViewerActivity activity = (ZWDwgViewerActivity)getContext();
		if (activity.consumeFullScreenBack()) return;

        PointF currentPoint = gestureDetector.getTouchPoint();
        if (startPoint == null) {
            startPoint = new PointF(currentPoint.x, currentPoint.y);
        }

        if (lastPoint != null) {
            final double TOLERANCE = 10;
            // A tap within 10 px of the previously sent point is dropped. Both points are cleared
            // once a tap is sent, so this check never spans separate taps.
            if (distance(lastPoint, currentPoint) < TOLERANCE) {
                return;
            }
        }
        lastPoint = new PointF(currentPoint.x, currentPoint.y);
        ZWDwgJni.tap(currentPoint.x, currentPoint.y);
        startPoint = null;
        lastPoint = null;
	}

    private double distance(PointF p1, PointF p2) {
        float dx = p1.x - p2.x;
        float dy = p1.y - p2.y;
        return Math.sqrt(dx * dx + dy * dy);
    }
}
