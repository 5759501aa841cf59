package com.BraroTra.ZWCAD.Utilities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;

import com.ElreVan.Api.publicApi.ElreVan_Api_DialogUtility;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;
import com.BraroTra.ZWCAD.Client.ZWClient;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.BraroTra.ZWCAD.ZWBaseApplication;

import app.file.FileUtils2;

import java.util.Locale;

/**
 * Device facts and the set-up every screen of the app repeats: sizes in dp and pixels, network
 * state, language, the per-activity hooks, menu icons, message dialogs and file-list arguments.
 * Sizes follow ElreVan_Api_Utility, which the application context sets up; the bar heights are
 * measured from the last activity that was set up.
 */
public class DeviceUtils {
    /** Screen height in pixels. */
    public static int screenHeight = 0;
    public static int statusBarHeight = 0;
    public static int actionBarHeight = 0;
    /** Status bar and action bar together: where content starts below the bars. */
    public static int topOffset = 0;
    /** 0 for a phone, 1 for a tablet. */
    public static int deviceType = 0;

    public static int dpToPx(float dp) {
        return ElreVan_Api_Utility.dip2px(dp);
    }

    public static int dipToPx(float dp) {
        return dpToPx(dp);
    }

    public static int dipToPixel(float dp) {
        return dpToPx(dp);
    }

    public static int pxToDp(float px) {
        return ElreVan_Api_Utility.px2dip(px);
    }

    public static boolean isPad() {
        return ElreVan_Api_Utility.isPad();
    }

    public static boolean isTablet() {
        return isPad();
    }

    public static int generateViewId() {
        return ElreVan_Api_Utility.generateViewId();
    }

    public static boolean isNetworkAvailable() {
        return ElreVan_Api_Utility.checkNetWorkAvailable();
    }

    public static boolean isNetworkConnected() {
        return isNetworkAvailable();
    }

    public static boolean isOnline() {
        return isNetworkAvailable();
    }

    public static boolean isWifiConnected() {
        return ElreVan_Api_Utility.isWifiConnected();
    }

    /**
     * Simplified Chinese, China.
     */
    public static boolean isChineseLocale() {
        return ElreVan_Api_Utility.isZhCN();
    }

    public static boolean isChineseVersion() {
        return isChineseLocale();
    }

    public static boolean isChinese() {
        return isChineseLocale();
    }

    /**
     * Any Chinese: the server's language code is cn or hk.
     */
    public static boolean isChineseLanguage() {
        return "zh".equalsIgnoreCase(Locale.getDefault().getLanguage());
    }

    /**
     * Users in mainland China get the domestic platforms.
     */
    public static boolean isDomesticRegion() {
        return "CN".equalsIgnoreCase(Locale.getDefault().getCountry());
    }

    /**
     * The language code the vendor server takes ("lan").
     */
    public static String getLanguage() {
        return ElreVan_Api_Utility.mapLanuage();
    }

    /**
     * Chinese users see the Chinese cloud drives first.
     */
    public static boolean usePrimaryClientOrder() {
        return isChineseLocale();
    }

    /**
     * Cloud folders can be listed only online.
     */
    public static boolean canBrowseClients() {
        return isNetworkAvailable();
    }

    /**
     * Measures the screen and bars of the activity and applies the app's density to it.
     */
    public static void setupActivity(Activity activity) {
        ElreVan_Api_Utility.setUserDpi(activity);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        screenHeight = metrics.heightPixels;
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
        TypedArray array = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        actionBarHeight = array.getDimensionPixelSize(0, 0);
        array.recycle();
        topOffset = statusBarHeight + actionBarHeight;
        deviceType = isPad() ? 1 : 0;
    }

    public static void setupWindow(Activity activity) {
        setupActivity(activity);
    }

    public static void onActivityCreate(Activity activity) {
        setupActivity(activity);
    }

    public static void onActivityCreated(Activity activity) {
        setupActivity(activity);
    }

    public static void onActivityPause(Context context) {
        ElreVan_Api_Utility.onPause(context);
    }

    public static void onActivityPaused(Context context) {
        onActivityPause(context);
    }

    public static void pauseActivity(Context context) {
        onActivityPause(context);
    }

    public static void onActivityResume(Context context) {
        ElreVan_Api_Utility.onResume(context);
    }

    public static void onActivityResumed(Context context) {
        onActivityResume(context);
    }

    public static void resumeActivity(Context context) {
        onActivityResume(context);
    }

    /**
     * A disabled item keeps its icon, greyed.
     */
    public static void setMenuItemEnabled(MenuItem item, int iconRes, boolean enabled) {
        if (item == null) {
            return;
        }
        Context context = ZWBaseApplication.getCurrentActivity();
        if (context != null) {
            Drawable icon = context.getResources().getDrawable(iconRes).mutate();
            if (!enabled) {
                icon.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
            }
            item.setIcon(icon);
        }
        item.setEnabled(enabled);
    }

    public static void updateMenuItem(MenuItem item, int iconRes, boolean enabled) {
        setMenuItemEnabled(item, iconRes, enabled);
    }

    public static void shareFile(Activity activity, String filePath) {
        ZWUtility.shareFile(activity, filePath);
    }

    /**
     * A message with one button, over the screen that shows.
     */
    public static void showAlert(int messageRes) {
        Activity activity = ZWBaseApplication.getCurrentActivity();
        if (activity != null) {
            ElreVan_Api_Utility.showMessage(activity, messageRes);
        }
    }

    /**
     * A message whose answer returns to the sender's onActivityResult under requestCode.
     */
    public static void showMessageDialog(int messageRes, Object sender, int requestCode, boolean showCancelButton) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(ElreVan_Api_DialogUtility.sShowCancelButton, showCancelButton);
        ElreVan_Api_DialogUtility.showNormalDialog(sender, "", messageRes, 0, 0, requestCode, bundle);
    }

    /**
     * The update prompt: the link comes back under "Context" with the answer.
     */
    public static void showUpdateDialog(String message, Object sender, int requestCode, boolean showCancelButton, String link) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(ElreVan_Api_DialogUtility.sShowCancelButton, showCancelButton);
        bundle.putString("Context", link);
        ElreVan_Api_DialogUtility.showNormalDialog(sender, null, message, "", "", requestCode, bundle);
    }

    /**
     * The arguments a file list reads: where it lists (MetaType, ClientIndex) and the folder.
     */
    public static void setFileListArguments(Fragment fragment, int metaType, int clientIndex, String path) {
        FileUtils2.setFragmentArgs(fragment, metaType, clientIndex, path);
    }

    public static void putMetaArguments(Fragment fragment, int metaType, int clientIndex, String path) {
        FileUtils2.setFragmentArgs(fragment, metaType, clientIndex, path);
    }

    public static ZWClient clientFromArguments(Fragment fragment) {
        return FileUtils2.getClientForFragment(fragment);
    }

    public static ZWMetaData metaFromArguments(Fragment fragment, ZWClient client) {
        return FileUtils2.getMetaForFragment(fragment, client);
    }
}
