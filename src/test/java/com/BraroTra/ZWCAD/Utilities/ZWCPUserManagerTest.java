package com.BraroTra.ZWCAD.Utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.BraroTra.ZWCAD.Activity.ZWCPWebActivity;
import com.BraroTra.ZWCAD.Activity.ZWMainActivity;
import com.BraroTra.ZWCAD.AppStartSupport;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.VendorServer;
import com.BraroTra.ZWCAD.ZWApplication;
import com.ElreVan.Api.publicApi.ElreVan_Api_DialogUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The account, with the vendor's server on loopback: a sign-in from the Me tab on the server's
 * page, which wants a name and a password; the Me tab then shows the account on the unpaid plan,
 * and a code to redeem is refused. A membership counts only while its term lasts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZWApplication.class)
public class ZWCPUserManagerTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private VendorServer server;

    @Before
    public void startServer() throws Exception {
        server = VendorServer.start(temp.getRoot());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aSignInFromTheMeTabWantsBothFieldsAndShowsTheUnpaidPlan() throws Exception {
        ActivityController<ZWMainActivity> controller = VendorServer.startMainScreen();
        ZWMainActivity main = controller.get();
        main.findViewById(R.id.user).performClick();
        AppStartSupport.settle();
        // the plan's card holds the button the user taps
        assertTrue(main.findViewById(R.id.zw_mycloud_area).isShown() && main.findViewById(R.id.zw_mycloud_area).getHeight() > 0);
        main.findViewById(R.id.zw_user_to_login).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        controller.pause().stop();
        ZWCPWebActivity screen = Robolectric.buildActivity(ZWCPWebActivity.class, next).setup().get();
        // without the WeChat or QQ app the server's sign-in page shows, no WeChat button
        assertFalse(screen.findViewById(R.id.layout_login_wechat).isShown());
        screen.findViewById(R.id.layout_login_cpsso).performClick();
        AppStartSupport.settle();
        WebView page = screen.findViewById(R.id.webView);

        VendorServer.submit(page, "name", "amy@example.cn", "password", "");
        AppStartSupport.settle();
        ShadowActivity.IntentForResult message = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("Enter a name and a password.", message.intent.getStringExtra(ElreVan_Api_DialogUtility.sMessageText));
        assertFalse(ZWCPUserManager.getInstance().isLogined());

        VendorServer.submit(page, "name", "amy@example.cn", "password", "secret");
        assertTrue(AppStartSupport.idleUntil(() -> screen.isFinishing()));
        assertTrue(ZWCPUserManager.getInstance().isLogined());
        controller.restart().start().resume();
        AppStartSupport.settle();
        assertEquals("amy@example.cn", ((TextView) main.findViewById(R.id.mainNameText)).getText().toString());
        assertEquals(main.getString(R.string.zw_basic_plan), ((TextView) main.findViewById(R.id.zw_user_plan)).getText().toString());

        // the redeem-code dialog of the Me tab, its clear button hidden while the field is empty
        main.findViewById(R.id.zw_user_sync_btn).performClick();
        AppStartSupport.settle();
        Dialog redeem = ShadowDialog.getLatestDialog();
        assertTrue(redeem.isShowing());
        assertTrue(redeem.findViewById(R.id.inputField).isShown());
        assertFalse(redeem.findViewById(R.id.clear).isShown());
        ((EditText) redeem.findViewById(R.id.inputField)).setText("FREE-YEAR");
        redeem.findViewById(R.id.okBtn).performClick();
        assertTrue(AppStartSupport.idleUntil(() -> main.getString(R.string.FCodeNotFound).equals(ShadowToast.getTextOfLatestToast())));
        AppStartSupport.settle();
        assertFalse(ZWCPUserManager.getInstance().hasPremium());
        assertEquals(main.getString(R.string.zw_basic_plan), ((TextView) main.findViewById(R.id.zw_user_plan)).getText().toString());
    }

    @Test
    public void membershipLastsOnlyWhileItsTermDoes() throws Exception {
        AppStartSupport.agreeToPrivacy();
        server.stop();
        long now = System.currentTimeMillis() / 1000;
        ZWCPUserManager user = ZWCPUserManager.getInstance();

        AppStartSupport.signInMember(false, now + 3600);
        assertFalse(user.hasPremium());

        AppStartSupport.signInMember(true, now - 60);
        assertFalse(user.hasPremium());

        AppStartSupport.signInMember(true, now + 2);
        assertTrue(user.hasPremium());
        Thread.sleep(2500);
        // The server cannot be asked: the term is checked on the device and has ended.
        user.refreshPremiumState(false);
        assertTrue(AppStartSupport.idleUntil(() -> !ZWCPUserManager.getInstance().hasPremium()));
    }
}
