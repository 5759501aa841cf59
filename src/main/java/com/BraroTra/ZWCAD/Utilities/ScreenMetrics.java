package com.BraroTra.ZWCAD.Utilities;

import android.content.res.Resources;


/**
 * Size of the drawing view, which the overlays above the drawing (inserted images, annotations,
 * float menus) lay themselves out in: the display's size.
 */
public class ScreenMetrics {
    private static ScreenMetrics instance;

    public static ScreenMetrics getInstance() {
        if (instance == null) {
            instance = new ScreenMetrics();
        }
        return instance;
    }

    public int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public int getViewWidth() {
        return getScreenWidth();
    }

    public int getViewHeight() {
        return getScreenHeight();
    }
}
