/*
 * Drives ZWPasscodeManagePasswordActivity by clicking its keypad, and checks the result through
 * the tracker that TrackerManager hands out. With extra "type" 0, a new code is kept only when two
 * entries in a row match. The screen then finishes with RESULT_OK and the tracker holds the code.
 * With type 1, a wrong code leaves the lock on and the stored code turns it off.
 */
package org.wordpress.passcodelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.BraroTra.ZWCAD.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.lifecycle2.BaseActivityTracker;
import app.lifecycle2.TrackerManager;

/**
 * Turning the passcode on and off from the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class ZWPasscodeManagePasswordActivityTest {
    private BaseActivityTracker lock;

    @Before
    public void startTheLock() {
        // The tracker is set up before each test. The assertions rely on the screen reading and
        // writing this same tracker from getInstance.
        TrackerManager.getInstance().init(RuntimeEnvironment.getApplication());
        lock = TrackerManager.getInstance().getTracker();
    }

    private ZWPasscodeManagePasswordActivity open(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZWPasscodeManagePasswordActivity.class);
        intent.putExtra("type", type);
        // setup() takes the activity through create, start and resume, so its keypad buttons exist
        // before type clicks them.
        return Robolectric.buildActivity(ZWPasscodeManagePasswordActivity.class, intent).setup().get();
    }

    private static void type(Activity screen, String digits) {
        // Indexed by digit value, so keys[c - '0'] maps '7' to button7. A character outside '0' to
        // '9' would index outside the array and throw.
        int[] keys = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
                R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};
        for (char c : digits.toCharArray()) {
            screen.findViewById(keys[c - '0']).performClick();
        }
    }

    @Test
    public void aNewPasscodeMustBeTypedTwiceAlike() {
        ZWPasscodeManagePasswordActivity screen = open(0);

        type(screen, "1234");
        // The second entry differs from the first, so the screen stays open and no code is stored.
        type(screen, "4321");
        assertFalse(screen.isFinishing());
        assertNull(lock.getPassword());

        // After the mismatch, the next two entries form a fresh pair, and matching ones are
        // accepted.
        type(screen, "1234");
        type(screen, "1234");
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("1234", lock.getPassword());
    }

    @Test
    public void removingThePasscodeNeedsTheCurrentOne() {
        // Storing a code first puts the lock on before the screen opens.
        lock.setPassword("1234");
        ZWPasscodeManagePasswordActivity screen = open(1);

        type(screen, "9999");
        assertTrue(lock.isPasscodeEnabled());

        // One entry of the stored code is enough to remove it; setting a code takes two.
        type(screen, "1234");
        assertTrue(screen.isFinishing());
        assertFalse(lock.isPasscodeEnabled());
    }
}
