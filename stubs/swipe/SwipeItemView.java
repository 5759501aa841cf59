// Stand-in for the swipe-menu list library (no registry serves it): a list row that holds the
// adapter's view and, behind it on the right, the row's menu buttons, shown by sliding the content left.
package swipe;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import swipemenu.SwipeActionItem;
import swipemenu.SwipeActionMenu;

public class SwipeItemView extends FrameLayout {
    private View contentView;
    private LinearLayout menuView;
    private SwipeActionMenu menu;
    private int position;
    private float offset;

    public SwipeItemView(Context context) {
        super(context);
        menuView = new LinearLayout(context);
        menuView.setOrientation(LinearLayout.HORIZONTAL);
        addView(menuView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));
        setOffset(0);
    }

    /**
     * Builds one button per menu item. Each button's id is its index in the menu, and a tap on it
     * goes to itemClickListener.
     */
    public void setMenu(SwipeActionMenu menu, View.OnClickListener itemClickListener) {
        this.menu = menu;
        menuView.removeAllViews();
        int index = 0;
        for (SwipeActionItem item : menu.getMenuItems()) {
            ImageView button = new ImageView(getContext());
            button.setId(index++);
            button.setScaleType(ImageView.ScaleType.CENTER);
            button.setBackground(item.getBackground());
            button.setImageDrawable(item.getIcon());
            button.setOnClickListener(itemClickListener);
            int height = item.getHeight() > 0 ? item.getHeight() : ViewGroup.LayoutParams.MATCH_PARENT;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(item.getWidth(), height);
            params.gravity = Gravity.CENTER_VERTICAL;
            menuView.addView(button, params);
        }
    }

    public SwipeActionMenu getMenu() {
        return menu;
    }

    public LinearLayout getMenuView() {
        return menuView;
    }

    /**
     * Puts the adapter's row view in front of the menu, replacing the previous one.
     */
    public void setContentView(View view) {
        if (view == contentView) {
            return;
        }
        if (contentView != null) {
            removeView(contentView);
        }
        contentView = view;
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        ViewGroup.LayoutParams given = view.getLayoutParams();
        int height = given != null ? given.height : ViewGroup.LayoutParams.WRAP_CONTENT;
        addView(view, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        setOffset(offset);
    }

    public View getContentView() {
        return contentView;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Width of the buttons that are not GONE.
     */
    public int getMenuWidth() {
        int width = 0;
        for (int i = 0; i < menuView.getChildCount(); i++) {
            View child = menuView.getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                width += child.getLayoutParams().width;
            }
        }
        return width;
    }

    public float getOffset() {
        return offset;
    }

    /**
     * Slides the content by offset (0 closed, down to minus the menu width), the menu following it.
     */
    public void setOffset(float offset) {
        this.offset = Math.max(-getMenuWidth(), Math.min(0, offset));
        if (contentView != null) {
            contentView.setTranslationX(this.offset);
        }
        menuView.setTranslationX(getMenuWidth() + this.offset);
        menuView.setVisibility(this.offset < 0 ? View.VISIBLE : View.INVISIBLE);
    }

    public boolean isOpen() {
        return getMenuWidth() > 0 && offset <= -getMenuWidth();
    }

    public void openMenu() {
        setOffset(-getMenuWidth());
    }

    public void closeMenu() {
        setOffset(0);
    }
}
