// Stand-in for the swipe-menu list library (no registry serves it): a ListView whose rows slide left
// to show menu buttons. Every row arrives wrapped in an e (a swipe.SwipeItemView) holding the
// adapter's view; the buttons come from the menu creator.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import swipe.SwipeItemView;
import swipemenu.SwipeActionMenu;
import swipemenu.SwipeActionMenuCreator;

public class SwipeMenuListView extends ListView {
    /** Menu button tap: position, the row's menu, the button (id = index). Returns true to keep the menu open. */
    public interface a {
        boolean a(int position, com.baoyz.swipemenulistview.a menu, View view);
    }

    /** Swipe start and end. */
    public interface b {
        void a(int position);

        void b(int position);
    }

    /** Menu button tap: position, the row's menu, the button (id = index). Returns true to keep the menu open. */
    public interface b_2 {
        boolean a(int position, SwipeActionMenu menu, View view);
    }

    /** Swipe start (b) and end (c); a() tells whether the listener holds a row as swiped open. */
    public interface c_2 {
        void b(int position);

        void c(int position);

        boolean a();
    }

    private static final int STATE_NONE = 0;
    private static final int STATE_SWIPE = 1;
    private static final int STATE_BLOCKED = 2;

    private SwipeActionMenuCreator menuCreator;
    private b_2 menuItemClickListener;
    private c_2 swipeListener;
    private final int touchSlop;
    private int touchState = STATE_NONE;
    private float downX;
    private float downY;
    private float startOffset;
    private boolean startPending;
    private boolean swipeStartedOpen;
    private int touchPosition = -1;
    private SwipeItemView touchView;
    private SwipeItemView openView;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeActionMenuCreator creator) {
        menuCreator = creator;
    }

    public void setMenuCreator(final c creator) {
        setMenuCreator(new SwipeActionMenuCreator() {
            @Override
            public void create(SwipeActionMenu menu) {
                creator.a((com.baoyz.swipemenulistview.a) menu);
            }

            @Override
            public int getMenuItemVisibility(swipemenu.SwipeItemView row, int position, View view) {
                return creator.a((e) row, position, view);
            }
        });
    }

    public void setOnMenuItemClickListener(b_2 listener) {
        menuItemClickListener = listener;
    }

    public void setOnMenuItemClickListener(final a listener) {
        setOnMenuItemClickListener(new b_2() {
            @Override
            public boolean a(int position, SwipeActionMenu menu, View view) {
                return listener.a(position, (com.baoyz.swipemenulistview.a) menu, view);
            }
        });
    }

    public void setOnSwipeListener(c_2 listener) {
        swipeListener = listener;
    }

    public void setOnSwipeListener(final b listener) {
        setOnSwipeListener(new c_2() {
            @Override
            public void b(int position) {
                listener.a(position);
            }

            @Override
            public void c(int position) {
                listener.b(position);
            }

            @Override
            public boolean a() {
                return false;
            }
        });
    }

    /** Closes the open menu. */
    public void a() {
        if (openView != null) {
            openView.closeMenu();
            openView = null;
        }
    }

    /** Whether the row under the current swipe was open when the swipe began. */
    public boolean e() {
        return touchView != null && swipeStartedOpen;
    }

    /** Whether the row under the current swipe is slid open, even in part. */
    public boolean f() {
        return touchView != null && touchView.getOffset() < 0;
    }

    /** Opens the menu of the row at position, closing any other. */
    public void g(int position) {
        View child = getChildAt(position - getFirstVisiblePosition());
        if (child instanceof SwipeItemView) {
            SwipeItemView row = (SwipeItemView) child;
            if (openView != null && openView != row) {
                openView.closeMenu();
            }
            refreshMenuVisibility(row);
            row.openMenu();
            openView = row.isOpen() ? row : null;
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        openView = null;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                touchState = STATE_NONE;
                touchPosition = pointToPosition((int) downX, (int) downY);
                View child = getChildAt(touchPosition - getFirstVisiblePosition());
                touchView = child instanceof SwipeItemView ? (SwipeItemView) child : null;
                if (openView != null && openView != touchView) {
                    // A touch elsewhere only closes the open menu.
                    closeOpenMenu();
                    touchState = STATE_BLOCKED;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (beginSwipeIfHorizontal(ev)) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (touchState == STATE_BLOCKED) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                touchState = STATE_NONE;
            }
            return true;
        }
        if (touchState == STATE_NONE && action == MotionEvent.ACTION_MOVE && beginSwipeIfHorizontal(ev)) {
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (touchState != STATE_SWIPE) {
            return super.onTouchEvent(ev);
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                touchView.setOffset(startOffset + ev.getX() - downX);
                if (startPending) {
                    startPending = false;
                    if (swipeListener != null) {
                        swipeListener.b(touchPosition);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Rows open only to the left here (a negative offset), and only by distance past
                // half the menu width. The library's layout can be set to swipe either way and
                // also opens on a fast fling.
                if (touchView.getOffset() < -touchView.getMenuWidth() / 2f) {
                    touchView.openMenu();
                    openView = touchView;
                } else {
                    touchView.closeMenu();
                    openView = null;
                }
                touchState = STATE_NONE;
                if (swipeListener != null) {
                    swipeListener.c(touchPosition);
                }
                break;
        }
        return true;
    }

    private boolean beginSwipeIfHorizontal(MotionEvent ev) {
        if (touchState != STATE_NONE || touchView == null) {
            return false;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
            return false;
        }
        refreshMenuVisibility(touchView);
        if (touchView.getMenuWidth() == 0) {
            return false;
        }
        touchState = STATE_SWIPE;
        startOffset = touchView.getOffset();
        swipeStartedOpen = touchView.isOpen();
        startPending = true;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    private void closeOpenMenu() {
        SwipeItemView closing = openView;
        openView = null;
        closing.closeMenu();
        // A listener that still holds that row as open is told, so it can restore the row.
        if (swipeListener != null && swipeListener.a()) {
            swipeListener.b(closing.getPosition());
        }
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        if (view instanceof SwipeItemView) {
            SwipeItemView row = (SwipeItemView) view;
            if (row == openView) {
                a();
                return true;
            }
            View content = row.getContentView();
            if (content instanceof SwipeContentView && ((SwipeContentView) content).performTouchItemClick()) {
                return true;
            }
        }
        return super.performItemClick(view, position, id);
    }

    /**
     * The creator decides visibility only when this stub's own row type is used. Otherwise every
     * button is made visible.
     */
    private void refreshMenuVisibility(SwipeItemView row) {
        ViewGroup buttons = row.getMenuView();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View button = buttons.getChildAt(i);
            int visibility = View.VISIBLE;
            if (menuCreator != null && row instanceof swipemenu.SwipeItemView) {
                visibility = menuCreator.getMenuItemVisibility((swipemenu.SwipeItemView) row, row.getPosition(), button);
            }
            button.setVisibility(visibility);
        }
    }

    private void onMenuButtonClick(SwipeItemView row, View button) {
        boolean keepOpen = false;
        if (menuItemClickListener != null) {
            keepOpen = menuItemClickListener.a(row.getPosition(), row.getMenu(), button);
        }
        if (!keepOpen && row == openView) {
            a();
        }
    }

    /**
     * Wraps each of the adapter's rows in an e, whose menu the creator fills once per row view.
     */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            e row;
            View content;
            if (convertView instanceof e) {
                row = (e) convertView;
                content = adapter.getView(position, row.getContentView(), parent);
                if (row == openView) {
                    openView = null;
                }
                row.closeMenu();
            } else {
                row = new e(getContext());
                final e thisRow = row;
                com.baoyz.swipemenulistview.a menu = new com.baoyz.swipemenulistview.a(getContext());
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                row.setMenu(menu, new View.OnClickListener() {
                    @Override
                    public void onClick(View button) {
                        onMenuButtonClick(thisRow, button);
                    }
                });
                content = adapter.getView(position, null, parent);
            }
            row.setPosition(position);
            row.setContentView(content);
            refreshMenuVisibility(row);
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
