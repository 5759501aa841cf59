// Stand-in for the pull-to-refresh library (no registry serves it): a frame around a list that,
// pulled down while the list is at its top, shows a header and calls the refresh listener.
// The list gets that header as its first row, so the adapter's rows start at position 1.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Lays a pull-down header over a list and calls the refresh listener once the pull goes far
 * enough. This is a FrameLayout, unlike the library's base class, which is a LinearLayout. Only a
 * pull from the top of the list is handled.
 */
public abstract class PullToRefreshBase<T extends ListView> extends FrameLayout {
    /**
     * Only two modes exist here, while the library also has PULL_FROM_END, BOTH and
     * MANUAL_REFRESH_ONLY.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START
    }

    public interface OnRefreshListener<V extends ListView> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final float PULL_RATIO = 2f;

    private final T refreshableView;
    private final FrameLayout headerFrame;
    private final TextView headerLabel;
    private final int refreshHeight;
    private final int touchSlop;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private boolean scrollingWhileRefreshing = true;
    private boolean refreshing;
    private boolean pulling;
    private float downY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshHeight = (int) (56 * context.getResources().getDisplayMetrics().density);
        refreshableView = createRefreshableView(context, attrs);
        refreshableView.setId(android.R.id.list);
        headerLabel = new TextView(context);
        headerLabel.setGravity(Gravity.CENTER);
        headerFrame = new FrameLayout(context);
        headerFrame.addView(headerLabel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        refreshableView.addHeaderView(headerFrame, null, false);
        addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }

    public void setScrollingWhileRefreshingEnabled(boolean enabled) {
        scrollingWhileRefreshing = enabled;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Shows the refreshing header and calls the listener, as a completed pull does.
     */
    public void setRefreshing() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        setHeaderHeight(refreshHeight);
        // The header shows a fixed symbol here, where the library shows its text labels and a
        // progress indicator.
        headerLabel.setText("…");
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }

    public void onRefreshComplete() {
        refreshing = false;
        pulling = false;
        // The header collapses at once here, where the library scrolls it back smoothly.
        setHeaderHeight(0);
    }

    /** Same as onRefreshComplete. */
    public void w() {
        onRefreshComplete();
    }

    /**
     * The empty view is shown in this frame, over the list, while the list has no rows.
     */
    public void setEmptyView(View emptyView) {
        if (emptyView.getParent() != this) {
            if (emptyView.getParent() instanceof ViewGroup) {
                ((ViewGroup) emptyView.getParent()).removeView(emptyView);
            }
            addView(emptyView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        refreshableView.setEmptyView(emptyView);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = headerLabel.getLayoutParams();
        params.height = height;
        headerLabel.setLayoutParams(params);
    }

    private boolean isReadyForPull() {
        if (mode != Mode.PULL_FROM_START || refreshing || refreshableView.getFirstVisiblePosition() > 0) {
            return false;
        }
        View first = refreshableView.getChildAt(0);
        return first == null || first.getTop() >= refreshableView.getPaddingTop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (refreshing && !scrollingWhileRefreshing) {
                    return true;
                }
                if (ev.getY() - downY > touchSlop && isReadyForPull()) {
                    pulling = true;
                    downY = ev.getY();
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pulling) {
            // Swallows the gesture while a refresh runs and scrolling is not allowed.
            return refreshing && !scrollingWhileRefreshing;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int height = (int) Math.max(0, (ev.getY() - downY) / PULL_RATIO);
                setHeaderHeight(height);
                headerLabel.setText(height >= refreshHeight ? "↑" : "↓");
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                if (headerLabel.getLayoutParams().height >= refreshHeight) {
                    setRefreshing();
                } else {
                    setHeaderHeight(0);
                }
                return true;
        }
        return true;
    }
}
