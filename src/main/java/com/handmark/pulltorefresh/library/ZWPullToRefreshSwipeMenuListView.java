package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

import com.baoyz.swipemenulistview.SwipeMenuListView;

/**
 * The file lists' pull-to-refresh list: PullToRefreshBase around a SwipeMenuListView, the way
 * PullToRefreshListView wraps a plain ListView. Layouts name it by its full class name.
 */
public class ZWPullToRefreshSwipeMenuListView extends PullToRefreshBase<SwipeMenuListView> {

    public ZWPullToRefreshSwipeMenuListView(Context context) {
        super(context);
    }

    public ZWPullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected SwipeMenuListView createRefreshableView(Context context, AttributeSet attrs) {
        return new SwipeMenuListView(context, attrs);
    }
}
