/*
 * Shows promotional popup windows and copies a stored URL to the clipboard with a tracking record.
 * Static flags set elsewhere control the popups. loginPending and cloudPending are one-shot and
 * are cleared when their window is scheduled. isDrainageAllowed requires drainageEnabled, a zh-CN
 * locale and a "LastLoc" preference that is true. Windows are built on the main looper after a
 * short delay. refreshDrainage rebuilds a showing window on a new activity with the same type.
 * init must run before copyUrlToClipboard or isDrainageAllowed, since both use the static context.
 */
package com.BraroTra.ZWCAD.Utilities;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;
import com.BraroTra.ZWCAD.R;

import popup.DrainageWindow;
import tracking.TrackingReporter;
import app.error.ToastHelper;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class ZWDrainageManager {
    public static boolean cloudPending;
    public static boolean loginPending;
    public static boolean drainageEnabled;
    public static boolean cloudDrainageEnabled;
    public static String copyUrl;

    public enum DrainageType {
        DrainageTypeLogin,
        DrainageTypeCloud,
        DrainageTypeMine,
        DrainageTypeShare,
    }

    private static ZWDrainageManager instance = null;
    private static Context context = null;

    private WeakReference<Activity> activityRef = null;
    private DrainageWindow drainageWindow = null;

    public static void copyUrlToClipboard(DrainageType drainageType) {
        // Uses the static context, so init must have run first.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label", ZWDrainageManager.copyUrl);
        clipboard.setPrimaryClip(clip);
        ToastHelper.showMessageById(R.string.ZWLocalString_TwoIdNum);

        // DrainageTypeLogin and any unlisted type report the "login" scene.
        String scene = "login";
        switch (drainageType) {
            case DrainageTypeCloud:
                scene = "cloud";
                break;
            case DrainageTypeShare:
                scene = "share";
                break;
            case DrainageTypeMine:
                scene = "mine";
                break;
            default:
                scene = "login";
                break;
        }

        // upload statistics
        JSONObject data = new JSONObject();
        try {
            data.put("scene", scene);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TrackingReporter.getInstance().addRecord("copyZwcadUrl", data, false);
        TrackingReporter.getInstance().upload();
    }

    public static void init(Context c) {
        context = c;
    }

    /**
     * Synchronized so that concurrent first calls create a single instance.
     */
    public static synchronized ZWDrainageManager getInstance() {
        if (instance == null) {
            instance = new ZWDrainageManager();
        }

        return instance;
    }

    public void showCloudDrainage(final Activity activity) {
        if (cloudPending && isDrainageAllowed()) {
            // The flag is cleared before the delay, so repeated calls within the 250 ms schedule
            // only one window.
            cloudPending = false;
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    // Runs on the main thread. The captured activity is not checked here for being
                    // destroyed.
                    drainageWindow = new DrainageWindow(activity, DrainageType.DrainageTypeCloud);
                    drainageWindow.showWindow();
                }
            }, 250);
        }
    }

    public boolean isDrainageAllowed() {
        if (ZWDrainageManager.drainageEnabled) {
            if (ElreVan_Api_Utility.isZhCN()) {

                SharedPreferences languagePrefs = context.getSharedPreferences("ZWLanuage", Context.MODE_PRIVATE);
                // Defaults to true when the preferences or the "LastLoc" key are missing.
                boolean lastPerfs = true;
                if (languagePrefs != null) {
                    lastPerfs = languagePrefs.getBoolean("LastLoc", true);
                }
                if (lastPerfs) {
                    return true;
                }
            }
        }

        return false;
    }

    public void showLoginDrainage(final Activity activity) {
        // Unlike the cloud variant, this one also skips a null or destroyed activity, and it waits
        // 500 ms.
        if (activity != null && !activity.isDestroyed() && loginPending && isDrainageAllowed()) {
            loginPending = false;
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    drainageWindow = new DrainageWindow(activity, DrainageType.DrainageTypeLogin);
                    drainageWindow.showWindow();
                }
            }, 500);
        }
    }

    public void clearDrainageWindow() {
        drainageWindow = null;
    }

    /**
     * Returns null if no activity was set or the referenced one was garbage-collected.
     */
    public Activity getActivity() {
        if (activityRef == null) {
            return null;
        }
        return activityRef.get();
    }

    public void refreshDrainage(Activity activity) {
        // Acts only on a window that is currently showing. The type is read from the old window
        // after it is dismissed.
        if (drainageWindow != null && drainageWindow.isShowing()) {
            drainageWindow.dismiss();
            DrainageType type = drainageWindow.getDrainageType();
            drainageWindow = new DrainageWindow(activity, type);
            drainageWindow.showWindow();
        }
    }

    public void setActivity(final Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
    }

}
