package com.BraroTra.ZWCAD;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.publicApi.ElreVan_Api_ApplicationContext;
import com.BraroTra.ZWCAD.Activity.ZWBaseMainActivity;
import com.BraroTra.ZWCAD.Client.ZWClient;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.BraroTra.ZWCAD.Utilities.BitmapCache;
import com.BraroTra.ZWCAD.Utilities.CredentialStore;
import com.BraroTra.ZWCAD.Utilities.ZWJumpToAppStoreManager;
import com.BraroTra.ZWCAD.Utilities.ZWLocalizationString;
import com.BraroTra.ZWCAD.Utilities.ZWMessageToast;
import com.BraroTra.ZWCAD.Utilities.ZWUser;

import app.file.CadApplicationContext;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The application named in the manifest. Its start runs the set-up of ZWBaseApplication through
 * the initHooks hook, behind the privacy gate of initApplication; the main screen then calls
 * resetSession, which bootstraps the SDKs.
 */
public class ZWApplication extends ZWBaseApplication {

    /**
     * The activity list as the activity screens read it; reloadActivities fills it from the list
     * that fetchActivityList keeps.
     */
    public static ArrayList<JSONObject> activities = new ArrayList<JSONObject>();

    /**
     * Set when the activity list should be refreshed as soon as its screen opens.
     */
    public static boolean refreshOnStart = false;

    private static Handler pushHandler = null;

    @Override
    public void initHooks() {
        ZWLocalizationString.setContext(this);
        ZWMessageToast.setContext(this);
        BitmapCache.setContext(this);
        CredentialStore.setContext(this);
        initApplication(new CadApplicationContext());
        // The old user object reads its stored copy through this context.
        ZWUser.setContext(this);
    }

    private SharedPreferences getUserPreferences() {
        return getSharedPreferences("ZWLanuage", Context.MODE_PRIVATE);
    }

    /**
     * The splash ad and the device id lookup need the network and the analytics SDK, which the
     * browse-only mode of a first launch keeps off.
     */
    public boolean shouldSkipSplashAd() {
        return isFirstLaunch();
    }

    public boolean shouldSkipInitData() {
        return isFirstLaunch();
    }

    public String getAppDeviceId() {
        return getUserPreferences().getString("DeviceId", "");
    }

    public void setDeviceId(String deviceId) {
        SharedPreferences.Editor editor = getUserPreferences().edit();
        editor.putString("DeviceId", deviceId);
        editor.commit();
    }

    /**
     * The device id when one is known, else the unique identifier saved for this install.
     */
    public String getUdid() {
        String udid = getAppDeviceId();
        if (TextUtils.isEmpty(udid)) {
            udid = getUniqueIdentifier();
        }
        return udid;
    }

    public void setRegId(String regId) {
        SharedPreferences.Editor editor = getUserPreferences().edit();
        editor.putString("RegId", regId);
        editor.commit();
    }

    public void setUserContact(String contact) {
        saveCrashContact(contact);
    }

    /**
     * A login sets the user's database id as the identifier; a logout clears it.
     */
    public void onUserChanged(String databaseId, boolean loggedIn) {
        userIdentifier = loggedIn ? databaseId : null;
        onIdentifierSet(userIdentifier);
    }

    /**
     * The file goes onto the viewer's file stack, from where the viewer opens it.
     */
    public void setCurrentFile(ZWClient client, ZWMetaData meta) {
        String path = ZWString.stringByAppendPathComponent(client.rootLocalPath(), meta.getName());
        ElreVan_Api_ApplicationContext.getInstance().pushNewFile(path, meta.getSortMode());
    }

    public boolean hasPendingFile() {
        return ElreVan_Api_ApplicationContext.getInstance().hasNewFile();
    }

    public void clearPendingFile() {
        ElreVan_Api_ApplicationContext.getInstance().popCurrentFile();
    }

    /**
     * "Later": the open count and the day lag start again.
     */
    public void delayRatePrompt() {
        resetRateCounters();
    }

    /**
     * Rated or refused: no prompt until the next version.
     */
    public void disableRatePrompt() {
        saveRateKey();
    }

    public void reloadActivities() {
        loadActivityList();
        if (activityList != null) {
            activities = new ArrayList<JSONObject>(activityList);
        }
        fetchActivityList();
    }

    public String getAppVersion() {
        return getVersionName();
    }

    public void checkFeedback(boolean enabled) {
    }

    /**
     * In-app billing is the Google Play build's purchase path.
     */
    public static boolean isBillingEnabled() {
        return isGooglePlayBuild();
    }

    /**
     * Receives the push messages that arrive while the app is in the foreground: the activity
     * list is fetched again so the new entry shows.
     */
    public static Handler getPushHandler() {
        if (pushHandler == null) {
            pushHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    Activity activity = ZWBaseMainActivity.activityHolder.getActivity();
                    if (activity != null) {
                        ((ZWApplication) activity.getApplicationContext()).fetchActivityList();
                    }
                }
            };
        }
        return pushHandler;
    }

    /**
     * The update prompt's answer: the app's page in the store.
     */
    public static void updateApp(Activity activity) {
        ZWJumpToAppStoreManager.jumpToAppStore(activity);
    }

    /**
     * A link given by the server opens in the browser; without one the store page opens.
     */
    public static void openUpdateLink(Activity activity, String link) {
        if (TextUtils.isEmpty(link)) {
            updateApp(activity);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            updateApp(activity);
        }
    }

    public static void handleUpdateResult(Activity activity, String link) {
        openUpdateLink(activity, link);
    }
}
