/*
 * Works as a ViewPager whose swipe paging can be switched off with setScrollDisable. While it is
 * off, touches still reach the child pages.
 */
package com.BraroTra.ZWCAD.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class ZWViewPager extends ViewPager {
    private boolean scrollDisabled;

    public ZWViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While disabled, the pager never takes touches from its children. Its own onTouchEvent also
        // ignores touches while disabled.
        if (scrollDisabled) return false;
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scrollDisabled) return false;
        return super.onTouchEvent(event);
    }

    /**
     * The flag is read on every touch event, so it applies from the next event. Switching pages
     * from code with setCurrentItem is not affected.
     */
    public void setScrollDisable(boolean disable) {
        scrollDisabled = disable;
    }
}
