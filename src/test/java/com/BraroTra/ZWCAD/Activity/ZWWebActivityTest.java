/*
 * Checks where the app's web pages load from and what opens them. A page URL built by
 * CadPocketsApiManager starts with the host set in the system property, and ZWWebActivity loads it
 * as given. The sign-in screen's two links start a page carrying the privacy or legal-notices URL
 * in the webUrl extra. A help topic loads its page and, once laid out, matches the menu's height.
 * The host property is set before each test and cleared after it.
 */
package com.BraroTra.ZWCAD.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.BraroTra.ZWCAD.AppStartSupport;
import com.BraroTra.ZWCAD.Fragment.MainScreen;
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
 * vendor's server names, on the host the setting points at; the sign-in screen's privacy and
 * agreement links open the privacy policy and the legal notices; a help topic of the Me tab's help
 * opens its page over the topic menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZWApplication.class)
public class ZWWebActivityTest {

    @Before
    public void noServer() {
        // Points the API host at a loopback address, so the URLs built below can be recognised by
        // it.
        System.setProperty("cadpockets.host", "http://127.0.0.1:9");
    }

    @After
    public void clearHost() {
        System.clearProperty("cadpockets.host");
    }

    @Test
    public void aPageOpensAtItsAddressOnTheSetHost() throws Exception {
        // Gives a fresh process past privacy, so CadPocketsApiManager builds its URLs after the
        // host property has been set.
        AppStartSupport.agreeToPrivacy();
        String url = CadPocketsApiManager.getInstance().getLegalNoticesUrl();
        // The URL starts with the configured host, which shows the property is read when page URLs
        // are built.
        assertTrue(url.startsWith("http://127.0.0.1:9/"));

        // The page is opened directly through its webUrl extra, the same extra that the sign-in
        // links fill.
        Intent intent = new Intent(AppStartSupport.app(), ZWWebActivity.class).putExtra("webUrl", url);
        ZWWebActivity activity = Robolectric.buildActivity(ZWWebActivity.class, intent).setup().get();
        WebView page = activity.findViewById(R.id.web_view);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());

        // Back on the page finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theSignInScreensLinksOpenThePagesTheyName() throws Exception {
        ZWMainActivity main = MainScreen.start();
        main.findViewById(R.id.user).performClick();
        MainScreen.idle();
        main.findViewById(R.id.zw_user_to_login).performClick();
        ZWCPWebActivity screen = Robolectric.buildActivity(ZWCPWebActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        screen.findViewById(R.id.login_privacy_link).performClick();
        // Each link is judged by the webUrl extra of the activity it starts, compared with the URL
        // the manager builds.
        assertEquals(CadPocketsApiManager.getInstance().getPrivacyPolicyUrl(), shadowOf(screen).getNextStartedActivity().getStringExtra("webUrl"));
        screen.findViewById(R.id.login_agreement_link).performClick();
        assertEquals(CadPocketsApiManager.getInstance().getLegalNoticesUrl(), shadowOf(screen).getNextStartedActivity().getStringExtra("webUrl"));
    }

    @Test
    public void aHelpTopicOpensItsPageOverTheMenu() throws Exception {
        ZWMainActivity main = MainScreen.start();
        main.findViewById(R.id.user).performClick();
        MainScreen.idle();
        main.findViewById(R.id.zw_user_help_btn).performClick();
        ZWHelpActivity help = Robolectric.buildActivity(ZWHelpActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        help.findViewById(R.id.operationButton).performClick();
        MainScreen.idle();
        WebView page = help.findViewById(R.id.webView);
        Uri loaded = Uri.parse(shadowOf(page).getLastLoadedUrl());
        // The query string is stripped before the comparison, so only the base address must equal
        // the file-management URL.
        assertEquals(CadPocketsApiManager.getInstance().getFileManagementUrl(), loaded.buildUpon().clearQuery().build().toString());
        View menu = help.findViewById(R.id.helpContainer);
        View topic = help.getFragmentManager().findFragmentByTag("HelpContentFragment").getView();
        // Waits for layout: the topic's view must reach the menu container's height, and that
        // height must be above zero.
        assertTrue(AppStartSupport.idleUntil(() -> menu.getHeight() > 0 && topic.getHeight() == menu.getHeight()));
    }
}
