/*
 * Feeds GestureController hand-built MotionEvents and checks which listener callbacks it fires, in
 * order, along with the focus point, pan offset and scale it keeps. The anonymous listener turns
 * each callback into a string in calls, so a test's expected list is the gesture's whole callback
 * sequence. Each touch call is one event, and the long-press test lets the main looper run for a
 * second between events so that work the controller scheduled on the down can run.
 */
package app.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Touches on the drawing view become taps, pans, pinches and long presses.
 */
@RunWith(RobolectricTestRunner.class)
public class GestureControllerTest {
    /**
     * JUnit builds a new instance for each test, so this list and the controller start fresh every
     * time.
     */
    private final List<String> calls = new ArrayList<>();
    private final GestureController controller = new GestureController(RuntimeEnvironment.getApplication(),
            new GestureController.GestureListener() {
                @Override public void onTap() { calls.add("tap"); }
                @Override public void onZoom(boolean doubleTap) { calls.add("zoom " + doubleTap); }
                @Override public void onPan(int pointerCount) { calls.add("pan " + pointerCount); }
                // The drag flag is not recorded, so a plain long press and a dragged one both log
                // as longPress.
                @Override public void onLongPress(boolean drag) { calls.add("longPress"); }
                @Override public void onLongPressEnd() { calls.add("longPressEnd"); }
                @Override public void onPanZoomEnd() { calls.add("panZoomEnd"); }
            });

    /** One event with the given pointers, each as x, y. */
    private void touch(int action, float... xy) {
        // Values come in x, y pairs, and pointer i gets id i, so ids and indices agree.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        controller.handleTouchEvent(MotionEvent.obtain(now, now, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void aSecondQuickTapIsADoubleTap() {
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_UP, 100, 100);
        // Two pixels right and one down from the first tap, so the pair is a double tap and the
        // focus moves to this second point.
        touch(MotionEvent.ACTION_DOWN, 102, 101);
        touch(MotionEvent.ACTION_UP, 102, 101);

        assertEquals(List.of("tap", "zoom true"), calls);
        assertEquals(new PointF(102, 101), controller.getFocusPoint());
    }

    @Test
    public void aDragPansAndSpreadingTwoFingersZooms() {
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 160, 100);
        assertEquals(new PointF(60, 0), controller.getPanOffset());

        controller.setPanOffset(0, 0);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 160, 100, 260, 100);
        // Each finger moves 50 px outward, so the span goes from 100 to 200 while the midpoint
        // stays at (210, 100), and the scale becomes 200 / 100 = 2.0.
        touch(MotionEvent.ACTION_MOVE, 110, 100, 310, 100);
        assertEquals(new PointF(210, 100), controller.getFocusPoint());
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 110, 100, 310, 100);
        touch(MotionEvent.ACTION_UP, 110, 100);

        assertEquals(2.0, controller.getScale(), 1e-6);
        // Lifting the second finger and then the first gives a single panZoomEnd.
        assertEquals(List.of("pan 1", "pan 2", "zoom false", "panZoomEnd"), calls);
    }

    @Test
    public void holdingStillIsALongPressUntilTheFingerLifts() {
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // After the long press, a 40-pixel move reports another long press rather than a pan, so
        // the pan offset stays zero while the focus follows the finger.
        touch(MotionEvent.ACTION_MOVE, 140, 100);
        touch(MotionEvent.ACTION_UP, 140, 100);

        assertEquals(List.of("longPress", "longPress", "longPressEnd"), calls);
        assertEquals(new PointF(140, 100), controller.getFocusPoint());
        assertTrue(controller.getPanOffset().equals(0, 0));
    }
}
