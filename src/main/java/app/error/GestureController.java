package app.error;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Turns the touch events of a drawing view into gestures: tap, double tap, long press (and a drag
 * that starts on a grip), one-finger pan, and two-finger pan, pinch zoom and twist.
 * <p>
 * The listener reads the values it needs from the controller during a callback (focus point, pan
 * offset, scale, rotation) and resets the accumulated ones (setPanOffset(0, 0), setScale(1),
 * setRotation(0)) once it has used them, so each callback passes only the change since the last.
 */
public class GestureController {

    /**
     * Gesture callbacks. The views use different sets of them, so every method has an empty
     * default.
     */
    public interface GestureListener {
        /** A single tap at the focus point. */
        default void onTap() { }

        default void onSingleTap() { }

        /** A tap while the controller is not interactive. */
        default void onExitFullscreen() { }

        /** true: a double tap at the focus point; false: a pinch step (see getScale). */
        default void onDoubleTap(boolean doubleTap) { }

        /** true: a double tap at the focus point; false: a pinch step (see getScale). */
        default void onZoom(boolean doubleTap) { }

        /** A long press, or a drag, at the focus point; repeated as the finger moves. */
        default void onLongPress(boolean drag) { }

        default void onLongPressEnd() { }

        /** The finger was held without moving long enough for a long press. */
        default void onHold() { }

        /** A pan step with this many fingers down (see getPanOffset). */
        default void onPan(int pointerCount) { }

        default void onDolly(int pointerCount) { }

        /** A twist step of two fingers (see getRotation). */
        default void onRotate() { }

        default void onGestureStart() { }

        default void onGestureEnd() { }

        default void onPanZoomEnd() { }

        default void onFling() { }

        /** true when a pan starts, false when it ends. */
        default void onScroll(boolean scrolling) { }

        /** Fingers moved or another went down; the count of fingers down (see getTouchPoint). */
        default void onPointerDown(int pointerCount) { }

        /** The last finger went up. */
        default void onRelease() { }

        /** Called after every gesture, whatever it was. */
        default void finishGesture() { }

        /** Whether a one-finger move may pan. */
        default boolean allowsScroll() { return true; }

        default boolean isGestureEnabled() { return true; }

        default boolean canZoom() { return true; }

        /** Returning true takes the touch that starts here away from the controller. */
        default boolean onHitTest(PointF point) { return false; }

        default boolean onTouchPoint(PointF point) { return false; }

        /** Returning true starts a drag at once (the listener handles its first step). */
        default boolean tryBeginDrag(PointF point) { return false; }
    }

    private static final int MODE_NONE = 0;
    private static final int MODE_PAN = 1;
    private static final int MODE_LONG_PRESS = 2;
    private static final int MODE_IGNORED = 3;

    private final GestureListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    private final int doubleTapSlop;
    private final int minFlingVelocity;
    private final long longPressTimeout;
    private final long doubleTapTimeout;

    private boolean longPressEnabled = true;
    private boolean panZoomEnabled = true;
    private boolean rotationEnabled = false;
    private boolean interactive = true;

    private final PointF touchPoint = new PointF();
    private final PointF focusPoint = new PointF();
    private final PointF panOffset = new PointF();
    private double scale = 1;
    private double rotation = 0;

    private int mode = MODE_NONE;
    private boolean dragging;
    private boolean multiTouch;
    private boolean panStarted;
    private final PointF downPoint = new PointF();
    private final PointF lastCentroid = new PointF();
    private float lastSpan;
    private double lastAngle;
    private long lastTapTime = -1;
    private final PointF lastTapPoint = new PointF();
    private VelocityTracker velocityTracker;

