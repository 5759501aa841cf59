/*
 * Checks the start paths through the splash under the real application class. Refusing privacy
 * finishes the splash with no engine context created. A stored passcode puts the unlock screen
 * ahead of the main screen, and again on the next start. A splash destroyed early starts nothing.
 * The waitForStart helper drains the application's started-activity queue until an intent for a
 * given class appears, and the type helper presses the keypad's digit buttons. The API host
 * property is set before each test and cleared after it.
 */
package com.BraroTra.ZWCAD.Activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.ElreVan.Api.publicApi.ElreVan_Api_ApplicationContext;
import com.BraroTra.ZWCAD.AppStartSupport;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.ZWApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.wordpress.passcodelock.ZWPasscodeUnlockActivity;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import app.lifecycle2.TrackerManager;

/**
 * The start: without an answer to the privacy question nothing is set up and the app closes; a
 * set passcode guards every start until it is entered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZWApplication.class)
public class ZWSplashActivityTest {

    @Before
    public void noServer() {
        // Points the API host setting at a loopback address, so any request the start makes stays
        // on this machine.
        System.setProperty("cadpockets.host", "http://127.0.0.1:9");
    }

    @After
    public void clearHost() {
        System.clearProperty("cadpockets.host");
    }

    /**
     * Runs the main looper until an intent for the given class has been started, or until
     * idleUntil's ten seconds run out, and returns that intent or null. Intents for other classes
     * are taken off the queue as it is searched.
     */
    private static Intent waitForStart(Class<?> activity) throws Exception {
        ShadowApplication app = shadowOf(AppStartSupport.app());
        AtomicReference<Intent> found = new AtomicReference<Intent>();
        AppStartSupport.idleUntil(() -> {
            Intent next = app.getNextStartedActivity();
            while (next != null && found.get() == null) {
                // An intent with no component, such as an implicit one, never matches.
                if (next.getComponent() != null && next.getComponent().getClassName().equals(activity.getName())) {
                    found.set(next);
                }
                next = app.getNextStartedActivity();
            }
            return found.get() != null;
        });
        return found.get();
    }

    /**
     * Presses one keypad button per digit. Each digit is an index into the button table, so only 0
     * to 9 are valid.
     */
    private static void type(Activity keyboard, int... digits) {
        int[] buttons = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
                R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};
        for (int digit : digits) {
            keyboard.findViewById(buttons[digit]).performClick();
        }
    }

    @Test
    public void withoutAnAnswerNothingIsSetUpAndTheAppCloses() throws Exception {
        // Fresh process state with no privacy answer given yet.
        AppStartSupport.newProcess();
        ZWSplashActivity splash = Robolectric.buildActivity(ZWSplashActivity.class).setup().get();
        // The splash starts the privacy screen for a result. The same intent is used to build that
        // screen and later to return its answer.
        Intent asked = shadowOf(splash).getNextStartedActivityForResult().intent;
        ZWPrivacyActivity privacy = Robolectric.buildActivity(ZWPrivacyActivity.class, asked).setup().get();
        // deny, Back from the browse-only offer, confirm the quit
        for (int i = 0; i < 3; i++) {
            ShadowDialog.getLatestDialog().findViewById(R.id.cancelBtn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The privacy screen's own result code and data are handed back to the splash, as the
        // system would do on return.
        shadowOf(splash).receiveResult(asked, shadowOf(privacy).getResultCode(), shadowOf(privacy).getResultIntent());
        assertTrue(splash.isFinishing());
        // A null engine context shows that the set-up held back behind the question never ran.
        assertNull(ElreVan_Api_ApplicationContext.getInstance());
    }

    @Test
    public void aPasscodeGuardsTheStart() throws Exception {
        // agreeToPrivacy leaves a fresh process past the privacy question, with its splash
        // finished and the start queue cleared.
        ZWApplication app = AppStartSupport.agreeToPrivacy();
        // This version's data is in place: no new-feature screen.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("VersionKey", app.getVersionCode()).commit();

        // a passcode set on its keypad (the keypad's own test)
        TrackerManager.getInstance().getTracker().setPassword("1234");

        // A second launch; with a password stored, this launch is expected to start the unlock
        // screen.
        Robolectric.buildActivity(ZWSplashActivity.class).setup();
        Intent unlockIntent = waitForStart(ZWPasscodeUnlockActivity.class);
        assertNotNull(unlockIntent);

        ZWPasscodeUnlockActivity unlock = Robolectric.buildActivity(ZWPasscodeUnlockActivity.class, unlockIntent).setup().get();
        // A wrong code keeps the unlock screen open. The stored code, 1234, finishes it and lets
        // the start go on to the main screen.
        type(unlock, 9, 9, 9, 9);
        assertFalse(unlock.isFinishing());
        type(unlock, 1, 2, 3, 4);
        assertTrue(unlock.isFinishing());
        Intent main = waitForStart(ZWMainActivity.class);
        assertNotNull(main);

        // the main screen starts the session; the passcode still guards the next start
        Robolectric.buildActivity(ZWMainActivity.class, main).setup();
        // Empties the queue, so the check below sees only what the following launch starts.
        shadowOf(app).clearNextStartedActivities();
        Robolectric.buildActivity(ZWSplashActivity.class).setup();
        assertNotNull(waitForStart(ZWPasscodeUnlockActivity.class));
    }

    @Test
    public void aSplashClosedBeforeItHandsOnOpensNothing() throws Exception {
        ZWApplication app = AppStartSupport.agreeToPrivacy();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("VersionKey", app.getVersionCode()).commit();
        ActivityController<ZWSplashActivity> splash = Robolectric.buildActivity(ZWSplashActivity.class).setup();
        shadowOf(app).clearNextStartedActivities();

        // The splash is destroyed before its hand-off comes due. Idling ten seconds of looper time
        // then lets any pending step run, and none of them may start an activity.
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
