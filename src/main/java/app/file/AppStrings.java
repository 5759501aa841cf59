/*
 * Serves localized UI strings for the file screens as static getters, each reading a string
 * resource through one shared Context. setContext must run before any getter, because every getter
 * dereferences that Context. Several getters are aliases that only forward to another getter, so
 * two names can return the same resource text.
 */
package app.file;

import android.content.Context;

import com.BraroTra.ZWCAD.R;

public class AppStrings {
    /**
     * Shared by every getter and set only through setContext; while it is null, any getter throws
     * NullPointerException.
     */
    private static Context appContext;

    public static String getInputFolderNameString() {
        return appContext.getString(R.string.InputFolderName);
    }

    public static String getCancelTipString() {
        return appContext.getString(R.string.CancelTip);
    }

    public static String getCopyTipString() {
        return appContext.getString(R.string.CopyTip);
    }

    public static String getCopyingString() {
        return appContext.getString(R.string.Copying);
    }

    public static String getDeleteTipString() {
        return appContext.getString(R.string.DeleteTip);
    }

    public static String getFailTipString() {
        return appContext.getString(R.string.FailTip);
    }

    public static String getMoveTipString() {
        return appContext.getString(R.string.MoveTip);
    }

    public static String getMovingString() {
        return appContext.getString(R.string.Moving);
    }

    public static String getQQString() {
        return appContext.getString(R.string.QQ);
    }

    public static String getRenameString() {
        return appContext.getString(R.string.Rename);
    }

    /**
     * Replaces the context used by all later calls; strings resolve with whatever resources that
     * context carries at call time.
     */
    public static void setContext(Context context) {
        appContext = context;
    }

    public static String getSkipTipString() {
        return appContext.getString(R.string.SkipTip);
    }

    public static String getUploadFileSizeLimitString() {
        return appContext.getString(R.string.UploadFileSizeLimit);
    }

    public static String getWeixinString() {
        return appContext.getString(R.string.Weixin);
    }

    public static String getMoveTitle() {
        return appContext.getString(R.string.Move);
    }

    public static String getCopyTitle() {
        return appContext.getString(R.string.Copy);
    }

    /**
     * Alias of getMovingString; both return the Moving resource, so changing one changes the
     * other.
     */
    public static String getMovingText() {
        return getMovingString();
    }

    public static String getCopyingText() {
        return getCopyingString();
    }

    /**
     * Format with one %d: the number of files moved.
     */
    public static String getMovedCountFormat() {
        // Returns the MoveTip resource unformatted, so the %d placeholder must live in that
        // string; a caller formats it, for example, with String.format(getMovedCountFormat(), 3).
        return getMoveTipString();
    }

    /**
     * Format with one %d: the number of files copied.
     */
    public static String getCopiedCountFormat() {
        return getCopyTipString();
    }

    /**
     * Format with one %d: the number of files skipped.
     */
    public static String getSkippedCountFormat() {
        return getSkipTipString();
    }

    /**
     * Format with one %d: the number of files cancelled.
     */
    public static String getCancelledCountFormat() {
        return getCancelTipString();
    }

    /**
     * Format with one %d: the number of files that failed.
     */
    public static String getFailedCountFormat() {
        return getFailTipString();
    }

    /**
     * Alias returning the UploadFileSizeLimit resource unformatted.
     */
    public static String getSizeLimitMessage() {
        return getUploadFileSizeLimitString();
    }

    /**
     * Title of the QQ download folder.
     */
    public static String getQQFolderTitle() {
        return getQQString();
    }

    /**
     * Title of the WeChat download folder.
     */
    public static String getWeixinFolderTitle() {
        return getWeixinString();
    }

    /**
     * Label for the inner storage location, read from the InnerStorage resource.
     */
    public static String getSdCardText() {
        return appContext.getString(R.string.InnerStorage);
    }
}
