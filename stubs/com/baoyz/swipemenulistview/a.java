// Stand-in for the swipe-menu list library (no registry serves it): the row menu under the name the older callers use.
package com.baoyz.swipemenulistview;

import android.content.Context;

import swipemenu.SwipeActionMenu;

public class a extends SwipeActionMenu {
    public a(Context context) {
        super(context);
    }

    /** Adds a button. */
    public void a(d item) {
        addMenuItem(item);
    }
}
