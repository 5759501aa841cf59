package com.BraroTra.ZWCAD.Activity;

import android.app.Activity;

import com.ElreVan.Api.Activity.ActivityDispatch;

/**
 * The progress overlay of the screen that shows, through ActivityDispatch: showing it clears its
 * text, a message sets the text. Screens without an overlay ignore both.
 */
public class ProgressHelper {

    public static void showProgress(Activity activity) {
        ActivityDispatch.dispatchReset(activity);
    }

    public static void showProgress(Activity activity, String message) {
        ActivityDispatch.dispatchReset(activity);
        ActivityDispatch.dispatchMessage(activity, message);
    }

    public static void hideProgress(Activity activity) {
        ActivityDispatch.dispatchRefresh(activity);
    }

    public static void show(Activity activity) {
        showProgress(activity);
    }

    public static void hide(Activity activity) {
        hideProgress(activity);
    }
}
