/*
 * Wraps the dialog utility base class with one static method per prompt the file screens show.
 * Each method fills a Bundle of options and passes an integer request code to showNormalDialog or
 * showInputDialog. Most request codes are fixed here, but a few callers supply their own. Options
 * are keyed by string names such as TextStyle, ShowCancelButton, DefaultValue, NeutralStyle,
 * DialogStyle and FeatureName. Two methods post their work through
 * ZWBaseMainActivity.activityHolder so they can be called off the UI thread; the rest build the
 * dialog directly from the passed Activity or Fragment.
 */
package app.file;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.publicApi.ElreVan_Api_DialogUtility;
import com.ElreVan.Api.publicApi.ElreVan_Api_FeatureManager;
import com.BraroTra.ZWCAD.Activity.ZWBaseMainActivity;
import com.BraroTra.ZWCAD.R;

public class DialogHelper extends ElreVan_Api_DialogUtility {

    /**
     * Uses request code 1106, the same code as showDefaultValueDialog; the cancel button is always
     * shown here.
     */
    public static void showTextStyledDialog(final Activity activity, final String message, final int textStyle) {
        Bundle data = new Bundle();
        data.putInt("TextStyle", textStyle);
        data.putBoolean("ShowCancelButton", true);
        ElreVan_Api_DialogUtility.showNormalDialog(activity, activity.getString(R.string.Notice), message, "", "", 1106, data);
    }

    /**
     * Untitled dialog with no cancel button and request code 1118.
     */
    public static void showMessageDialog(final Activity activity, String message) {
        Bundle data = new Bundle();
        data.putBoolean("ShowCancelButton", false);
        ElreVan_Api_DialogUtility.showNormalDialog(activity, "", message, "", "", 1118, data);
    }

    public static void showDefaultValueDialog(String message, boolean showCancelButton, String defaultValue, int textStyle) {
        // Builds the dialog inside a posted task, so it is shown when the holder delivers the
        // task, and the context is read at that moment rather than at call time.
        ZWBaseMainActivity.activityHolder.post(new Runnable() {
            @Override
            public void run() {
                Context context = ZWBaseMainActivity.activityHolder.getContext();
                Bundle data = new Bundle();
                data.putInt("TextStyle", textStyle);
                // A null defaultValue leaves the DefaultValue key absent instead of storing null.
                if (defaultValue != null) {
                    data.putString("DefaultValue", defaultValue);
                }
                data.putBoolean("ShowCancelButton", showCancelButton);
                ElreVan_Api_DialogUtility.showNormalDialog(context, context.getString(R.string.Notice), message, "", "", 1106, data);
            }
        });
    }

    public static void showNeutralDialog(Fragment fragment) {
        Bundle data = new Bundle();
        data.putBoolean("NeutralStyle", true);
        ElreVan_Api_DialogUtility.showNormalDialog(fragment, R.string.LogoffAccountConfirm, 0, 1104, data);
    }

    public static void showWarningDialog(Activity activity, int requestCode) {
        Bundle data = new Bundle();
        ElreVan_Api_DialogUtility.showNormalDialog(activity, R.string.FileExistTip, 0, R.string.Overwrite, R.string.Cancel, requestCode, data);
    }

    public static void showNumberedDialog(Fragment fragment, boolean numbered, int noNum) {
        Bundle data = new Bundle();
        data.putBoolean("NeutralStyle", true);
        data.putInt("DialogStyle", 3);

        // The message is DeleteItems formatted with noNum, e.g. 3 for three items; with numbered
        // false, 0 is passed in place of DeleteLocalTip.
        ElreVan_Api_DialogUtility.showNormalDialog(fragment, String.format(fragment.getString(R.string.DeleteItems), Integer.valueOf(noNum)), (numbered ? R.string.DeleteLocalTip : 0), R.string.Delete, 0, 1112, data);
    }

    public static void showNeutralMessageDialog(Fragment fragment, String value, Bundle data) {
        // Writes NeutralStyle into the caller's own Bundle, so that same Bundle object reaches the
        // dialog with the key added.
        String message = String.format(fragment.getResources().getString(R.string.DirectoryNotice), value);
        data.putBoolean("NeutralStyle", true);
        ElreVan_Api_DialogUtility.showNormalDialog(fragment, "", message, "", "", 1102, data);
    }

