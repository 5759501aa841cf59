package com.BraroTra.ZWCAD.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.BraroTra.ZWCAD.AppStartSupport;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.CadPocketsApiManager;
import com.BraroTra.ZWCAD.ZWApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The app's web pages (help, privacy, legal notices) open in ZWWebActivity at the address the
 * vendor's server names, on the host the setting points at.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZWApplication.class)
public class ZWWebActivityTest {

    @Before
    public void start() throws Exception {
        System.setProperty("cadpockets.host", "http://127.0.0.1:9");
        AppStartSupport.agreeToPrivacy();
    }

    @After
    public void clearHost() {
        System.clearProperty("cadpockets.host");
    }

    @Test
    public void aPageOpensAtItsAddressOnTheSetHost() {
        String url = CadPocketsApiManager.getInstance().getLegalNoticesUrl();
        assertTrue(url.startsWith("http://127.0.0.1:9/"));

        Intent intent = new Intent(AppStartSupport.app(), ZWWebActivity.class).putExtra("webUrl", url);
        ZWWebActivity activity = Robolectric.buildActivity(ZWWebActivity.class, intent).setup().get();
        WebView page = activity.findViewById(R.id.web_view);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
