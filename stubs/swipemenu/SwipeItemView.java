// Stand-in for the swipe-menu list library (no registry serves it): the row wrapper under this package's name.
package swipemenu;

import android.content.Context;

public class SwipeItemView extends swipe.SwipeItemView {
    public SwipeItemView(Context context) {
        super(context);
    }
}