    public static void showNamedInputDialog(Fragment fragment, String message, String defaultValue, Bundle data) {
        ElreVan_Api_DialogUtility.showInputDialog(fragment, message, fragment.getString(R.string.InputName), defaultValue, "", "", defaultValue, 1105, data);
    }

    public static void showPathInputDialog(Fragment fragment, String defaultValue) {
        // The hint is the InputNewFolderName text wrapped in angle brackets, e.g. a text Name
        // becomes <Name>.
        ElreVan_Api_DialogUtility.showInputDialog(fragment, fragment.getString(R.string.NewFolder), null, String.format("<%s>", fragment.getString(R.string.InputNewFolderName)), "", "", defaultValue, 1119, null);
    }

    public static void showStyledDialog(Fragment fragment, int layoutId, int styleId, Bundle data) {
        ElreVan_Api_DialogUtility.showNormalDialog(fragment, layoutId, 0, R.string.ImportFile, R.string.Cancel, styleId, data);
    }

    public static void showMessageOnMainThread(String message, final int textStyle) {
        ZWBaseMainActivity.activityHolder.post(new Runnable() {
            @Override
            public void run() {
                Context context = ZWBaseMainActivity.activityHolder.getContext();
                Bundle data = new Bundle();
                data.putInt("TextStyle", textStyle);
                data.putBoolean("ShowCancelButton", false);
                // Request code 0 and no cancel button; the context comes from the holder when the
                // posted task runs.
                ElreVan_Api_DialogUtility.showNormalDialog(context, context.getString(R.string.Notice), message, "", "", 0, data);
            }
        });
    }

    public static void showFeatureProDialog(Activity activity, String featureTag, final Runnable handler) {
        Bundle data = new Bundle();
        data.putString("FeatureName", featureTag);
        Resources res = activity.getResources();
        // Casts the shared feature manager to NewFeatureManager, so any other registered instance
        // type throws ClassCastException here.
        String featureName = ((NewFeatureManager) ElreVan_Api_FeatureManager.shareInstance()).getFeatureTitle(featureTag);
        // Only a null title falls back to the raw tag; the result is then inserted into the
        // PaidFeature format.
        if (featureName == null) {
            featureName = featureTag;
        }

        String title = String.format(res.getString(R.string.PaidFeature), featureName);
        String desc = res.getString(R.string.PaidFeatureDesc);
        String buttonText = res.getString(R.string.LearnMore);
        String callbackText = res.getString(R.string.Cancel);

        ElreVan_Api_DialogUtility.showNormalDialog(activity, title, desc, buttonText, callbackText, 1303, data);
    }

    public static void showFilePathInputDialog(Fragment fragment, String path) {
        // The title reads the Rename text followed by the path, and the editable default is the
        // path with its extension removed.
        ElreVan_Api_DialogUtility.showInputDialog(fragment, null, String.format("%s %s", AppStrings.getRenameString(), path), ZWString.deletePathExtension(path), "", "", path, 1107, (Bundle) null);
    }

    public static void showInfoDialog(Fragment fragment, int state) {
        // The caller chooses the request code through state.
        ElreVan_Api_DialogUtility.showNormalDialog(fragment, 0, R.string.NotInstallApp, R.string.GoTo, R.string.Cancel, state, null);
    }

    public static void showUpgradeDialog(Activity activity) {
        ElreVan_Api_DialogUtility.showNormalDialog(activity, 0, R.string.ViewNewFile, R.string.Open, R.string.Cancel, 1109, null);
    }

    public static void showPromptDialog(Fragment fragment, int message, Bundle data) {
        ElreVan_Api_DialogUtility.showNormalDialog(fragment, message, 0, R.string.Save, R.string.Edit, 1108, data);
    }

    public static void showValueInputDialog(Fragment fragment, String hint, String message, int requestCode) {
        // Passes a fresh empty Bundle, whereas showPathInputDialog and showFilePathInputDialog
        // pass null.
        ElreVan_Api_DialogUtility.showInputDialog(fragment, hint, "", message, "", "", "", requestCode, new Bundle());
    }

    public static void showDeleteConfirmDialog(Fragment fragment, String maintitle) {
        ElreVan_Api_DialogUtility.showNormalDialog(fragment, fragment.getString(R.string.ZWSyncPromptTitle), maintitle, fragment.getString(R.string.Sync), "", 1101, null);
    }
}
