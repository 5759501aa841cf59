// Stand-in for the swipe-menu list library (no registry serves it): the row wrapper under the name the older callers use;
// the list makes every row of this class, so each caller's row type matches.
package com.baoyz.swipemenulistview;

import android.content.Context;

public class e extends swipemenu.SwipeItemView {
    public e(Context context) {
        super(context);
    }
}
