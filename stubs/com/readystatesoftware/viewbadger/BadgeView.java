// Stand-in for the android-viewbadger library (no registry serves it): a small label pinned to the
// top-right corner of a target view. The target is moved into a frame that takes its place in the
// layout, and the badge sits in that frame over it; the badge starts hidden.
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {
    public BadgeView(Context context, View target) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        background.setCornerRadius(8 * density);
        setBackground(background);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        int padding = (int) (4 * density);
        setPadding(padding, 0, padding, 0);
        setVisibility(View.GONE);
        if (target != null && target.getParent() instanceof ViewGroup) {
            attachTo(context, target);
        }
    }

    private void attachTo(Context context, View target) {
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new FrameLayout(context);
        parent.addView(container, index, params);
        int width = params != null && params.width == ViewGroup.LayoutParams.MATCH_PARENT
                ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = params != null && params.height == ViewGroup.LayoutParams.MATCH_PARENT
                ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        container.addView(target, new FrameLayout.LayoutParams(width, height));
        container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
