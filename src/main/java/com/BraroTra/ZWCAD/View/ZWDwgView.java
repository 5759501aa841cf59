/*
 * Shows the native drawing on a SurfaceView and turns gestures into native view commands. The
 * surface callbacks hand the holder and size to the ScreenMetrics singleton, and each draw pass
 * asks the native side to redraw. GestureDetector callbacks are routed by gestureType: 1 pans and
 * zooms in 2D with long press, drag and a delayed magnifier, while 2 dollies, orbits, zooms and
 * rotates in 3D. Single taps first serve the activity's open panels and full-screen mode. Only
 * gestureType survives state saving.
 */
package com.BraroTra.ZWCAD.View;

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
import android.view.View;

import com.BraroTra.ZWCAD.Activity.ZWDwgViewerActivity;
import com.BraroTra.ZWCAD.Jni.ZWDwgJni;
import com.BraroTra.ZWCAD.Utilities.GestureDetector;
import com.BraroTra.ZWCAD.Utilities.ScreenMetrics;

public class ZWDwgView extends SurfaceView implements SurfaceHolder.Callback, GestureDetector.GestureListener {
	
	/**
	 * Cached in the constructor; the context must be a ZWDwgViewerActivity.
	 */
	private ZWDwgViewerActivity activity;
	private Handler handler;
	/**
	 * Pending task that shows the magnifier after a delay; null when none is pending.
	 */
	private Runnable magnifierRunnable = null;

    private boolean fullScreen = false;
    /**
     * Set when a long press starts while the native side is already dragging but the detector did
     * not report a drag, so onLongPressEnd exits drag mode instead of the long press.
     */
    private boolean dragMode = false;

    private GestureDetector touchDetector;
    // 1: 2D navigation, 2: 3D navigation
    private int gestureType = 1;
    /**
     * While true, full-screen taps are ignored and, in 2D mode, long press is turned off.
     */
    private boolean gesturesSuspended = false;
	
