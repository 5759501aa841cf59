/*
 * Serves as the base activity for dialog-like screens. On tablets onCreate sizes the window to a
 * preferred size in dp, 340 by 480 unless changed, and below Android O lets orientation follow the
 * device. On phones the window keeps its default size, and below Android O it is locked to
 * portrait. The size is applied only in onCreate, so subclasses must call setPreferredSize before
 * super.onCreate. getContentWidth and getContentHeight report the same tablet-or-display size.
 */
package com.BraroTra.ZWCAD.Activity;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.BraroTra.ZWCAD.Utilities.DeviceUtils;

import org.jraf.android.util.activitylifecyclecallbackscompat.app.LifecycleDispatchActivity;

public abstract class ZWScreenMatchingActivity extends LifecycleDispatchActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DeviceUtils.isTablet()) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // The dp values are converted to pixels here, so they must be set by this point.
            params.width = DeviceUtils.dpToPx(widthDp);
            params.height = DeviceUtils.dpToPx(heightDp);
            getWindow().setAttributes(params);
            // Orientation is requested only below API 26; from Android O on, the requested
            // orientation is left as it is.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        else {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public void setPreferredSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    /**
     * Defaults used when a subclass never calls setPreferredSize.
     */
    private int widthDp = 340, heightDp = 480;

    /**
     * Same effect as setPreferredSize.
     */
    public void setDesignSize(int widthDp, int heightDp) {
        setPreferredSize(widthDp, heightDp);
    }

    /**
     * The window's width: the preferred size on a tablet, the display on a phone.
     */
    protected int getContentWidth() {
        if (DeviceUtils.isTablet()) {
            return DeviceUtils.dpToPx(widthDp);
        }
        return getWindowManager().getDefaultDisplay().getWidth();
    }

    /**
     * Follows the same rule as getContentWidth: the preferred height on a tablet, otherwise the
     * display height in pixels.
     */
    protected int getContentHeight() {
        if (DeviceUtils.isTablet()) {
            return DeviceUtils.dpToPx(heightDp);
        }
        return getWindowManager().getDefaultDisplay().getHeight();
    }
}
