package com.BraroTra.ZWCAD.Utilities;

import android.content.res.Resources;
import android.view.SurfaceHolder;

/**
 * Size of the drawing view, which the overlays above the drawing (inserted images, annotations,
 * float menus) lay themselves out in. The drawing view reports its surface; until it does, the
 * display's size stands in.
 */
public class ScreenMetrics {
    private static ScreenMetrics instance;

    private SurfaceHolder surfaceHolder;
    private int surfaceWidth = 0;
    private int surfaceHeight = 0;

    public static ScreenMetrics getInstance() {
        if (instance == null) {
            instance = new ScreenMetrics();
        }
        return instance;
    }

    public void setSurfaceHolder(SurfaceHolder holder) {
        surfaceHolder = holder;
    }

    public void setSurfaceSize(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    /**
     * The drawing view is gone: its size no longer applies.
     */
    public void release() {
        surfaceHolder = null;
        surfaceWidth = 0;
        surfaceHeight = 0;
    }

    public int getScreenWidth() {
        return surfaceWidth > 0 ? surfaceWidth : Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return surfaceHeight > 0 ? surfaceHeight : Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public int getWidth() {
        return getScreenWidth();
    }

    public int getHeight() {
        return getScreenHeight();
    }

    public int getViewWidth() {
        return getScreenWidth();
    }

    public int getViewHeight() {
        return getScreenHeight();
    }
}
