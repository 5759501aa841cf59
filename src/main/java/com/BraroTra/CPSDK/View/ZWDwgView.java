/*
 * A SurfaceView on which native code draws. It passes its surface holder and size to
 * SurfaceManager and turns gestures from a GestureHandler into ZWDwgJni calls. gestureType picks
 * the call set: 1 uses dolly, zoom, tap and long press, and 2 uses the 3d calls (dolly3d, orbit3d,
 * zoom3d, rotate3d). Touches are ignored until enableTouch is called. Single taps are checked in a
 * fixed order: full-screen exit, undo while the toolbar shows, ending a drag, and only then a
 * plain tap. gestureType and touchEnabled survive instance-state save and restore.
 */
package com.BraroTra.CPSDK.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.BraroTra.CPSDK.Activity.ZWDwgViewerActivity;
import com.BraroTra.CPSDK.Jni.ZWDwgJni;
import com.BraroTra.CPSDK.Utilities.GestureHandler;
import com.BraroTra.CPSDK.Utilities.ScreenUtils;
import com.BraroTra.CPSDK.Utilities.SurfaceManager;

/**
 * 矢量画面的View
 */
public class ZWDwgView extends SurfaceView implements SurfaceHolder.Callback, GestureHandler.GestureListener {
    /**
     * Taken from the constructor's context, which must be a ZWDwgViewerActivity or the cast
     * throws.
     */
    private ZWDwgViewerActivity activity;

    private GestureHandler touchHelper;

    private Handler uiHandler;

    /**
     * The magnifier show that is pending. It is non-null only between being posted and either
     * running or being cancelled in onLongPressEnd.
     */
    private Runnable magnifierRunnable = null;

    private boolean fullScreen = false;

    /**
     * Set when a long press arrives during a native drag. onLongPressEnd then calls exitDragMode
     * instead of exitLongPress.
     */
    private boolean dragPending = false;

    /**
     * Only 1 and 2 are handled. Any other value makes onScroll, onZoom and the final step of
     * onSingleTap do nothing.
     */
    private int gestureType = 1;

    /**
     * While set, a tap does not leave full screen, and in type 1 long press is turned off in the
     * helper.
     */
    private boolean gesturesLocked = false;

    private boolean touchEnabled = false;

