// Stand-in for the swipe-menu list library (no registry serves it): fills each row's menu and decides which of its buttons show.
package swipemenu;

import android.view.View;

public interface SwipeActionMenuCreator {
    void create(SwipeActionMenu menu);

    /**
     * Returns View.VISIBLE or View.GONE for the menu button view (its id is its index in the menu)
     * of the row at position.
     */
    int getMenuItemVisibility(SwipeItemView row, int position, View view);
}
