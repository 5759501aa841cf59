package com.BraroTra.ZWCAD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.ElreVan.Api.publicApi.ElreVan_Api_ApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import privacy.PrivacyAgreement;
import sdk.SdkManager;
import stats.StatsAgent;

/**
 * The privacy gate of the start: nothing that the answer covers runs before it; "browse only"
 * sets the app up in its basic mode with the SDKs held back; "allow" starts them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZWApplication.class)
public class ZWApplicationTest {

    private static void answer(ZWApplication app, boolean browseOnly) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.key_privacyRead), browseOnly).commit();
        app.onPrivacyStateChanged();
    }

    @Test
    public void browseOnlyKeepsTheBasicModeUntilAllowed() throws Exception {
        AppStartSupport.newProcess();
        ZWApplication app = AppStartSupport.app();
        app.initHooks();
        assertFalse(PrivacyAgreement.instance.isAgreed(app));
        assertNull(ElreVan_Api_ApplicationContext.getInstance());
        assertTrue(StatsAgent.instance.isPreInitialized());

        answer(app, true);
        assertNotNull(ElreVan_Api_ApplicationContext.getInstance());
        assertTrue(app.isFirstLaunch());
        assertTrue(app.shouldSkipSplashAd());
        assertEquals(SdkManager.State.INITIALIZED, SdkManager.instance.getState());

        answer(app, false);
        assertFalse(app.isFirstLaunch());
        assertEquals(SdkManager.State.STARTED, SdkManager.instance.getState());
    }
}
