/*
 * Goes from the Me tab into settings and checks two features. Turning on the passcode switch asks
 * the passcode screen for a result; only the OK answer, with a password stored, checks the switch
 * and shows the change-password action. The permission page then fills its list. Each screen is
 * built by Robolectric from the intent that the previous screen started.
 */
package com.BraroTra.ZWCAD.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.BraroTra.ZWCAD.AppStartSupport;
import com.BraroTra.ZWCAD.Fragment.MainScreen;
import com.BraroTra.ZWCAD.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.wordpress.passcodelock.ZWPasscodeManagePasswordActivity;

import app.lifecycle2.TrackerManager;

/**
 * The settings screen, opened from the Me tab: a paid member turns the passcode lock on, and
 * the permission page lists the app's permissions.
 */
@RunWith(RobolectricTestRunner.class)
public class ZWSettingActivityTest {

    @Test
    public void thePasscodeIsTurnedOnAndThePermissionsAreListed() throws Exception {
        ZWMainActivity main = MainScreen.start();
        // the passcode lock is a premium feature: the test begins behind the check by its own call
        AppStartSupport.signInMember(true);
        main.findViewById(R.id.user).performClick();
        MainScreen.idle();
        main.findViewById(R.id.zw_user_setting_btn).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ZWSettingActivity.class.getName(), opened.getComponent().getClassName());
        Activity settings = Robolectric.buildActivity(ZWSettingActivity.class, opened).setup().get();
        CheckBox passcode = settings.findViewById(R.id.passcode_switch);
        assertEquals(settings.getString(R.string.passcode_preference_title), passcode.getText().toString());
        // The change-password action stays hidden until a passcode is on.
        assertFalse(settings.findViewById(R.id.action_change_password).isShown());

        passcode.performClick();
        MainScreen.idle();
        ShadowActivity.IntentForResult asked = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(ZWPasscodeManagePasswordActivity.class.getName(), asked.intent.getComponent().getClassName());
        // The request carries type 0; the test pins this as the value the passcode screen receives
        // when the switch is turned on.
        assertEquals(0, asked.intent.getIntExtra("type", -1));
        // Before any answer the switch is still off, which shows that the checked state follows
        // the result and not the tap.
        assertFalse(passcode.isChecked());
        // the keypad sets the passcode (its own test) and answers OK
        TrackerManager.getInstance().getTracker().setPassword("1234");
        // The password is stored first, so the state after the OK answer matches a keypad that
        // really set one.
        shadowOf(settings).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertTrue(passcode.isChecked());
        assertTrue(settings.findViewById(R.id.action_change_password).isShown());

        settings.findViewById(R.id.action_Permission).performClick();
        MainScreen.idle();
        ListView permissions = settings.findViewById(R.id.permission);
        // The list fills after the page opens, so the test waits for four rows. The last row must
        // then be shown and laid out with a height, not merely present.
        assertTrue(AppStartSupport.idleUntil(() -> permissions.getChildCount() == 4));
        assertTrue(permissions.getChildAt(3).isShown());
        assertTrue(permissions.getChildAt(3).getHeight() > 0);
    }
}
