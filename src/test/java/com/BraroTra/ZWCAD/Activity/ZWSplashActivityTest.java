package com.BraroTra.ZWCAD.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.wordpress.passcodelock.ZWPasscodeManagePasswordActivity;
import org.wordpress.passcodelock.ZWPasscodeUnlockActivity;

import java.util.concurrent.atomic.AtomicReference;

import app.lifecycle2.TrackerManager;

/**
 * The start: the first start asks for the privacy answer before anything is set up and then
 * shows the new features; a set passcode guards every start until it is entered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZWApplication.class)
public class ZWSplashActivityTest {

    @Before
    public void noServer() {
        System.setProperty("cadpockets.host", "http://127.0.0.1:9");
    }

    @After
    public void clearHost() {
        System.clearProperty("cadpockets.host");
    }

    private static Intent waitForStart(Class<?> activity) throws Exception {
        ShadowApplication app = shadowOf(AppStartSupport.app());
        AtomicReference<Intent> found = new AtomicReference<Intent>();
        AppStartSupport.idleUntil(() -> {
            Intent next = app.getNextStartedActivity();
            while (next != null && found.get() == null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(activity.getName())) {
                    found.set(next);
                }
                next = app.getNextStartedActivity();
            }
            return found.get() != null;
        });
        return found.get();
    }

    private static void type(Activity keyboard, int... digits) {
        int[] buttons = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
                R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};
        for (int digit : digits) {
            keyboard.findViewById(buttons[digit]).performClick();
        }
    }

    @Test
    public void theFirstStartAsksForPrivacyBeforeAnythingElse() throws Exception {
        AppStartSupport.newProcess();
        ZWSplashActivity splash = Robolectric.buildActivity(ZWSplashActivity.class).setup().get();

        Intent asked = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(ZWPrivacyActivity.class.getName(), asked.getComponent().getClassName());
        assertTrue(asked.getBooleanExtra("SwitchAppMode", false));
        assertNull(ElreVan_Api_ApplicationContext.getInstance());

        // "Allow": what the privacy dialog stores, and the app set-up it starts.
        ZWApplication app = AppStartSupport.app();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.key_privacyRead), false)
                .putString(app.getString(R.string.key_lastCheckPrivacyDate), "20240101").commit();
        app.onPrivacyStateChanged();
        assertNotNull(ElreVan_Api_ApplicationContext.getInstance());

        shadowOf(splash).receiveResult(asked, Activity.RESULT_OK, null);
        assertNotNull(waitForStart(ZWNewFeatureActivity.class));
    }

    @Test
    public void aPasscodeGuardsTheStart() throws Exception {
        ZWApplication app = AppStartSupport.agreeToPrivacy();
        // This version's data is in place: no new-feature screen.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("VersionKey", app.getVersionCode()).commit();

        Intent set = new Intent(app, ZWPasscodeManagePasswordActivity.class).putExtra("type", 0);
        ZWPasscodeManagePasswordActivity manage = Robolectric.buildActivity(ZWPasscodeManagePasswordActivity.class, set).setup().get();
        type(manage, 1, 2, 3, 4);
        type(manage, 1, 2, 3, 4);
        assertTrue(manage.isFinishing());
        assertTrue(TrackerManager.getInstance().getTracker().isPasscodeLocked());

        Robolectric.buildActivity(ZWSplashActivity.class).setup();
        Intent unlockIntent = waitForStart(ZWPasscodeUnlockActivity.class);
        assertNotNull(unlockIntent);

        ZWPasscodeUnlockActivity unlock = Robolectric.buildActivity(ZWPasscodeUnlockActivity.class, unlockIntent).setup().get();
        type(unlock, 9, 9, 9, 9);
        assertFalse(unlock.isFinishing());
        type(unlock, 1, 2, 3, 4);
        assertTrue(unlock.isFinishing());
        assertNotNull(waitForStart(ZWMainActivity.class));
    }
}