    public ZWDwgView(Context context, AttributeSet attributes) {
        super(context, attributes);
        if (isInEditMode()) //UI Editor中点击不处理触摸事件
            return;
        this.activity = (ZWDwgViewerActivity)context;
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        holder.setFormat(PixelFormat.RGBA_8888);//支持透明色

        this.touchHelper = new GestureHandler(context, this);
        // A no-argument Handler uses the looper of the constructing thread, so the delayed
        // magnifier runnable runs on that thread.
        this.uiHandler = new Handler();
        setWillNotDraw(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true even while disabled, so touches are used up here and not passed to views
        // behind.
        if (!touchEnabled) // 未启用触摸时忽略触屏
            return true;
        touchHelper.handleTouchEvent(event);
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        SurfaceManager.getInstance().setSurfaceHolder(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clears the holder so SurfaceManager no longer keeps a destroyed surface.
        SurfaceManager.getInstance().setSurfaceHolder(null);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The size goes to ScreenUtils as well. ZWFloatMenuLayout reads the canvas size from the
        // same utility to clamp its margins.
        ScreenUtils.setCanvasSize(width, height);
        SurfaceManager.getInstance().setSurfaceSize(width, height);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Each pass of view drawing asks native code to redraw the surface image.
        ZWDwgJni.needRedraw(); // 通知底层重绘图像
    }

    @Override
    public void onScroll(int fingerNumber) {
        switch (gestureType) {
            case 1:
                // The pan offset is reset after each call, so native code gets only the movement
                // since the last callback.
                ZWDwgJni.dolly(touchHelper.getPanOffset().x, touchHelper.getPanOffset().y);
                touchHelper.setPanOffset(0, 0);
                break;
            case 2:
                if (fingerNumber > 1) { //多指滑动时平移三维视图
                    ZWDwgJni.dolly3d(touchHelper.getPanOffset().x, touchHelper.getPanOffset().y);
                    touchHelper.setPanOffset(0,0);
                    break;
                }
                // A one-finger drag orbits the view. Each axis offset is divided by 300 px: whole
                // units add a quarter turn each, and the remainder goes through sin. Example:
                // pans.y 450 gives t1 1.5 and pan_y π/2+sin(0.5), about 2.05. An offset of 150 px
                // gives sin(0.5), about 0.48.
                PointF pans = touchHelper.getPanOffset();
                double t1 = pans.y / (600.0f / 2.0f);
                float pan_y = 0, t1_rest = 0;
                if (t1 > 1) {
                    pan_y = (float) 0 + (float) (Math.floor(t1) * Math.PI/2);
                    t1_rest = (float) (t1 - Math.floor(t1));
                } else if (t1 < -1) {
                    pan_y = (float) 0 + (float) (Math.ceil(t1) * Math.PI/2);
                    t1_rest = (float) (t1 - Math.ceil(t1));
                } else {
                    t1_rest = (float) t1;
                }
                pan_y = (float) (pan_y + Math.sin(t1_rest));

                double t2 = pans.x / (600.0f / 2.0f);
                float pan_x = 0, t2_rest = 0;
                if (t2 > 1) {
                    pan_x = (float) 0 + (float) (Math.floor(t2) * Math.PI/2);
                    t2_rest = (float) (t2 - Math.floor(t2));
                } else if (t2 < -1) {
                    pan_x = (float) 0 + (float) (Math.ceil(t2) * Math.PI/2);
                    t2_rest = (float) (t2 - Math.ceil(t2));
                } else {
                    t2_rest = (float) t2;
                }
                pan_x = (float) (pan_x + Math.sin(t2_rest));
                // The vertical pan is passed first and the horizontal second, with both signs
                // flipped.
                ZWDwgJni.orbit3d(-pan_y, -pan_x);
                touchHelper.setPanOffset(0,0);
                break;
        }
    }
    @Override
    public void onZoom(boolean isDoubleTap) {
        switch (gestureType) {
            case 1:
                if (isDoubleTap) {
                    ZWDwgJni.doubleTap(touchHelper.getFocusPoint().x, touchHelper.getFocusPoint().y);
                    return;
                }
                ZWDwgJni.zoom(touchHelper.getFocusPoint().x, touchHelper.getFocusPoint().y, touchHelper.getScale());
                // Scale is reset to 1.0, so each zoom call carries only the change since the last
                // call.
                touchHelper.setScale(1.0);
                break;
            case 2:
                // 三维模式下双击与缩放同样处理
                ZWDwgJni.zoom3d(touchHelper.getFocusPoint().x, touchHelper.getFocusPoint().y, touchHelper.getScale());
                touchHelper.setScale(1.0);
                break;
        }
    }

    @Override
    public void onRotate() {
        // Rotation is reset to 0, so each call passes only the change since the last callback. The
        // gesture type is not checked here.
        ZWDwgJni.rotate3d(touchHelper.getFocusPoint().x, touchHelper.getFocusPoint().y, touchHelper.getRotation());
        touchHelper.setRotation(0.0);
    }

    @Override
    public void onGestureEnd() {
        // Called on every gesture end, whatever the gesture type.
        ZWDwgJni.exitPanZoom();
    }

    @Override
    public void onSingleTap() {
        // 全屏模式下点击用作退出全屏
        if (fullScreen) {
            // While gestures are locked, a tap in full screen does nothing.
            if (gesturesLocked)
                return;
            activity.restoreLayout();
            return;
        }

        // 工具栏可见时,点击都用作Undo功能
        if (activity.isToolbarShowing()) {
            ZWDwgJni.cmdUndo();
            // After undo, the main toolbar selection is set back to item 0.
            activity.getMainToolsbar().setSelectedItem(0);
            return;
        }

        // 拖拽过程中,点击退出拖拽模式
        if (ZWDwgJni.isDragging()) {
            ZWDwgJni.exitDragMode();
            activity.isToolbarActive();
            return;
        }

        switch (gestureType) {
            case 1:
                ZWDwgJni.tap(touchHelper.getFocusPoint().x, touchHelper.getFocusPoint().y);
                break;
            case 2:
                activity.isToolbarActive();
                break;
        }
    }

    @Override
    public void onLongPress(boolean alwaysAllow) {
        // Long presses are ignored completely while the toolbar is showing.
        if (activity.isToolbarShowing())
            return;

        // 拖拽中的长按,结束时退出拖拽模式
        if (!alwaysAllow && ZWDwgJni.isDragging()) {
            dragPending = true;
            return;
        }

        ZWDwgJni.longPress(touchHelper.getFocusPoint().x, touchHelper.getFocusPoint().y);
        // 长按后延迟显示放大镜
        if (!ZWDwgJni.isShowMagnifier() && ZWDwgJni.canShowMagnifier()) {
            // Only one magnifier show is pending at a time, and an older one is cancelled first.
            if (null != magnifierRunnable) {
                uiHandler.removeCallbacks(magnifierRunnable);
            }

            magnifierRunnable = new Runnable() {
                public void run() {
                    ZWDwgJni.showMagnifier();
                    magnifierRunnable = null;
                }
            };

            // Example: a press released within 100 ms is cancelled in onLongPressEnd, so the
            // magnifier never appears.
            uiHandler.postDelayed(magnifierRunnable, 100);
        }
    }

    @Override
    public void onLongPressEnd() {
        if (activity.isToolbarShowing())
            return;

        // 把延迟的命令抹掉
        if (null != magnifierRunnable) {
            uiHandler.removeCallbacks(magnifierRunnable);
            magnifierRunnable = null;
        }

        // 拖拽状态结束拖拽
        if (!dragPending) {
            ZWDwgJni.exitLongPress();
        } else {
            ZWDwgJni.exitDragMode();
        }
        dragPending = false;
    }

    @Override
    public boolean onDragStart(PointF loc) {
        // 可以开始拖拽时按长按处理
        if (ZWDwgJni.shouldBeginDrag(loc.x, loc.y)) {
            // Reuses the long-press path with its dragging check bypassed. The return value
            // reports whether native code accepted the drag.
            onLongPress(true);
            return true;
        }
        return false;
    }

    @Override
    public boolean canScroll() {
        // Unlike the cloud touch view, scrolling is never blocked here.
        return true;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);

        // Only these two fields are saved. fullScreen and gesturesLocked return to their defaults
        // after the view is recreated.
        ss.gestureType = gestureType;
        ss.touchEnabled = touchEnabled;

        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // A state that is not a SavedState goes straight to the superclass.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState)state;
        super.onRestoreInstanceState(ss.getSuperState());
        gestureType = ss.gestureType;
        touchEnabled = ss.touchEnabled;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void enableTouch() {
        touchEnabled = true;
    }

    public void release() {
        getHolder().removeCallback(this);
        SurfaceManager.getInstance().release();
    }

    /**
     * Type 1 turns long press on and rotation off, and type 2 does the reverse. Other values store
     * the type but leave the helper settings unchanged.
     */
    public void setGestureType(int gestureType) {
        this.gestureType = gestureType;
        switch (this.gestureType) {
            case 1:
                touchHelper.setLongPressEnabled(true);
                touchHelper.setRotateEnabled(false);
                break;
            case 2:
                touchHelper.setLongPressEnabled(false);
                touchHelper.setRotateEnabled(true);
                break;
        }
    }

    public void disableGestures() {
        gesturesLocked = true;
        // In type 2 long press is already off, so only the lock flag changes.
        if (gestureType == 1) {
            touchHelper.setLongPressEnabled(false);
        }
    }

    public void enableGestures() {
        gesturesLocked = false;
        if (gestureType == 1) {
            touchHelper.setLongPressEnabled(true);
        }
    }

    public boolean isGestureLocked() {
        return gesturesLocked;
    }

    static class SavedState extends BaseSavedState {
        int gestureType;
        boolean touchEnabled;

        SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Fields must be read in the same order writeToParcel writes them: gestureType as an int,
         * then the flag as 1 or 0.
         */
        private SavedState(Parcel in) {
            super(in);
            gestureType = in.readInt();
            touchEnabled = in.readInt() == 1;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(gestureType);
            out.writeInt(touchEnabled ? 1 : 0);
        }

        /**
         * Android needs this static CREATOR to rebuild SavedState from a Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
