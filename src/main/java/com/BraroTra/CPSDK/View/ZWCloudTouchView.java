/*
 * Turns raw touches on this view into drawing commands sent to ZWDwgJni. Every touch goes to a
 * GestureHandler, which calls back into this view. The first scroll of a gesture fixes its mode
 * from the finger count: one finger becomes a stream of long-press points, and two fingers become
 * dolly and zoom calls. onGestureEnd clears the mode flags, so the next gesture chooses again.
 * anchorPoint and lastPoint are shared by onScroll and onSingleTap.
 */
package com.BraroTra.CPSDK.View;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.BraroTra.CPSDK.Activity.ZWDwgViewerActivity;
import com.BraroTra.CPSDK.Jni.ZWDwgJni;
import com.BraroTra.CPSDK.Utilities.GestureHandler;

public class ZWCloudTouchView extends View implements GestureHandler.GestureListener {
    private GestureHandler touchHelper;
    /**
     * First focus point of a one-finger drag, kept until the drag is sent as a single press or the
     * gesture ends.
     */
    private PointF anchorPoint = null;
    /**
     * Last point sent to ZWDwgJni.longPress; it is used to drop small moves.
     */
    private PointF lastPoint = null;
    private boolean longPressing;
    private boolean zooming;
    /**
     * Set when a drag has been sent as one press at the anchor. The rest of the gesture is then
     * ignored, and onGestureEnd does not call exitLongPress.
     */
    private boolean longPressFired;

    public ZWCloudTouchView(Context context, AttributeSet attribute) {
        super(context, attribute);
        if (isInEditMode())//UI Editor中点击不处理触摸事件
            return;
        this.touchHelper = new GestureHandler(context, this);
        // onLongPress is empty here, so one-finger presses reach native code only through the drag
        // path in onScroll.
        this.touchHelper.setLongPressEnabled(false);
        this.longPressing = false;
        this.zooming = false;
        this.longPressFired = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchHelper.handleTouchEvent(event);
        // Consumes every event, including ACTION_DOWN, so Android keeps sending the rest of the
        // gesture to this view.
        return true;
    }

    @Override
    public void onLongPressEnd() {}

    @Override
    public void onScroll(int count) {
        if (longPressFired) //已经触发过长按了，此时松手不再触发exitLongPress中的代码
            return;
        // The mode is fixed by the first scroll only. A gesture that starts with one finger and
        // then adds a second stays in longPressing, and with count 2 neither branch below runs.
        if (count == 1 && !longPressing && !zooming) {
            longPressing = true;
        } else if (count == 2 && !longPressing && !zooming) {
            zooming = true;
        }

        if (count == 1 && longPressing) {
            PointF touchPoint = touchHelper.getFocusPoint();
            if (anchorPoint != null) {
                // The first call sets both anchorPoint and lastPoint to the same point, so this
                // test can only pass after a later point at least 50 px away has been sent. Trace:
                // (100,100) is sent, (170,100) is sent, and then (110,100) is 10 px from the
                // anchor, so the press fires at (100,100).
                if ((lastPoint == null || !anchorPoint.equals(lastPoint.x, lastPoint.y))
                        && distance(anchorPoint, touchPoint) < 20) {
                    //一次长按中间点与起始按下点距离不大，视为单击，在初始锚点处触发
                    ZWDwgJni.longPress(anchorPoint.x, anchorPoint.y);
                    ZWDwgJni.exitLongPress();
                    anchorPoint = null;
                    lastPoint = null;
                    longPressFired = true;
                    return;
                }
            } else {
                anchorPoint = new PointF(touchPoint.x, touchPoint.y);
            }
            // Moves under 50 px from the last sent point are dropped. Without this, every small
            // jitter would reach native code.
            if (lastPoint != null && distance(touchPoint, lastPoint) < 50)
                return;//忽略变化不明显的移动
            lastPoint = new PointF(touchPoint.x, touchPoint.y);
            ZWDwgJni.longPress(touchPoint.x, touchPoint.y);
        } else if (zooming) {
            // The pan offset builds up in the helper. It is reset after each dolly, so each call
            // sends only the movement since the previous call.
            ZWDwgJni.dolly(touchHelper.getPanOffset().x, touchHelper.getPanOffset().y);
            touchHelper.setPanOffset(0, 0);
        }
    }

    @Override
    public void onZoom(boolean isDoubleTap) {
        if (isDoubleTap) {
            // A double tap is handled whatever mode the gesture is in.
            ZWDwgJni.doubleTap(touchHelper.getFocusPoint().x, touchHelper.getFocusPoint().y);
            return;
        }
        // A pinch is applied only when the gesture started as a two-finger scroll. Scale is reset
        // to 1.0, so each call passes only the change since the last call.
        if (zooming) {
            ZWDwgJni.zoom(touchHelper.getFocusPoint().x, touchHelper.getFocusPoint().y, touchHelper.getScale());
            touchHelper.setScale(1.0);
        }
    }

    @Override
    public void onGestureEnd() {
        if (longPressing) {
            anchorPoint = null;
            lastPoint = null;
            if (!longPressFired)//longPress替代单击去触发单击命令，onGestureEnd中不再触发exitLongPress。
                ZWDwgJni.exitLongPress();
            longPressFired = false;
        } else if (zooming) {
            ZWDwgJni.exitPanZoom();
        }

        // Both flags are cleared on every gesture end, so the next onScroll picks a fresh mode.
        zooming = false;
        longPressing = false;
    }

    @Override
    public boolean canScroll() {
        // Reports no scrolling while a one-finger long-press drag is active.
        return !longPressing;
    }

    @Override
    public void onLongPress(boolean alwaysAllow) { }

    @Override
    public boolean onDragStart(PointF loc) { return false; }

    @Override
    public void onSingleTap() {
        // The cast requires a ZWDwgViewerActivity context. When closeMagnifier returns true, the
        // tap is used up only to close it.
        if (((ZWDwgViewerActivity)getContext()).closeMagnifier())
            return;
        PointF touchPoint = touchHelper.getFocusPoint();
        // The anchor is shared with onScroll and is cleared once the tap is sent.
        if (anchorPoint == null) {
            anchorPoint = new PointF(touchPoint.x, touchPoint.y);
        }
        // Each path that sets lastPoint in this method clears it again, so a non-null value here
        // was left by onScroll.
        if (lastPoint != null && distance(lastPoint, touchPoint) < 10)
            return;//丢弃变化不明显的移动坐标点
        lastPoint = new PointF(touchPoint.x, touchPoint.y);
        ZWDwgJni.tap(touchPoint.x, touchPoint.y);
        anchorPoint = null;
        lastPoint = null;
    }

    @Override
    public void onRotate() { }

    /**
     * Straight-line distance in pixels, used by the 10, 20 and 50 px thresholds above.
     */
    private double distance(PointF p1, PointF p2) {
        float dx = p1.x - p2.x;
        float dy = p1.y - p2.y;
        return Math.sqrt(dx * dx + dy * dy);
    }
}
