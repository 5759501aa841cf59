/*
 * Base class for these windows. On tablets it sets the window to a design size converted from dp,
 * with the height capped, and before Android O it leaves orientation unspecified. On other devices
 * before Android O it locks the window to portrait. Subclasses change the design size through
 * setDesignSize before calling onCreate.
 */
package com.BraroTra.CPSDK.Activity;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.BraroTra.CPSDK.Utilities.ScreenUtils;

import org.jraf.android.util.activitylifecyclecallbackscompat.app.LifecycleDispatchActivity;

public abstract class ZWScreenMatchingActivity extends LifecycleDispatchActivity {
    private int widthDp = 340;
    private int heightDp = 480;
    /**
     * This is static, so it is computed once, on the first tablet creation, and shared by every
     * subclass afterwards.
     */
    private static int maxHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (ScreenUtils.isTablet()) {
            if (maxHeight == 0) {
                // It is the smaller screen dimension minus 80. For example, an 800x1280 screen
                // gives 720.
                maxHeight = Math.min(ScreenUtils.screenWidth, ScreenUtils.screenHeight) - 80;
            }

            WindowManager.LayoutParams params = this.getWindow().getAttributes();
            params.width = ScreenUtils.dpToPx((float) widthDp);
            // The smaller of the design height and maxHeight is converted to pixels. For example,
            // heightDp 480 with maxHeight 720 uses 480.
            params.height = ScreenUtils.dpToPx((float) Math.min(heightDp, maxHeight));
            this.getWindow().setAttributes(params);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * This only takes effect if it is called before super.onCreate, which reads these fields.
     */
    public void setDesignSize(int width, int height) {
        widthDp = width;
        heightDp = height;
    }

    /**
     * On a tablet it returns the design width converted to pixels, matching the window width set
     * in onCreate; on a phone it returns the full display width.
     */
    protected int getContentWidth() {
        if (ScreenUtils.isTablet()) {
            return ScreenUtils.dpToPx((float) widthDp);
        } else {
            return getWindowManager().getDefaultDisplay().getWidth();
        }
    }

    protected int getContentHeight() {
        if (ScreenUtils.isTablet()) {
            return ScreenUtils.dpToPx((float) heightDp);
        } else {
            return getWindowManager().getDefaultDisplay().getHeight();
        }
    }
}
