/*
 * Builds ZWMainActivity under ZWApplication and checks when it shows ZWNumbershipExpiredFragment
 * and where a push delivered to it leads. Before each test, start sets the cadpockets.host system
 * property and records privacy consent, and clearHost removes the property afterwards so it does
 * not carry over to other test classes. The tests rely on AppStartSupport to sign a member in and
 * to let pending work run, either until a condition holds (idleUntil) or until things settle.
 */
package com.BraroTra.ZWCAD.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.BraroTra.ZWCAD.AppStartSupport;
import com.BraroTra.ZWCAD.Fragment.Dialog.ZWNumbershipExpiredFragment;
import com.BraroTra.ZWCAD.ZWApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The main screen's membership check: a signed-in user without a membership the server grants is
 * told that it has expired, once; a user with one is not. A push that reaches the running screen
 * opens its own page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZWApplication.class)
public class ZWBaseMainActivityTest {

    @Before
    public void start() throws Exception {
        System.setProperty("cadpockets.host", "http://127.0.0.1:9");
        AppStartSupport.agreeToPrivacy();
    }

    @After
    public void clearHost() {
        System.clearProperty("cadpockets.host");
    }

    /**
     * Looks through the activity's framework fragments for a notice; null means none is shown.
     */
    private static Fragment expiredNotice(ZWMainActivity activity) {
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment instanceof ZWNumbershipExpiredFragment) {
                return fragment;
            }
        }
        return null;
    }

    @Test
    public void anUnpaidMemberIsToldOnce() throws Exception {
        AppStartSupport.signInMember(false);
        ActivityController<ZWMainActivity> controller = Robolectric.buildActivity(ZWMainActivity.class).setup();
        // The notice shows up only after the looper has run, so the test waits for it instead of
        // asserting straight away.
        AppStartSupport.idleUntil(() -> expiredNotice(controller.get()) != null);
        assertNotNull(expiredNotice(controller.get()));
        assertTrue(AppStartSupport.app().isNumbershipExpired());

        // A second main screen, built after the first one has told the user, shows no notice.
        ActivityController<ZWMainActivity> again = Robolectric.buildActivity(ZWMainActivity.class).setup();
        AppStartSupport.settle();
        assertNull(expiredNotice(again.get()));
    }

    @Test
    public void aPaidMemberIsNotTold() throws Exception {
        AppStartSupport.signInMember(true);
        ActivityController<ZWMainActivity> controller = Robolectric.buildActivity(ZWMainActivity.class).setup();
        AppStartSupport.settle();
        assertNull(expiredNotice(controller.get()));
        assertFalse(AppStartSupport.app().isNumbershipExpired());
    }

    @Test
    public void aPushToTheRunningScreenOpensItsOwnPage() throws Exception {
        ActivityController<ZWMainActivity> controller = Robolectric.buildActivity(ZWMainActivity.class).setup();
        AppStartSupport.settle();
        Bundle push = new Bundle();
        push.putString("ActivityTitle", "Spring offer");
        push.putString("ActivityUrl", "http://127.0.0.1:9/activity/7");
        push.putInt("ActivityID", 7);
        // The push reaches the already running screen through newIntent, carrying its title, page
        // and id in the PushBundle extra.
        controller.newIntent(new Intent(controller.get(), ZWMainActivity.class).putExtra("PushBundle", push));
        AppStartSupport.settle();

        Intent page = shadowOf(controller.get()).getNextStartedActivity();
        // Started intents without a component, or for other screens, are skipped until the web
        // page's intent turns up.
        while (page.getComponent() == null || !page.getComponent().getClassName().equals(ZWCPWebActivity.class.getName())) {
            page = shadowOf(controller.get()).getNextStartedActivity();
        }
        // The page gets the same bundle, id 7 included.
        assertEquals(7, page.getBundleExtra("PushBundle").getInt("ActivityID"));
    }
}
