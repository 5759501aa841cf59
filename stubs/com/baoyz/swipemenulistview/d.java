// Stand-in for the swipe-menu list library (no registry serves it): a menu button under the name the older callers use.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

import swipemenu.SwipeActionItem;

public class d extends SwipeActionItem {
    public d(Context context) {
        super(context);
    }

    /** Background. */
    public void a(Drawable background) {
        setBackground(background);
    }

    /** Width in pixels. */
    public void b(int width) {
        setWidth(width);
    }

    /** Height in pixels. */
    public void c(int height) {
        setHeight(height);
    }

    /** Icon resource. */
    public void a(int iconResId) {
        setIcon(iconResId);
    }
}
