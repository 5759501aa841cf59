package com.BraroTra.ZWCAD.Utilities;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import app.error.ToastHelper;

/**
 * DeviceUtils under the name the team and note screens use, with the few helpers only they call.
 */
public class ScreenUtils extends DeviceUtils {
    /** Pixels per dp of the display. */
    public static float density = Resources.getSystem().getDisplayMetrics().density;

    public static void showToast(int messageId) {
        ToastHelper.showMessageById(messageId);
    }

    /**
     * A question whose answer returns to the sender's onActivityResult under requestCode.
     */
    public static void showConfirmDialog(int messageId, Object sender, int requestCode, boolean showCancelButton) {
        showMessageDialog(messageId, sender, requestCode, showCancelButton);
    }

    /**
     * Whether the introduction of a function has been shown on this device.
     */
    public static boolean hasVisited(Activity activity, int function) {
        return activity.getSharedPreferences("CP_IntroductionFunction", Context.MODE_PRIVATE)
                .getBoolean("CP_Function" + function, false);
    }

    public static void setVisited(Activity activity, int function) {
        activity.getSharedPreferences("CP_IntroductionFunction", Context.MODE_PRIVATE).edit()
                .putBoolean("CP_Function" + function, true).commit();
    }
}
