/*
 * Touch layer for brush mode. One finger traces a freehand stroke, drawn as a polyline and sent to
 * the native layer when the gesture ends. Two fingers pan and zoom the drawing instead. The mode
 * is fixed by the finger count at the first pointer callback of a gesture, and endGesture resets
 * it. GestureHandler receives the raw events and calls back into the listener methods.
 */
package com.BraroTra.CPSDK.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.BraroTra.CPSDK.Activity.ZWDwgViewerActivity;
import com.BraroTra.CPSDK.Jni.ZWDwgJni;
import com.BraroTra.CPSDK.Utilities.GestureHandler;

import java.util.ArrayList;

/**
 * A View used by Brush mode to receive touch events and draw the brush outline.
 */
public final class ZWBrushTouchView extends View implements GestureHandler.GestureListener {

    /**
     * Stroke colour, loaded by getColor.
     */
    private Paint paint = new Paint();
    private GestureHandler gestures;
    /**
     * brushing and panZoom exclude each other within a gesture.
     */
    private boolean brushing;
    private boolean panZoom;
    private boolean disabled;
    /**
     * Screen points of the stroke in progress.
     */
    private ArrayList<PointF> points = new ArrayList<PointF>();

    public ZWBrushTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (this.isInEditMode()) {
            return;
        }
        gestures = new GestureHandler(context, this);
        gestures.setLongPressEnabled(false);
        brushing = false;
        panZoom = false;
        disabled = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestures.onTouchEvent(event);
        // Returning true keeps this view receiving the rest of each gesture's events.
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // At least two points are needed to draw a segment.
        if (points.size() <= 1) {
            return;
        }
        for (int i = 0; i < points.size() - 1; i++) {
            canvas.drawLine(points.get(i).x, points.get(i).y, points.get(i + 1).x, points.get(i + 1).y, paint);
        }
    }

    @Override
    public void onPointerCount(int n) {
        if (disabled) {
            return;
        }

        if (n == 1 && !brushing && !panZoom) {
            brushing = true;
        }

        if (n == 2 && !brushing && !panZoom) {
            panZoom = true;
        }

        // Once a gesture has started as brushing, two-finger callbacks fall to the else branch
        // with panZoom false, so the stroke is left alone.
        if (n == 1 && brushing) {
            PointF point = gestures.getFocusPoint();
            int size = points.size();
            // A point within 1 px of the last one is dropped, so a resting finger does not pile up
            // duplicates.
            if (size > 0 && distance(points.get(size - 1), point) < 1) {
                return;
            }
            points.add(new PointF(point.x, point.y));
            invalidate();
        }
        else {
            if (panZoom) {
                ZWDwgJni.dolly(gestures.getTranslation().x, gestures.getTranslation().y);
                // The translation is reset after each use, so the native layer receives only the
                // increment since the last callback.
                gestures.setTranslation(0.0f, 0.0f);
            }
        }
    }

    @Override
    public void onSingleTap() {
        // do nothing
    }

    @Override
    public void onZoomEnd(boolean doubleTaped) {
        if (doubleTaped) {
            ZWDwgJni.doubleTap(gestures.getFocusPoint().x, gestures.getFocusPoint().y);
        }
        else {
            if (panZoom) {
                ZWDwgJni.zoom(gestures.getFocusPoint().x, gestures.getFocusPoint().y, gestures.getScale());
                // The scale is reset to 1, so each zoom call carries only the new factor.
                gestures.setScale(1.0);
            }
        }
    }

    @Override
    public void onRelease() {

    }

    @Override
    public void endGesture() {
        if (brushing) {
            // Packs the points as interleaved x,y pairs; three points become six floats [x0, y0,
            // x1, y1, x2, y2].
            float[] newPoints = new float[2 * points.size()];
            for (int i = 0; i < points.size(); i++) {
                newPoints[2 * i] = points.get(i).x;
                newPoints[2 * i + 1] = points.get(i).y;
            }
            ZWDwgJni.brushVertexArray(newPoints);
            points.clear();
            invalidate();
            disabled = false;
        }
        else {
            if (panZoom) {
                ZWDwgJni.exitPanZoom();
            }
        }

        // Both flags are cleared, so the next gesture picks its mode afresh.
        panZoom = false;
        brushing = false;
    }

    @Override
    public boolean onPointerDown(PointF point) {
        return false;
    }

    @Override
    public void onModeChange(boolean isScrollingMode) {
        // do nothing
    }

    @Override
    public boolean isScrollable() {
        // not scrollable while drawing lines
        return !brushing;
    }

    @Override
    public void openMenu() {
        ZWDwgViewerActivity viewerActivity = (ZWDwgViewerActivity)getContext();
        viewerActivity.closeMagnifier();
    }

    /**
     * Loads the native current colour into the stroke paint rather than returning it.
     */
    public void getColor() {
        int color = (int) ZWDwgJni.getCeColor();
        // The native colour's low byte is red, the next byte green and the third blue, and alpha
        // is fixed at 255. For example, 0x00FF8000 gives R 0x00, G 0x80, B 0xFF.
        paint.setARGB(255, color & 0x000000ff, (color & 0x0000ff00) >> 8, (color & 0x00ff0000) >> 16);
    }

    private double distance(PointF a, PointF b) {
        return Math.sqrt((a.x - b.x) * (a.x - b.x) + (a.y - b.y) * (a.y - b.y));
    }
}
