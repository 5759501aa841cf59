/*
 * Turns gestures reported by TouchGestureHelper into either a freehand stroke or a pan and zoom of
 * the drawing. The first state reported in a gesture picks the mode, which holds until
 * onGestureEnd clears it. In brush mode, points are collected and drawn as a polyline with the
 * paint set by getColor, then passed to the native layer as one flat coordinate array. In pan
 * mode, translations and scales go straight to the native view.
 */
package com.BraroTra.ZWCAD.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.BraroTra.ZWCAD.Activity.ZWDwgViewerActivity;
import com.BraroTra.ZWCAD.Jni.ZWDwgJni;
import com.BraroTra.ZWCAD.Utilities.TouchGestureHelper;

import java.util.ArrayList;

public final class ZWBrushTouchView extends View implements TouchGestureHelper.GestureListener{
    public ZWBrushTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if(this.isInEditMode()) return;

        gestureHelper = new TouchGestureHelper(context, this);
        gestureHelper.setLongPressEnabled(false);
        brushing = false;
        panning = false;
        locked = false;
    }

    private TouchGestureHelper gestureHelper;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true so this view keeps receiving the rest of each gesture.
        gestureHelper.handleTouchEvent(event);
        return true;
    }

    @Override
    public void onStateChanged(int state) {
        if(locked) return;

        // State 1 starts a brush stroke, state 2 starts panning
        if(state == 1 && brushing == false && panning == false) brushing = true;
        if(state == 2 && brushing == false && panning == false) panning = true;

        if(state == 1 && brushing == true){
            PointF point = gestureHelper.getCurrentPoint();

            int pointCount = points.size();
            // Points closer than 1 pixel to the last one are dropped. From (10, 10), a move to
            // (10.5, 10.5) is about 0.71 away and is skipped.
            if(pointCount>0 && distance(points.get(pointCount-1), point) < 1.0) return;
            points.add(new PointF(point.x, point.y));
            this.invalidate();
        }else if(panning == true){
            ZWDwgJni.dolly(gestureHelper.getTranslation().x, gestureHelper.getTranslation().y);
            // Resetting the translation makes each dolly call pass only the movement since the
            // previous call.
            gestureHelper.setTranslation(0.0F, 0.0F);
        }

    }

    @Override
    public void onGestureStart() {

    }

    @Override
    public void onGestureEnd() {
        if(brushing == true){
            // Coordinates are packed as x0, y0, x1, y1 and so on, so three points give an array of
            // six floats.
            float vertexArray[] = new float[points.size()*2];
            for(int i=0; i<points.size();i++){
                vertexArray[2*i] = points.get(i).x;
                vertexArray[2*i+1] = points.get(i).y;
            }

            ZWDwgJni.brushVertexArray(vertexArray);

            points.clear();
            this.invalidate();

            locked = false;
        }else if(panning == true){
            ZWDwgJni.exitPanZoom();
        }

        // Both flags are cleared so the next gesture picks its mode again.
        panning = false;
        brushing = false;
    }

    @Override
    public void onScaleEnd(boolean dbTap) {
        // A double tap is forwarded in any mode. A pinch zooms only in pan mode, and the scale is
        // reset to 1 so the next step is relative.
        if(dbTap == true){
            ZWDwgJni.doubleTap(gestureHelper.getCurrentPoint().x, gestureHelper.getCurrentPoint().y);
        }else if(panning == true){
            ZWDwgJni.zoom(gestureHelper.getCurrentPoint().x, gestureHelper.getCurrentPoint().y, gestureHelper.getScale());
            gestureHelper.setScale(1.0);
        }
    }

    @Override
    public void onRequestMenu() {
        ((ZWDwgViewerActivity)this.getContext()).consumeFullScreenBack();
    }

    @Override
    public boolean onCanvasTap(PointF point) {
        return false;
    }

    @Override
    public boolean isIdle() {
        // Reports idle unless a stroke is in progress.
        return !brushing;
    }

    @Override
    public void onReset() {

    }

    @Override
    public void onPanChanged(boolean started) {

    }

    private boolean brushing;
    private boolean panning;
    private boolean locked;

    private ArrayList<PointF> points = new ArrayList<>();
    private Paint paint = new Paint();
    /**
     * Copies the native current color into the stroke paint at full opacity. For example,
     * 0x00123456 gives red 0x56, green 0x34 and blue 0x12.
     */
    public void getColor()
    {
        // The current color is stored as 0x00BBGGRR
        int color = (int)ZWDwgJni.getCeColor();
        int a = 255;
        int r = color & 0x000000FF;
        int g = (color & 0x0000FF00) >> 8;
        int b = (color & 0x00FF0000) >> 16;
        paint.setARGB(a, r, g, b);
    }
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // At least two points are needed, and n points draw n - 1 segments.
        if(points.size()<=1) return;

        for(int i=0;i<points.size()-1; i++){
            canvas.drawLine(points.get(i).x, points.get(i).y, points.get(i+1).x, points.get(i+1).y, paint);
        }
    }

    private double distance(PointF first, PointF second){
        return Math.sqrt((first.x - second.x)*(first.x - second.x) + (first.y-second.y)*(first.y-second.y));
    }
}
