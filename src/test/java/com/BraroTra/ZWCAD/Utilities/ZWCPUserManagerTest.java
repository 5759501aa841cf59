package com.BraroTra.ZWCAD.Utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.BraroTra.ZWCAD.AppStartSupport;
import com.BraroTra.ZWCAD.ZWApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The account of the vendor's server: a sign-in needs the server's token and user, and the
 * membership counts only while the server grants it and its term lasts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZWApplication.class)
public class ZWCPUserManagerTest {

    @Before
    public void start() throws Exception {
        // No vendor server on this machine: whatever the account asks for fails.
        System.setProperty("cadpockets.host", "http://127.0.0.1:9");
        AppStartSupport.agreeToPrivacy();
    }

    @After
    public void clearHost() {
        System.clearProperty("cadpockets.host");
    }

    private static JSONObject signIn(boolean premium, long expireSeconds) throws Exception {
        JSONObject info = new JSONObject();
        info.put("access_token", "token-1");
        info.put("refresh_token", "refresh-1");
        info.put("expires_in", 3600);
        info.put("userID", "42");
        info.put("email", "amy@example.cn");
        info.put("isPremium", premium);
        info.put("expireTime", expireSeconds);
        return info;
    }

    @Test
    public void aSignInNeedsTheServersTokenAndUser() throws Exception {
        ZWCPUserManager user = ZWCPUserManager.getInstance();
        JSONObject withoutToken = signIn(false, 0);
        withoutToken.remove("access_token");
        assertFalse(user.login(withoutToken));
        assertFalse(user.isLogined());

        assertTrue(user.login(signIn(false, 0)));
        assertTrue(user.isLogined());
        assertEquals("42", user.getDatebaseId());
        assertEquals("amy@example.cn", user.getDisplayName());

        // The stored account is read back by the next start.
        AppStartSupport.clearStatic(ZWCPUserManager.class, "instance");
        assertEquals("42", ZWCPUserManager.getInstance().getDatebaseId());

        ZWCPUserManager.getInstance().logout();
        assertFalse(ZWCPUserManager.getInstance().isLogined());
    }

    @Test
    public void membershipLastsOnlyWhileItsTermDoes() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        ZWCPUserManager user = ZWCPUserManager.getInstance();

        user.login(signIn(false, now + 3600));
        assertFalse(user.hasPremium());

        user.login(signIn(true, now - 60));
        assertFalse(user.hasPremium());

        user.login(signIn(true, now + 2));
        assertTrue(user.hasPremium());
        Thread.sleep(2500);
        // The server cannot be asked: the term is checked on the device and has ended.
        user.refreshPremiumState(false);
        assertTrue(AppStartSupport.idleUntil(() -> !ZWCPUserManager.getInstance().hasPremium()));
    }
}