    private final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mode != MODE_NONE || multiTouch) {
                return;
            }
            mode = MODE_LONG_PRESS;
            focusPoint.set(touchPoint);
            listener.onHold();
            listener.onLongPress(false);
        }
    };

    public GestureController(Context context, GestureListener listener) {
        this.listener = listener;
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        doubleTapSlop = configuration.getScaledDoubleTapSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        longPressTimeout = ViewConfiguration.getLongPressTimeout();
        doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
    }

    private boolean movesEnabled() {
        return panZoomEnabled || rotationEnabled;
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private static void centroid(MotionEvent event, int skipIndex, PointF out) {
        float x = 0, y = 0;
        int n = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == skipIndex) {
                continue;
            }
            x += event.getX(i);
            y += event.getY(i);
            n++;
        }
        if (n > 0) {
            out.set(x / n, y / n);
        }
    }

    private static float span(MotionEvent event, int skipIndex) {
        int first = -1;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == skipIndex) {
                continue;
            }
            if (first < 0) {
                first = i;
            } else {
                return distance(event.getX(first), event.getY(first), event.getX(i), event.getY(i));
            }
        }
        return 0;
    }

    private static double angle(MotionEvent event, int skipIndex) {
        int first = -1;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == skipIndex) {
                continue;
            }
            if (first < 0) {
                first = i;
            } else {
                return Math.atan2(event.getY(i) - event.getY(first), event.getX(i) - event.getX(first));
            }
        }
        return 0;
    }

    /**
     * Takes the pointers' positions as the new reference, leaving out the one at skipIndex (a
     * pointer going up), so that moves are measured from here on without a jump.
     */
    private void resetReference(MotionEvent event, int skipIndex) {
        centroid(event, skipIndex, lastCentroid);
        lastSpan = span(event, skipIndex);
        lastAngle = angle(event, skipIndex);
    }

    private void startPan() {
        if (!panStarted) {
            panStarted = true;
            listener.onGestureStart();
            listener.onScroll(true);
        }
    }

    public boolean handleTouchEvent(MotionEvent event) {
        if (!listener.isGestureEnabled()) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mode = MODE_NONE;
        }
        if (mode == MODE_IGNORED) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mode = MODE_NONE;
            }
            return true;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        touchPoint.set(event.getX(0), event.getY(0));
        int count = event.getPointerCount();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                dragging = false;
                multiTouch = false;
                panStarted = false;
                downPoint.set(touchPoint);
                focusPoint.set(touchPoint);
                resetReference(event, -1);
                PointF point = new PointF(touchPoint.x, touchPoint.y);
                if (listener.onHitTest(point) || listener.onTouchPoint(point)) {
                    mode = MODE_IGNORED;
                    return true;
                }
                if (interactive && longPressEnabled && listener.tryBeginDrag(point)) {
                    mode = MODE_LONG_PRESS;
                    dragging = true;
                } else if (interactive && longPressEnabled) {
                    handler.postDelayed(longPressRunnable, longPressTimeout);
                }
                // onPointerDown waits for the first move or second finger, so that a listener that
                // picks its mode from the finger count sees two fingers put down together as two.
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
                handler.removeCallbacks(longPressRunnable);
                if (mode != MODE_LONG_PRESS) {
                    multiTouch = true;
                    mode = MODE_PAN;
                    resetReference(event, -1);
                    focusPoint.set(lastCentroid);
                    listener.onPointerDown(count);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_LONG_PRESS) {
                    focusPoint.set(touchPoint);
                    listener.onLongPress(dragging);
                    break;
                }
                if (mode == MODE_NONE) {
                    if (distance(downPoint.x, downPoint.y, touchPoint.x, touchPoint.y) <= touchSlop) {
                        listener.onPointerDown(count);
                        break;
                    }
                    handler.removeCallbacks(longPressRunnable);
                    mode = MODE_PAN;
                }
                onMove(event, count);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The pointer going up is still in this event; the reference is taken without it.
                resetReference(event, event.getActionIndex());
                focusPoint.set(lastCentroid);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(longPressRunnable);
                listener.onRelease();
                if (action == MotionEvent.ACTION_UP) {
                    finishUp(event);
                } else if (mode == MODE_LONG_PRESS) {
                    listener.onLongPressEnd();
                }
                if (panStarted) {
                    listener.onScroll(false);
                    listener.onPanZoomEnd();
                    listener.onGestureEnd();
                }
                listener.finishGesture();
                mode = MODE_NONE;
                panStarted = false;
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            default:
                break;
        }
        return true;
    }

    private void onMove(MotionEvent event, int count) {
        listener.onPointerDown(count);
        if (!movesEnabled()) {
            resetReference(event, -1);
            return;
        }
        PointF centroid = new PointF();
        centroid(event, -1, centroid);
        if (count == 1 && !multiTouch && !listener.allowsScroll()) {
            lastCentroid.set(centroid);
            return;
        }
        startPan();
        panOffset.offset(centroid.x - lastCentroid.x, centroid.y - lastCentroid.y);
        lastCentroid.set(centroid);
        focusPoint.set(centroid);
        listener.onPan(count);
        listener.onDolly(count);
        if (count >= 2) {
            float newSpan = span(event, -1);
            if (listener.canZoom() && lastSpan > 0 && newSpan > 0 && newSpan != lastSpan) {
                scale *= newSpan / lastSpan;
                listener.onZoom(false);
                listener.onDoubleTap(false);
            }
            lastSpan = newSpan;
            double newAngle = angle(event, -1);
            if (rotationEnabled) {
                double delta = newAngle - lastAngle;
                if (delta > Math.PI) {
                    delta -= 2 * Math.PI;
                } else if (delta < -Math.PI) {
                    delta += 2 * Math.PI;
                }
                if (delta != 0) {
                    rotation += delta;
                    listener.onRotate();
                }
            }
            lastAngle = newAngle;
        }
    }

    private void finishUp(MotionEvent event) {
        if (mode == MODE_LONG_PRESS) {
            focusPoint.set(touchPoint);
            listener.onLongPressEnd();
            return;
        }
        if (mode == MODE_PAN) {
            velocityTracker.computeCurrentVelocity(1000);
            float vx = velocityTracker.getXVelocity();
            float vy = velocityTracker.getYVelocity();
            if (panStarted && Math.sqrt(vx * vx + vy * vy) > minFlingVelocity) {
                listener.onFling();
            }
            return;
        }
        // No move past the slop, no second finger and no long press: a tap.
        focusPoint.set(touchPoint);
        if (!interactive) {
            listener.onExitFullscreen();
            return;
        }
        long time = event.getEventTime();
        if (lastTapTime >= 0 && time - lastTapTime <= doubleTapTimeout
                && distance(lastTapPoint.x, lastTapPoint.y, touchPoint.x, touchPoint.y) <= doubleTapSlop) {
            lastTapTime = -1;
            listener.onZoom(true);
            listener.onDoubleTap(true);
        } else {
            lastTapTime = time;
            lastTapPoint.set(touchPoint);
            listener.onTap();
            listener.onSingleTap();
        }
    }

    public boolean handleTouch(MotionEvent event) {
        return handleTouchEvent(event);
    }

    /** Position of the first finger down. */
    public PointF getTouchPoint() {
        return touchPoint;
    }

    /** Where the tap, long press or pinch is. */
    public PointF getFocusPoint() {
        return focusPoint;
    }

    public PointF getCenterPoint() {
        return focusPoint;
    }

    /** Pan distance in pixels since the last setPanOffset. */
    public PointF getPanOffset() {
        return panOffset;
    }

    public PointF getPanPoint() {
        return panOffset;
    }

    public void setPanOffset(float x, float y) {
        panOffset.set(x, y);
    }

    /** Pinch scale factor since the last setScale. */
    public double getScale() {
        return scale;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    public double getZoomScale() {
        return scale;
    }

    public void setZoomScale(double scale) {
        this.scale = scale;
    }

    /** Twist in radians since the last setRotation. */
    public double getRotation() {
        return rotation;
    }

    public void setRotation(double rotation) {
        this.rotation = rotation;
    }

    public void setLongPressEnabled(boolean enabled) {
        longPressEnabled = enabled;
    }

    /** With pan/zoom and rotation both off, moves only report pointers and taps still work. */
    public void setPanZoomEnabled(boolean enabled) {
        panZoomEnabled = enabled;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    /** Not interactive: no long press or drag, and a tap only asks to leave full screen. */
    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }
}
