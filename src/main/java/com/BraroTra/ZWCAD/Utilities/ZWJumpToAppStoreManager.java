/*
 * Builds a market: details link from the calling activity's package name and starts it in a new
 * task, falling back to a toast.
 */
package com.BraroTra.ZWCAD.Utilities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.BraroTra.ZWCAD.R;

import app.error.ToastHelper;

/**
 * Opens the app's page in the device's app store, to rate or update it.
 */
public class ZWJumpToAppStoreManager {

    public static void jumpToAppStore(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Reached when no installed app handles market: links, as on a device without a store.
            ToastHelper.showMessageById(R.string.UnhandledException);
        }
    }
}
