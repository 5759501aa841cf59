/*
 * Hands push data to HuaweiMessageService and a tapped notification to HuaweiMessageActivity, then
 * checks the web screen start each leads to. Both carry the page as a Bundle of title, address and
 * id: wrapped in a RemoteMessage for the service, set as intent extras for the activity. A message
 * without data, or without an ActivityID, starts nothing. The web screen is then built from the
 * started intent to check which address it loads.
 */
package com.BraroTra.ZWCAD.Huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.BraroTra.ZWCAD.Activity.ZWCPWebActivity;
import com.BraroTra.ZWCAD.AppStartSupport;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.ZWApplication;
import com.huawei.hms.push.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A pushed message names a page (title, address, id); the app opens it in its web screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZWApplication.class)
public class HuaweiMessageServiceTest {
    private ZWApplication app;

    @Before
    public void start() throws Exception {
        // Set before agreeToPrivacy starts the app, and cleared after each test so the host does
        // not carry over into other test classes.
        System.setProperty("cadpockets.host", "http://127.0.0.1:9");
        app = AppStartSupport.agreeToPrivacy();
    }

    @After
    public void clearHost() {
        System.clearProperty("cadpockets.host");
    }

    /**
     * ActivityID goes in as a String, as in a pushed data message; the service test later reads it
     * as the int 42 from PushBundle.
     */
    private static Bundle message(String id) {
        Bundle data = new Bundle();
        data.putString("ActivityTitle", "Spring offer");
        data.putString("ActivityUrl", "http://127.0.0.1:9/activity/spring");
        data.putString("ActivityID", id);
        return data;
    }

    @Test
    public void aPushedMessageOpensItsPage() {
        // As the push SDK hands a data message to the app's service.
        Robolectric.buildService(HuaweiMessageService.class).create().get().onMessageReceived(new RemoteMessage(message("42")));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ZWCPWebActivity.class.getName(), started.getComponent().getClassName());
        // Both paths start the web screen with IntentTag 10 and the page's fields in the
        // PushBundle extra.
        assertEquals(10, started.getIntExtra("IntentTag", 0));
        assertEquals(42, started.getBundleExtra("PushBundle").getInt("ActivityID"));

        ZWCPWebActivity web = Robolectric.buildActivity(ZWCPWebActivity.class, started).setup().get();
        WebView page = web.findViewById(R.id.webView);
        // The loaded address keeps the page's path and gains a platform=android query parameter.
        Uri loaded = Uri.parse(shadowOf(page).getLastLoadedUrl());
        assertEquals("/activity/spring", loaded.getPath());
        assertEquals("android", loaded.getQueryParameter("platform"));
    }

    @Test
    public void aMessageWithoutDataOpensNothing() {
        // An empty bundle stands for a message with no data fields at all.
        Robolectric.buildService(HuaweiMessageService.class).create().get().onMessageReceived(new RemoteMessage(new Bundle()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aMessageWithoutAnActivityIdOpensNothing() {
        Bundle data = message(null);
        // Removed rather than left null, so the key is absent altogether.
        data.remove("ActivityID");
        Robolectric.buildService(HuaweiMessageService.class).create().get().onMessageReceived(new RemoteMessage(data));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theNotificationScreenHandsTheMessageOn() {
        Bundle extras = message(null);
        // The notification path takes ActivityID as an int, so the String one is replaced.
        extras.remove("ActivityID");
        extras.putInt("ActivityID", 42);
        Intent tapped = new Intent(app, HuaweiMessageActivity.class).putExtras(extras);
        HuaweiMessageActivity screen = Robolectric.buildActivity(HuaweiMessageActivity.class, tapped).setup().get();

        // The screen finishes at once after handing the message on to the web screen.
        assertTrue(screen.isFinishing());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ZWCPWebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(10, started.getIntExtra("IntentTag", 0));
        assertEquals("http://127.0.0.1:9/activity/spring", started.getBundleExtra("PushBundle").getString("ActivityUrl"));
        assertEquals(42, started.getBundleExtra("PushBundle").getInt("ActivityID"));
    }
}
