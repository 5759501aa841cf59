// Stand-in for the swipe-menu list library (no registry serves it): the menu creator under the name the older callers use.
package com.baoyz.swipemenulistview;

import android.view.View;

public interface c {
    /** Fills the menu. */
    void a(a menu);

    /** Returns View.VISIBLE or View.GONE for the button view (id = its index) of the row at index. */
    int a(e row, int index, View view);
}
