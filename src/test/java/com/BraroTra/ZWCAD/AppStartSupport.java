package com.BraroTra.ZWCAD;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.ElreVan.Api.Activity.ZWDwgViewerActivity;
import com.ElreVan.Api.Jni.ShadowZWDwgJni;
import com.ElreVan.Api.publicApi.ElreVan_Api_ApplicationContext;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_PaletteManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_User;
import com.BraroTra.ZWCAD.Activity.ZWBaseMainActivity;
import com.BraroTra.ZWCAD.Activity.ZWPrivacyActivity;
import com.BraroTra.ZWCAD.Activity.ZWSplashActivity;
import com.BraroTra.ZWCAD.Client.ClientManager;
import com.BraroTra.ZWCAD.Utilities.CadPocketsApiManager;
import com.BraroTra.ZWCAD.Utilities.ZWCPUserManager;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Base64;
import java.util.concurrent.Callable;

import app.file.NewFeatureManager;
import app.lifecycle2.TrackerManager;
import app.recent.RecentDatabase;

/**
 * Starts the application the way a user's first start does: the privacy dialog is answered with
 * "allow", then the app runs the set-up it held back. The process-wide singletons of an earlier
 * test are dropped first, as a new process would have none.
 */
public final class AppStartSupport {
    private AppStartSupport() {
    }

    public static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * The certificate the installed app is signed with (a test certificate): every installed app
     * has one, and the engine's set-up reads it.
     */
    private static final String SIGNING_CERTIFICATE = "MIIBPjCB5qADAgECAgkAwjT8s6TNhXYwCgYIKoZIzj0EAwIwEzERMA8GA1UEAxMIVGVzdCBhcHAwIBcNMjYxMjE1MjAyMTI1WhgPMjEyNjExMjEyMDIxMjVaMBMxETAPBgNVBAMTCFRlc3QgYXBwMFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEjfrfUgTRRDpAwyVZ0OkIcWHl+1waCQLrDvBJfz56PmxXbzUVTslx4cqpFAAoUcXKFaAM5i8tG+xsIZkJD+vvq6MhMB8wHQYDVR0OBBYEFMzlZ+7/jCmtX7Tq7Xki3BuqyuyFMAoGCCqGSM49BAMCA0cAMEQCIDh9+m1gziibdG1YEDwyfauS2/yAjXxWJhBZe/e5L5R5AiB9PcuVgtKnj6VBCZB3SI3NDkB9wo9coqsq4GwHHi+4Tw==";

    public static void newProcess() throws Exception {
        ZWApplication app = app();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[]{new Signature(Base64.getDecoder().decode(SIGNING_CERTIFICATE))};
        // No screen of an earlier test is open in the new process.
        ShadowZWDwgJni.reset();
        // the device has its shared storage, as a phone always has
        ShadowEnvironment.addExternalDir("emulated/0");
        ZWBaseApplication.activityRefs.clear();
        ZWBaseApplication.currentActivity = new WeakReference<Activity>(null);
        ZWBaseMainActivity.activityHolder.setActivity(null);
        // nor a drawing open in the viewer
        ZWDwgViewerActivity.currentFilePath = null;
        ZWDwgViewerActivity.activityHolder.setActivity(null);
        ElreVan_Api_ApplicationContext.setInstance(null);
        clearStatic(ElreVan_Api_FileManager.class, "sInstance");
        clearStatic(ElreVan_Api_PaletteManager.class, "sInstance");
        clearStatic(ElreVan_Api_User.class, "sInstance");
        clearStatic(ClientManager.class, "instance");
        clearStatic(ZWCPUserManager.class, "instance");
        clearStatic(TrackerManager.class, "instance");
        clearStatic(NewFeatureManager.class, "instance");
        clearStatic(RecentDatabase.class, "instance");
        clearStatic(CadPocketsApiManager.class, "apiList");
    }

    public static ZWApplication app() {
        return (ZWApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * A first start from the launcher: the splash asks the privacy question, the user answers it
     * with the dialog's "allow" button, and the splash hands on to the next screen.
     */
    public static ZWApplication agreeToPrivacy() throws Exception {
        newProcess();
        ActivityController<ZWSplashActivity> splash = Robolectric.buildActivity(ZWSplashActivity.class).setup();
        Intent asked = shadowOf(splash.get()).getNextStartedActivityForResult().intent;
        ActivityController<ZWPrivacyActivity> privacy = Robolectric.buildActivity(ZWPrivacyActivity.class, asked).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        shadowOf(splash.get()).receiveResult(asked, shadowOf(privacy.get()).getResultCode(), shadowOf(privacy.get()).getResultIntent());
        privacy.pause().stop().destroy();
        idleUntil(() -> splash.get().isFinishing());
        splash.pause().stop().destroy();
        shadowOf(app()).clearNextStartedActivities();
        return app();
    }

    /**
     * Signs in a member of the vendor's server by the test's own call, paid or unpaid, for an hour
     * (the server's stand-in never grants a membership).
     */
    public static void signInMember(boolean premium) throws Exception {
        signInMember(premium, System.currentTimeMillis() / 1000 + 3600);
    }

    /** The same, the membership's term ending at expireSeconds (seconds since 1970). */
    public static void signInMember(boolean premium, long expireSeconds) throws Exception {
        JSONObject member = new JSONObject();
        member.put("access_token", "token-1");
        member.put("expires_in", 3600);
        member.put("userID", "42");
        member.put("isPremium", premium);
        member.put("expireTime", expireSeconds);
        if (!ZWCPUserManager.getInstance().login(member)) {
            throw new AssertionError("not signed in");
        }
    }

    /**
     * Runs the main looper, where answers of the network threads arrive and delayed steps come
     * due, its clock going on by 100 ms a turn, until the condition holds or ten seconds pass.
     */
    public static boolean idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * Lets the main looper run for half a second of real time, for what is expected not to come.
     */
    public static void settle() throws Exception {
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
