/*
 * A ListView with an empty header, 100 dp tall, that stretches as the user drags down while the
 * header is on screen and animates back to its base height when the touch ends. onTouchEvent
 * records the start point on ACTION_DOWN, grows the header on ACTION_MOVE and calls
 * animateHeaderCollapse on release. Every touch event is then passed on to ListView.
 */
package com.BraroTra.ZWCAD.Fragment.Drawing;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;

/**
 *
 * @描述 自定义 ListView
 */
public class ZWPullListView extends ListView {
    // 顶部布局文件
    private RelativeLayout headerLayout;
    private AbsListView.LayoutParams headerParams;
    /**
     * Cap on the extra header height, compared directly with the touch delta in pixels.
     */
    private int maxPullHeight = 200;    // 允许滑动最大的距离
    private int headerHeight;
    /**
     * startY and pullOffset use -1 to mean that no drag start or offset has been recorded.
     */
    private int startY = -1;
    private int pullOffset = -1;

    public ZWPullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initHeader(context);
    }

    public ZWPullListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initHeader(context);
    }

    private void initHeader(Context context) {
        // 初始化顶部布局文件
        headerLayout = new RelativeLayout(context);
        AbsListView.LayoutParams headerParam = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, ElreVan_Api_Utility.dip2px(100));
        headerLayout.setLayoutParams(headerParam);
        headerLayout.measure(0, 0);
        // Records the 100 dp height as the base height that the header returns to.
        this.headerHeight = headerParam.height;
        this.addHeaderView(headerLayout);
    }

    private boolean isHeaderVisible() {
        int[] screenPos = new int[2];
        headerLayout.getLocationOnScreen(screenPos);
        // Uses screen coordinates; the header counts as visible only when its top edge lies below
        // the screen top, and at exactly 0 it counts as hidden.
        if (screenPos[1] > 0) {
            return true;
        }
        return false;
    }

    // 在 onTouchEvent 中调用
    private void animateHeaderCollapse() {
        // Animates from the stretched height back to the base: with base 300 and offset 150 it
        // runs from 450 to 300 over 200 ms. pullOffset is reset before the animation starts.
        int fromHeight = headerHeight + pullOffset;
        pullOffset = -1;
        ValueAnimator valueAnimator = ValueAnimator.ofInt(fromHeight, headerHeight);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                // headerParams is set on ACTION_DOWN or on the first growing move; until then the
                // updates are skipped.
                if (headerParams != null) {
                    headerParams.height = value;
                    headerLayout.setLayoutParams(headerParams);
                }
            }
        });
        valueAnimator.setDuration(200);
        valueAnimator.start();
    }

    public View getView() {
        return this.headerLayout;
    }

    // 当触摸事件在第一个item上，手指往下滑时偏移或者回归时都要调用此方法实现
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int y;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (isHeaderVisible()) {
                    headerParams = (AbsListView.LayoutParams) headerLayout.getLayoutParams();
                    startY = (int) event.getY();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (!isHeaderVisible()) {
                    break;
                }

                // A drag that began while the header was hidden takes its start point from the
                // first move in which the header shows.
                if (startY == -1) {
                    startY = (int) event.getY();
                }

                y = (int) event.getY() - startY;

                // A 260 px drag is clamped to 200; upward or zero deltas leave the height
                // unchanged.
                if (y >= maxPullHeight) {
                    y = maxPullHeight;
                }

                if (y > 0) {
                    pullOffset = y;

                    if (headerParams == null) {
                        headerParams = (AbsListView.LayoutParams) headerLayout.getLayoutParams();
                    }

                    headerParams.height = headerHeight + pullOffset;
                    headerLayout.setLayoutParams(headerParams);
                }

                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                startY = -1;
                // pullOffset becomes positive only after a downward move, and the collapse is
                // skipped if the header has scrolled off screen.
                if (pullOffset > 0 && isHeaderVisible()) {
                    animateHeaderCollapse();
                }
            }
        }
        return super.onTouchEvent(event);
    }
}
