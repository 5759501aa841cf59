/*
 * Checks the passcode lock of the tracker from TrackerManager. Before each test, setPasscode sets
 * the code 1234 and builds a resumed activity. comeBackAfter stops that activity, lets the given
 * time pass, brings it back and returns the activity it then started, or null. Coming back after
 * 3000 ms locks and after 1000 ms does not, so the limit lies between those two.
 */
package app.lifecycle2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.wordpress.passcodelock.ZWPasscodeUnlockActivity;

/**
 * The passcode lock: with a passcode set, coming back to the app after more than the time limit
 * asks for it first.
 */
@RunWith(RobolectricTestRunner.class)
public class DefaultActivityTrackerTest {
    private BaseActivityTracker lock;
    private ActivityController<Activity> screen;

    @Before
    public void setPasscode() {
        TrackerManager.getInstance().init(RuntimeEnvironment.getApplication());
        lock = TrackerManager.getInstance().getTracker();
        lock.setPassword("1234");
        screen = Robolectric.buildActivity(Activity.class).setup();
    }

    private Intent comeBackAfter(long millis) {
        screen.pause().stop();
        // Under Robolectric this advances the simulated clock instead of blocking.
        SystemClock.sleep(millis);
        screen.restart().start().resume();
        return shadowOf(screen.get()).getNextStartedActivity();
    }

    @Test
    public void aLongAbsenceLocksUntilTheRightPasscode() {
        Intent unlock = comeBackAfter(3000);

        assertEquals(ZWPasscodeUnlockActivity.class.getName(), unlock.getComponent().getClassName());
        assertTrue(lock.isLocked());
        // A wrong code fails and leaves the lock on; only the right one lifts it.
        assertFalse(lock.verifyPassword("4321"));
        assertTrue(lock.isLocked());
        assertTrue(lock.verifyPassword("1234"));
        assertFalse(lock.isLocked());
    }

    @Test
    public void aShortAbsenceOrAnIgnoredReturnDoesNotLock() {
        assertNull(comeBackAfter(1000));

        // Skips the lock for one return, even after a full minute away.
        lock.ignoreLockOnce();
        assertNull(comeBackAfter(60000));
    }

    @Test
    public void removingThePasscodeEndsTheLock() {
        // With the passcode removed, a minute away no longer locks.
        lock.clear();

        assertNull(comeBackAfter(60000));
        assertFalse(lock.isPasscodeLocked());
    }
}
