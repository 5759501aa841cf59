package app.file;

import android.content.Context;

import com.BraroTra.ZWCAD.R;

/**
 * Static accessors for resource strings. Every getter dereferences appContext, so setContext must
 * run before the first call or the getter throws a NullPointerException.
 */
public class AppStrings {
    private static Context appContext;

    public static String getString2131558736() {
        return appContext.getString(R.string.InputFolderName);
    }

    public static String getString2131558485() {
        return appContext.getString(R.string.CancelTip);
    }

    public static String getString2131558538() {
        return appContext.getString(R.string.CopyTip);
    }

    public static String getString2131558539() {
        return appContext.getString(R.string.Copying);
    }

    public static String getString2131558579() {
        return appContext.getString(R.string.DeleteTip);
    }

    public static String getString2131558665() {
        return appContext.getString(R.string.FailTip);
    }

    public static String getString2131558825() {
        return appContext.getString(R.string.MoveTip);
    }

    public static String getString2131558827() {
        return appContext.getString(R.string.Moving);
    }

    public static String getString2131558953() {
        return appContext.getString(R.string.QQ);
    }

    public static String getString2131558991() {
        return appContext.getString(R.string.Rename);
    }

    /**
     * Stores the given context for all getters. A later call replaces it for every getter.
     */
    public static void setContext(Context context) {
        appContext = context;
    }

    public static String getString2131559077() {
        return appContext.getString(R.string.SkipTip);
    }

    public static String getString2131559181() {
        return appContext.getString(R.string.UploadFileSizeLimit);
    }

    public static String getString2131559217() {
        return appContext.getString(R.string.Weixin);
    }

    public static String getMoveTitle() {
        return appContext.getString(R.string.Move);
    }

    public static String getCopyTitle() {
        return appContext.getString(R.string.Copy);
    }

    public static String getMovingText() {
        return getString2131558827();
    }

    public static String getCopyingText() {
        return getString2131558539();
    }

    /**
     * Format with one %d: the number of files moved.
     */
    public static String getMovedCountFormat() {
        return getString2131558825();
    }

    /**
     * Format with one %d: the number of files copied.
     */
    public static String getCopiedCountFormat() {
        return getString2131558538();
    }

    /**
     * Format with one %d: the number of files skipped.
     */
    public static String getSkippedCountFormat() {
        return getString2131559077();
    }

    /**
     * Format with one %d: the number of files cancelled.
     */
    public static String getCancelledCountFormat() {
        return getString2131558485();
    }

    /**
     * Format with one %d: the number of files that failed.
     */
    public static String getFailedCountFormat() {
        return getString2131558665();
    }

    public static String getSizeLimitMessage() {
        return getString2131559181();
    }

    /**
     * Title of the QQ download folder.
     */
    public static String getCommonText9() {
        return getString2131558953();
    }

    /**
     * Title of the WeChat download folder.
     */
    public static String getCommonText13() {
        return getString2131559217();
    }

    public static String getSdCardText() {
        return appContext.getString(R.string.InnerStorage);
    }
}
