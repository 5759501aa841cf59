package org.wordpress.passcodelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.BraroTra.ZWCAD.Activity.ZWMainActivity;
import com.BraroTra.ZWCAD.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.lifecycle2.TrackerManager;

/**
 * The unlock screen shown at start while a passcode is set (J10).
 */
@RunWith(RobolectricTestRunner.class)
public class ZWPasscodeUnlockActivityTest {

    private static void type(ZWPasscodeUnlockActivity screen, String digits) {
        int[] keys = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
                R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};
        for (char c : digits.toCharArray()) {
            screen.findViewById(keys[c - '0']).performClick();
        }
    }

    @Test
    public void onlyTheRightPasscodeOpensTheMainScreen() {
        TrackerManager.getInstance().init(RuntimeEnvironment.getApplication());
        TrackerManager.getInstance().getTracker().setPassword("2580");
        TrackerManager.getInstance().getTracker().forcePasswordLock();
        ZWPasscodeUnlockActivity screen = Robolectric.buildActivity(ZWPasscodeUnlockActivity.class).setup().get();

        type(screen, "1111");
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());

        type(screen, "2580");
        assertTrue(screen.isFinishing());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ZWMainActivity.class.getName(), next.getComponent().getClassName());
    }
}
