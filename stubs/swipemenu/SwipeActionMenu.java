// Stand-in for the swipe-menu list library (no registry serves it): the buttons a row shows when swiped open.
package swipemenu;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SwipeActionMenu {
    private final Context context;
    private final List<SwipeActionItem> items = new ArrayList<SwipeActionItem>();

    public SwipeActionMenu(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void addMenuItem(SwipeActionItem item) {
        items.add(item);
    }

    public List<SwipeActionItem> getMenuItems() {
        return items;
    }
}
