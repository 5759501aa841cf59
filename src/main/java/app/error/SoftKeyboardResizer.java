/*
 * Resizes a view to the window's visible area whenever a global layout pass changes that area,
 * keeping content above an on-screen keyboard.
 */
package app.error;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class SoftKeyboardResizer {

    private View view;
    /**
     * Starts at 0, so the first layout pass always sets a height.
     */
    private int lastVisibleHeight;
    private ViewGroup.LayoutParams layoutParams;

    public SoftKeyboardResizer(ViewGroup view, boolean hasStatusBar) {
        this.view = view;
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                .OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                SoftKeyboardResizer.this.adjustLayout();
            }
        });
        this.layoutParams = view.getLayoutParams();
    }
    public static void attach(final ViewGroup view, boolean hasStatusBar) {
        new SoftKeyboardResizer(view, hasStatusBar);
    }

    private int getVisibleHeight() {
        Rect r = new Rect();
        view.getWindowVisibleDisplayFrame(r);

        return r.bottom - r.top;
    }

    private void adjustLayout() {
        int newVisibleHeight = getVisibleHeight();
        if (newVisibleHeight != lastVisibleHeight) {
            int rootH = view.getRootView().getHeight();
            int topDecorH = rootH - newVisibleHeight;
            // A hidden part larger than a quarter of the root counts as a keyboard. With root 2000
            // and visible 1200, the hidden 800 is over 500, so the height becomes 1200. With
            // visible 1900 only 100 is hidden, so the height goes back to 2000.
            if (topDecorH > rootH / 4) {
                layoutParams.height = rootH - topDecorH;
            } else {
                layoutParams.height = rootH;
            }
            view.requestLayout();
            view.invalidate();
            lastVisibleHeight = newVisibleHeight;
        }
    }
}
