// Stand-in for the swipe-menu list library (no registry serves it): a row layout that remembers which
// of its children a touch began on, and hands a tap on the row to its listener with that child.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

public class SwipeContentView extends RelativeLayout {
    /** Receives the touched child of a tapped row. */
    public interface a {
        void a(View touchedItem);
    }

    /** Receives the touched child of a tapped row. */
    public interface b_2 {
        void a(View touchedItem);
    }

    private View touchItem;
    private a itemClickListener;
    private b_2 itemClickListener2;
    private float downX;
    private float downY;

    public SwipeContentView(Context context) {
        super(context);
    }

    public SwipeContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchItem(View view) {
        touchItem = view;
    }

    public void setOnSwipeContentItemClickListener(a listener) {
        itemClickListener = listener;
    }

    public void setOnSwipeContentItemClickListener(b_2 listener) {
        itemClickListener2 = listener;
    }

    /**
     * Hands the touched child to the listener and forgets it. Returns false when no child was
     * touched or no listener is set, so the tap counts as a tap on the row itself.
     */
    public boolean performTouchItemClick() {
        View item = touchItem;
        touchItem = null;
        if (item == null || (itemClickListener == null && itemClickListener2 == null)) {
            return false;
        }
        if (itemClickListener != null) {
            itemClickListener.a(item);
        }
        if (itemClickListener2 != null) {
            itemClickListener2.a(item);
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Cleared before the children see the touch, so their touch listeners set it anew.
            touchItem = null;
            downX = ev.getX();
            downY = ev.getY();
        }
        boolean handled = super.dispatchTouchEvent(ev);
        if (action == MotionEvent.ACTION_UP && handled) {
            // A child that takes the whole touch keeps it from the list, so the tap is handed on here.
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (Math.abs(ev.getX() - downX) <= slop && Math.abs(ev.getY() - downY) <= slop) {
                performTouchItemClick();
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            touchItem = null;
        }
        return handled;
    }
}
