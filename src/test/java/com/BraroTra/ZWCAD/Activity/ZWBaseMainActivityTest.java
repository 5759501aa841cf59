package com.BraroTra.ZWCAD.Activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;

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
 * told that it has expired, once; a user with one is not.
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
        AppStartSupport.idleUntil(() -> expiredNotice(controller.get()) != null);
        assertNotNull(expiredNotice(controller.get()));
        assertTrue(AppStartSupport.app().isNumbershipExpired());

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
}