	public ZWDwgView(Context context, AttributeSet attrs) {
		super(context, attrs);
        if (isInEditMode()) return;
        
        activity = (ZWDwgViewerActivity)context;
        SurfaceHolder holder = this.getHolder();
        holder.addCallback(this);
        holder.setFormat(PixelFormat.RGBA_8888);

        touchDetector = new GestureDetector(context, this);
        handler = new Handler();
        // SurfaceView skips drawing by default; enabling it lets dispatchDraw run and trigger
        // native redraws.
        setWillNotDraw(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touchDetector.handleTouchEvent(event);
		return true;
	}
	
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Surface lifetime is mirrored into ScreenMetrics: the holder is set on creation, cleared
        // on destruction, and the size is updated on each change.
        ScreenMetrics.getInstance().setSurfaceHolder(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    	ScreenMetrics.getInstance().setSurfaceHolder(null);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        ScreenMetrics.getInstance().setSurfaceSize(width, height);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Every draw pass of this view requests a native redraw.
        ZWDwgJni.needRedraw();
    }

    @Override
    public void onGestureStep(int fingerCount) {
        switch (gestureType) {
            case 1:
                // Each call sends the translation accumulated since the last step, then resets it.
                ZWDwgJni.dolly(touchDetector.getTranslation().x, touchDetector.getTranslation().y);
                touchDetector.setTranslation(0, 0);
                break;
            case 2:
                // In 3D, two or more fingers dolly and one finger orbits.
                if (fingerCount > 1) {
                    ZWDwgJni.dolly3d(touchDetector.getTranslation().x, touchDetector.getTranslation().y);
                    touchDetector.setTranslation(0, 0);
                } else {
                    float kx, ky;
                    PointF offset = touchDetector.getTranslation();
                    // Drag distance maps to angles at 300 px per unit: whole units add quarter
                    // turns and the remainder adds its sine. Example: a 450 px vertical drag gives
                    // ky 1.5, so xRad = π/2 + sin(0.5) ≈ 2.05, while a 30 px drag gives sin(0.1) ≈
                    // 0.0998. A value of exactly 1 is not split and gives sin(1) ≈ 0.84.
                    ky = offset.y / 300.0f; kx = offset.x / 300.0f;
                    float xRad = 0.0f, yRad = 0.0f;
                    if (ky > 1.0f) {
                        xRad = (float)(xRad + Math.floor(ky) * Math.PI / 2.0);
                        ky = (float)(ky - Math.floor(ky));
                    } else if (ky < -1.0f) {
                        xRad = (float)(xRad + Math.ceil(ky) * Math.PI / 2.0);
                        ky = (float)(ky - Math.ceil(ky));
                    }
                    xRad = (float)(xRad + Math.sin(ky));
                    if (kx > 1.0f) {
                        yRad = (float)(yRad + Math.floor(kx) * Math.PI / 2.0);
                        kx = (float)(kx - Math.floor(kx));
                    } else if (kx < -1) {
                        yRad = (float)(yRad + Math.ceil(kx) * Math.PI / 2.0);
                        kx = (float)(kx - Math.ceil(kx));
                    }
                    yRad = (float)(yRad + Math.sin(kx));

                    // Both angles are negated; vertical drag drives xRad and horizontal drag
                    // drives yRad.
                    ZWDwgJni.orbit3d(-xRad, -yRad);
                    touchDetector.setTranslation(0, 0);
                }
                break;
        }
    }

    @Override
    public void onTapOrDoubleTap(boolean isDoubleTap) {
        switch (gestureType) {
            case 1:
                // In 2D a double tap is forwarded, while the other case applies the pinch scale as
                // a zoom. The scale is reset to 1 so each zoom sends only the change since the
                // last one.
                if (isDoubleTap) {
                    ZWDwgJni.doubleTap(touchDetector.getTouchPoint().x, touchDetector.getTouchPoint().y);
                    return;
                } else {
                    ZWDwgJni.zoom(touchDetector.getTouchPoint().x, touchDetector.getTouchPoint().y, touchDetector.getScale());
                    touchDetector.setScale(1);
                }
                break;
            case 2:
                // In 3D both cases zoom with the pinch scale.
                ZWDwgJni.zoom3d(touchDetector.getTouchPoint().x, touchDetector.getTouchPoint().y, touchDetector.getScale());
                touchDetector.setScale(1);
                break;
        }
    }

    @Override
    public void onRotateGesture() {
        // Rotation is reset after sending, so each call carries only the increment.
        ZWDwgJni.rotate3d(touchDetector.getTouchPoint().x, touchDetector.getTouchPoint().y, touchDetector.getRotation());
        touchDetector.setRotation(0.0);
    }

    @Override
    public void onGestureEnd() {
        // Sent for every gesture end, whatever gestureType is.
        ZWDwgJni.exitPanZoom();
    }

    @Override
    public void onSingleTap() {
        // Checks run in order and only the first match acts: open search panel, full screen, open
        // block picker, native drag, then a plain tap by mode.
        if (activity.isSearchShown()) {
            activity.closeSearchOptionPanel();
        } else if (fullScreen) {
            if (gesturesSuspended) return;
            activity.enterNormalScreen();
        } else if (activity.isBlockPickerShown()) {
            // With the block picker open, a tap undoes the last command.
            ZWDwgJni.cmdUndo();
        } else if (ZWDwgJni.isDragging()) {
            ZWDwgJni.exitDragMode();
        } else {
            switch (gestureType) {
                case 1:
                    ZWDwgJni.tap(touchDetector.getTouchPoint().x, touchDetector.getTouchPoint().y);
                    break;
                case 2:
                    activity.onTap3d();
                    break;
            }
        }
    }

    @Override
    public void onLongPressStart(boolean isDragging) {
        // Long press is ignored while the block picker or search panel is shown; onLongPressEnd
        // returns early under the same checks.
        if (activity.isBlockPickerShown()) {
            return;
        }

        if (activity.isSearchShown()) {
            return;
        }

        // A press starts a native long press unless the native side is already dragging and the
        // detector did not report a drag, in which case only dragMode is set. The magnifier is
        // scheduled 500 ms later if it is not shown and may be shown; any earlier pending task is
        // removed so only one waits.
        if (isDragging || !ZWDwgJni.isDragging()) {
            ZWDwgJni.longPress(touchDetector.getTouchPoint().x, touchDetector.getTouchPoint().y);
            if (!ZWDwgJni.isShowMagnifier() && ZWDwgJni.canShowMagnifier()) {
                if (magnifierRunnable != null) handler.removeCallbacks(magnifierRunnable);
                magnifierRunnable = new Runnable() {
                    public void run() {
                        ZWDwgJni.showMagnifier();
                        magnifierRunnable = null;
                    }
                };
                handler.postDelayed(magnifierRunnable, 500);
            }
        } else {
            dragMode = true;
        }
    }

    @Override
    public void onLongPressEnd() {
        if (activity.isBlockPickerShown()) {
            return;
        }

        if (activity.isSearchShown()) {
            return;
        }

        // A press released within 500 ms cancels the magnifier before it appears.
        if (magnifierRunnable != null) {
            handler.removeCallbacks(magnifierRunnable);
            magnifierRunnable = null;
        }

        if (!dragMode) {
            ZWDwgJni.exitLongPress();
        } else {
            ZWDwgJni.exitDragMode();
        }
        dragMode = false;
    }

    @Override
    public boolean canBeginDrag(PointF touchLocation) {
        // A drag starts only where the native side accepts it, and then begins with a long press
        // at the detector's current touch point.
        boolean startDrag = ZWDwgJni.shouldBeginDrag(touchLocation.x, touchLocation.y);
        if (startDrag) {
            ZWDwgJni.longPress(touchDetector.getTouchPoint().x, touchDetector.getTouchPoint().y);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean allowsScroll() {
        return true;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Only gestureType is saved; fullScreen, dragMode and suspension are not.
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss  = new SavedState(superState);
        ss.gestureType = gestureType;
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState)state;
        super.onRestoreInstanceState(ss.getSuperState());
        gestureType = ss.gestureType;
    }

    //////////////////////////////////////////////////////////////////////////
    // Public

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void detachSurface() {
        // Removes this view's surface callbacks and releases ScreenMetrics, so later surface
        // events no longer reach it.
        getHolder().removeCallback(this);
        ScreenMetrics.getInstance().release();
    }

    public void setGestureType(int type) {
        gestureType = type;
        // Mode 1 enables long press and disables rotation, mode 2 does the reverse; other values
        // change only the field.
        switch (gestureType) {
            case 1:
                touchDetector.setLongPressEnabled(true);
                touchDetector.setRotationEnabled(false);
                break;
            case 2:
                touchDetector.setLongPressEnabled(false);
                touchDetector.setRotationEnabled(true);
                break;
        }
    }

    public void suspendGestures() {
        gesturesSuspended = true;
        // Only 2D mode toggles long press, since setGestureType(2) already turns it off.
        if (gestureType == 1) touchDetector.setLongPressEnabled(false);
    }

    public void resumeGestures() {
        gesturesSuspended = false;
        if (gestureType == 1) touchDetector.setLongPressEnabled(true);
    }

    public boolean areGesturesSuspended() {
        return gesturesSuspended;
    }

    //////////////////////////////////////////////////////////////////////////
    // State saving
    static class SavedState extends View.BaseSavedState {
        int gestureType;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // Fields are read in the order writeToParcel writes them: the base state first, then
            // gestureType.
            this.gestureType = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.gestureType);
        }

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
