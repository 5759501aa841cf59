/*
 * A SurfaceView that shows a drawing drawn by the shared DwgRenderer and turns touch gestures into
 * ZWDwgJni view calls. Touches reach the GestureController only after markReady. The controller
 * then calls back into the listener methods here, which read its accumulated focus point, pan
 * offset, scale or rotation, pass them to native code, and reset them so the next callback carries
 * only new movement. gestureType picks 2D (1) or 3D (2) handling and which controller gestures are
 * on. Surface callbacks hand the holder and size to the renderer, and the gesture type and ready
 * flag survive instance-state save and restore.
 */
package com.ElreVan.Api.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ElreVan.Api.Activity.ZWDwgViewerActivity;
import com.ElreVan.Api.Jni.ZWDwgJni;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;

import app.error.DwgRenderer;
import app.error.GestureController;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ZWDwgView extends SurfaceView implements GestureController.GestureListener, SurfaceHolder.Callback {
    private DwgRenderer renderer;
    private GestureController gestureHandler;

    private Handler handler;

    /**
     * The queued delayed task that shows the magnifier, or null when none is queued; it is cleared
     * by the task itself or by onLongPressEnd.
     */
    private Runnable magnifierRunnable = null;


    private boolean fullScreen = false;
    /**
     * Set when a long press arrives during an existing native drag, so that onLongPressEnd exits
     * drag mode rather than the long press.
     */
    private boolean pendingDrag = false;
    // 1: 2D, 2: 3D
    private int gestureType = 1;
    private boolean paused = false;
    private boolean inSearch = false;
    /**
     * Gates all touch handling; it is set by markReady or by restored state.
     */
    private boolean ready = false;
    /**
     * When true, dispatchDraw paints the bitmap in the temp file instead of asking native code to
     * redraw.
     */
    private boolean snapShot=false;

    private ZWDwgViewerActivity activity;

    public ZWDwgView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In the layout editor this returns before the activity cast, leaving the renderer,
        // gesture controller and handler null.
        if (isInEditMode()){
            return;
        }

        // The context must be a ZWDwgViewerActivity; any other context throws ClassCastException
        // here.
        activity = (ZWDwgViewerActivity)context;
        renderer = DwgRenderer.getInstance();
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        holder.setFormat(PixelFormat.RGBA_8888); // 设置透明像素
        gestureHandler = new GestureController(context, this);
        handler = new Handler();
        // SurfaceView sets the will-not-draw flag by default; clearing it lets the view's own
        // drawing pass run, which reaches dispatchDraw below.
        setWillNotDraw(false);
        snapShot=false;
    }

    @Override
    public void onPanZoomEnd() {
        ZWDwgJni.exitPanZoom();
    }

    @Override
    public boolean isGestureEnabled() {
        return true;
    }

    @Override
    public void onRotate() {
        ZWDwgJni.rotate3d(gestureHandler.getFocusPoint().x, gestureHandler.getFocusPoint().y,
                gestureHandler.getRotation());
        // The rotation is reset after being applied, so the controller reports only the change
        // since this callback.
        gestureHandler.setRotation(0);
    }

    @Override
    public void onPan(int finishedPointersCount) {
        switch (gestureType) {
            case 1:
                ZWDwgJni.dolly(gestureHandler.getPanOffset().x, gestureHandler.getPanOffset().y);
                gestureHandler.setPanOffset(0, 0);
                break;
            case 2:
                // In 3D, a pan that ends with more than one pointer dollies the camera, and a
                // single-finger pan orbits it.
                if (finishedPointersCount > 1) {
                    ZWDwgJni.dolly3d(gestureHandler.getPanOffset().x, gestureHandler.getPanOffset().y);
                    gestureHandler.setPanOffset(0, 0);
                } else {
                    PointF offset = gestureHandler.getPanOffset();
                    // Every 300 px of offset is one unit. The whole part of the units adds quarter
                    // turns and the fraction goes through sine. For example, 450 px gives 1.5, so
                    // ry = π/2 + sin(0.5) ≈ 2.05. Exactly 300 px gives 1, which is not > 1, so
                    // only sin(1) ≈ 0.84 applies.
                    float x = offset.x / 300;
                    float y = offset.y / 300;

                    float ry = 0, rx = 0;
                    if (y > 1) {
                        ry += Math.floor(y) * Math.PI / 2;
                        y -= Math.floor(y);
                    } else if (y < -1) {
                        ry += Math.ceil(y) * Math.PI / 2;
                        y -= Math.ceil(y);
                    }
                    ry += Math.sin(y);

                    if (x > 1) {
                        rx += Math.floor(x) * Math.PI / 2;
                        x -= Math.floor(x);
                    } else if (x < -1) {
                        rx += Math.ceil(x) * Math.PI / 2;
                        x -= Math.ceil(x);
                    }

                    rx += Math.sin(x);

                    // Both angles are negated, and the vertical-drag angle is passed first.
                    ZWDwgJni.orbit3d(-ry, -rx);
                    gestureHandler.setPanOffset(0, 0);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (snapShot) {
            // The temp file is decoded again on every draw; an I/O failure is only printed and
            // leaves the frame as drawn so far.
            try (InputStream is = new FileInputStream(ElreVan_Api_FileManager.getTempFilePath())) {
                Bitmap bm = BitmapFactory.decodeStream(is);
                canvas.drawBitmap(bm, 0, 0, new Paint());
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        } else {
            ZWDwgJni.needRedraw();
        }
    }

    @Override
    public void onZoom(boolean doubleTap) {
        switch (gestureType) {
            case 1:
                // A double tap sends only the focus point; a pinch applies the scale and then
                // resets it to 1, so the next callback scales relative to now.
                if (doubleTap) {
                    ZWDwgJni.doubleTap(gestureHandler.getFocusPoint().x,
                            gestureHandler.getFocusPoint().y);
                } else {
                    ZWDwgJni.zoom(gestureHandler.getFocusPoint().x, gestureHandler.getFocusPoint().y,
                            gestureHandler.getScale());
                    gestureHandler.setScale(1);
                }
                break;
            // 3D ignores the double-tap flag and always zooms by the current scale.
            case 2:
                ZWDwgJni.zoom3d(gestureHandler.getFocusPoint().x, gestureHandler.getFocusPoint().y,
                        gestureHandler.getScale());
                gestureHandler.setScale(1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSingleTap() {
        // In full screen, a tap exits full screen unless the view is paused, in which case the tap
        // is dropped.
        if (fullScreen) {
            if (paused) {
                return;
            }
            activity.exitFullscreen();
        } else {
            // An active drag is ended by any tap outside full screen, and the activity is told.
            // Otherwise, 2D sends the tap position to native code and 3D only notifies the
            // activity.
            if (ZWDwgJni.isDragging()) {
                ZWDwgJni.exitDragMode();
                activity.onDrawingTap();
            } else {
                switch (gestureType) {
                    case 1:
                        ZWDwgJni.tap(gestureHandler.getFocusPoint().x,
                                gestureHandler.getFocusPoint().y);
                        break;
                    case 2:
                        activity.onDrawingTap();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onLongPress(boolean longPressDrag) {
        // A native long press starts for a drag-start press from tryBeginDrag or when no drag is
        // active; otherwise the press only marks pendingDrag and skips the magnifier.
        if (longPressDrag || !ZWDwgJni.isDragging()) {
            ZWDwgJni.longPress(gestureHandler.getFocusPoint().x, gestureHandler.getFocusPoint().y);
        } else {
            pendingDrag = true;
            return;
        }
        // The magnifier shows 100 ms later, only if it is hidden and native code allows it; any
        // earlier queued task is removed first, so at most one is pending.
        if (!ZWDwgJni.isShowMagnifier() && ZWDwgJni.canShowMagnifier()) {
            if (magnifierRunnable != null) {
                handler.removeCallbacks(magnifierRunnable);
            }

            magnifierRunnable = new Runnable() {
                @Override
                public void run() {
                    ZWDwgJni.showMagnifier();
                    magnifierRunnable = null;
                }
            };

            handler.postDelayed(magnifierRunnable, 100);
        }
    }

    @Override
    public void onLongPressEnd() {
        // A magnifier task not yet run is cancelled, so a short press never shows it.
        if (magnifierRunnable != null) {
            handler.removeCallbacks(magnifierRunnable);
            magnifierRunnable = null;
        }
        if (!pendingDrag) {
            ZWDwgJni.exitLongPress();
        } else {
            ZWDwgJni.exitDragMode();
        }
        pendingDrag = false;
    }

    @Override
    public boolean tryBeginDrag(PointF point) {
        // Native code decides whether the point starts a drag. If it does, onLongPress runs with
        // true, so native longPress is called and the controller is told the drag began.
        if (ZWDwgJni.shouldBeginDrag(point.x, point.y)) {
            onLongPress(true);
            return true;
        }
        return false;
    }

    public void markReady() {
        ready = true;
    }

    /**
     * release all resources
     */
    public void release() {
        SurfaceHolder holder = getHolder();
        // The surface callbacks are removed before the renderer is destroyed and nulled, so later
        // surface events don't reach a null renderer.
        holder.removeCallback(this);
        renderer.destroyInstance();
        renderer = null;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public boolean isInSearch() {
        return inSearch;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // State that isn't a SavedState goes to the superclass unchanged.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        // The fields are set directly, without setGestureType, so the controller's pan/zoom and
        // rotation switches are not re-applied here.
        gestureType = ss.gestureType;
        ready = ss.ready;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.gestureType = gestureType;
        ss.ready = ready;
        return ss;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches before ready are consumed but ignored; returning true keeps the gesture stream
        // coming to this view.
        if (!ready) {
            return true;
        }
        gestureHandler.handleTouchEvent(event);
        return true;
    }

    public void pause() {
        paused = true;
        // Only 2D uses pan/zoom, so pausing and resuming leave 3D gesture settings alone.
        if (gestureType == 1) {
            gestureHandler.setPanZoomEnabled(false);
        }
    }

    public void resume() {
        paused = false;
        if (gestureType == 1) {
            gestureHandler.setPanZoomEnabled(true);
        }
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setGestureType(int type) {
        gestureType = type;
        // Type 1 enables pan/zoom and disables rotation, and type 2 does the reverse. Any other
        // value is stored without changing the controller, and every gesture switch then does
        // nothing for it.
        switch (gestureType) {
            case 1:
                gestureHandler.setPanZoomEnabled(true);
                gestureHandler.setRotationEnabled(false);
                break;
            case 2:
                gestureHandler.setPanZoomEnabled(false);
                gestureHandler.setRotationEnabled(true);
                break;
            default:
                break;
        }
    }

    public void setInSearch(boolean inSearch) {
        this.inSearch = inSearch;
    }

    public void setSnapShot(boolean flag) {
        snapShot=flag;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The new size is recorded both in the utility and in the renderer.
        ElreVan_Api_Utility.setSurfaceSize(width, height);
        renderer.resize(width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        renderer.setSurfaceHolder(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The renderer's holder is cleared so it stops using a destroyed surface.
        renderer.setSurfaceHolder(null);
    }

    /**
     * Parcelable state that carries the gesture type and ready flag across view recreation.
     */
    static class SavedState extends BaseSavedState {
        int gestureType;
        boolean ready;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // The read order must match writeToParcel: the gesture type int first, then the ready
            // flag as an int of 1 or 0.
            gestureType = in.readInt();
            ready = in.readInt() == 1;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(gestureType);
            out.writeInt(ready ? 1 : 0);
        }

        /**
         * The Parcelable framework needs this static CREATOR to rebuild the state from a Parcel.
         */
        public static final Creator<SavedState> CREATOR
                = new Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
