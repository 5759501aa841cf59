/*
 * Tests what XiaoMiMessageReceiver does when a pushed notification is clicked. The tapNotification
 * helper builds a MiPushMessage whose extras hold a title, an address and an optional ActivityID.
 * It calls onNotificationMessageClicked directly, with the application as context. The tests then
 * read the activity the application was asked to start: a ZWCPWebActivity with tag 10 whose
 * PushBundle carries the three values, a single page fragment after the screen is recreated, and
 * no start at all when the ID is missing.
 */
package com.BraroTra.ZWCAD.Utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.BraroTra.ZWCAD.Activity.ZWCPWebActivity;
import com.BraroTra.ZWCAD.AppStartSupport;
import com.BraroTra.ZWCAD.ZWApplication;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/**
 * A tap on a pushed notification opens the page that the message names in the app's web screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZWApplication.class)
public class XiaoMiMessageReceiverTest {

    @Test
    public void aTappedNotificationOpensItsPage() throws Exception {
        // agreeToPrivacy returns the application, which serves as the receiver's context and as
        // the place where started activities are recorded.
        ZWApplication app = AppStartSupport.agreeToPrivacy();

        tapNotification(app, "42");

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ZWCPWebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(10, started.getIntExtra("IntentTag", 0));
        Bundle page = started.getBundleExtra("PushBundle");
        assertEquals("Spring offer", page.getString("ActivityTitle"));
        assertEquals("http://127.0.0.1:9/activity/spring", page.getString("ActivityUrl"));
        // The ID arrives as the string "42" and reaches the bundle as the int 42, so the receiver
        // converts it.
        assertEquals(42, page.getInt("ActivityID"));
    }

    @Test
    public void aPushedPageStaysOnePageWhenTheDeviceTurns() throws Exception {
        ZWApplication app = AppStartSupport.agreeToPrivacy();
        tapNotification(app, "42");
        // Building the screen from the started intent gives it the same extras that the tapped
        // notification produced.
        ActivityController<ZWCPWebActivity> screen = Robolectric.buildActivity(ZWCPWebActivity.class, shadowOf(app).getNextStartedActivity()).setup();

        // recreate destroys and rebuilds the activity, and the fragment manager restores its
        // fragments; a screen that added its page again on every creation would count two here.
        screen.recreate();
        int pages = 0;
        for (Fragment fragment : screen.get().getFragmentManager().getFragments()) {
            if ("CPWebFragment".equals(fragment.getTag())) {
                pages++;
            }
        }
        assertEquals(1, pages);
    }

    @Test
    public void aTappedNotificationWithoutAnActivityOpensNothing() throws Exception {
        ZWApplication app = AppStartSupport.agreeToPrivacy();

        tapNotification(app, null);

        // Without an ActivityID, the receiver asks for no activity to start.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Hands a tap on a pushed "Spring offer" page, with this ActivityID unless null, to the
     * receiver as the push SDK does.
     */
    private static void tapNotification(ZWApplication app, String activityId) {
        Map<String, String> extra = new HashMap<String, String>();
        extra.put("ActivityTitle", "Spring offer");
        extra.put("ActivityUrl", "http://127.0.0.1:9/activity/spring");
        if (activityId != null) {
            extra.put("ActivityID", activityId);
        }
        MiPushMessage message = new MiPushMessage();
        message.setExtra(extra);
        // Calling the click handler directly skips the push SDK's broadcast delivery; each tap
        // uses a new receiver.
        new XiaoMiMessageReceiver().onNotificationMessageClicked(app, message);
    }
}
