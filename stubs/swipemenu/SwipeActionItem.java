// Stand-in for the swipe-menu list library (no registry serves it): one button of a row's swipe menu.
package swipemenu;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeActionItem {
    private final Context context;
    private Drawable background;
    private Drawable icon;
    private int width;
    private int height;

    public SwipeActionItem(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setBackground(int resId) {
        setBackground(context.getResources().getDrawable(resId));
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setIcon(int resId) {
        setIcon(context.getResources().getDrawable(resId));
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
