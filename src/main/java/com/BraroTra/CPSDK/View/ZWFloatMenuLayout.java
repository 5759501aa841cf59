/*
 * A floating menu that can be dragged around its parent. Once the pointer moves past a small slop,
 * the drag is taken from the child views. containerView is then moved by changing its
 * RelativeLayout margins by raw pointer deltas. clampMargins snaps the menu to any edge it comes
 * near, keeping the top and bottom insets clear. On release the margins and size are saved to the
 * default SharedPreferences. setContainerView must be called before any touch or reposition.
 */
package com.BraroTra.CPSDK.View;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.BraroTra.CPSDK.ResourceIds;
import com.BraroTra.CPSDK.Utilities.ScreenUtils;

public class ZWFloatMenuLayout extends RelativeLayout {
    protected RelativeLayout containerView;
    //拖动时距离边缘多少dp时靠边，数值越大靠边越容易。
    private final float edgeThreshold = ScreenUtils.dipToPx(20);
    /**
     * A drag starts only after this much movement, so small movements during a press on a child
     * button are not taken as a drag.
     */
    private final float touchSlop = ScreenUtils.dipToPx(10);
    /**
     * Space at the top and bottom of the canvas that the menu may not cover.
     */
    private int topInset;
    private int bottomInset;
    /**
     * Raw screen coordinates of the last handled event, so each move applies only the change since
     * then.
     */
    private int lastTouchX;
    private int lastTouchY;
    private boolean dragging;

    public ZWFloatMenuLayout(Context context) {
        super(context);
    }

    public ZWFloatMenuLayout(Context context, AttributeSet attributes) {
        super(context, attributes);
    }

    public void setContainerView(RelativeLayout containerView) {
        this.containerView = containerView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        //拦截掉弹出菜单上面的触摸事件
        findViewById(ResourceIds.IdRes.FloatMenuBackgroundView).setOnTouchListener(
                new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                }
        );
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                lastTouchX = (int)event.getRawX();
                lastTouchY = (int)event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaX = (int)event.getRawX() - lastTouchX;
                int deltaY = (int)event.getRawY() - lastTouchY;
                // Example at density 2: the slop is 20 px, so a move of (12,16) is 20 px away and
                // starts a drag. After that every move is intercepted, and the child receives
                // ACTION_CANCEL.
                if (dragging || Math.sqrt(deltaX * deltaX + deltaY * deltaY) >= touchSlop) {
                    dragging = true;
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int deltaX = (int)event.getRawX() - lastTouchX;
                int deltaY = (int)event.getRawY() - lastTouchY;
                RelativeLayout.LayoutParams params = (LayoutParams)containerView.getLayoutParams();
                // Left and top grow as right and bottom shrink by the same delta, so all four
                // margins still describe the same size.
                int leftMargin = params.leftMargin + deltaX;
                int topMargin = params.topMargin + deltaY;
                int rightMargin = params.rightMargin - deltaX;
                int bottomMargin = params.bottomMargin - deltaY;
                clampMargins(leftMargin, topMargin, rightMargin, bottomMargin);
                // The last position is updated after each move so the next delta is measured from
                // here.
                lastTouchX = (int)event.getRawX();
                lastTouchY = (int)event.getRawY();
                return true;
            case MotionEvent.ACTION_UP:
                // The position is saved only when the finger lifts, not on each move.
                savePosition();
                return true;
        }
        return false;
    }

    public void setInsets(int topInset, int bottomInset) {
        this.topInset = topInset;
        this.bottomInset = bottomInset;
    }

    /**
     * Applies the snap rules again to the current margins, for example after the insets or the
     * canvas size change, and then saves the result.
     */
    public void reposition() {
        RelativeLayout.LayoutParams params = (LayoutParams)containerView.getLayoutParams();
        clampMargins(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin);
        savePosition();
    }

    /**
     * Assumes params.width and params.height hold pixel sizes. Example with canvas width 1080,
     * width 200 and a 40 px threshold: left 30 snaps to left 0 and right 880. Left 900 gives right
     * -20, which snaps to left 880 and right 0. The right and bottom checks run after the left and
     * top checks, so they win when both apply.
     */
    protected void clampMargins(int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        int canvasWidth = ScreenUtils.getCanvasWidth();
        int canvasHeight = ScreenUtils.getCanvasHeight();
        RelativeLayout.LayoutParams params = (LayoutParams)containerView.getLayoutParams();
        if (leftMargin < edgeThreshold) {
            leftMargin = 0;
            rightMargin = canvasWidth - params.width;
        }
        if (rightMargin < edgeThreshold || leftMargin > (canvasWidth - edgeThreshold)) {
            leftMargin = canvasWidth - params.width;
            rightMargin = 0;
        }
        if (topMargin < (topInset + edgeThreshold)) {
            topMargin = topInset;
            bottomMargin = canvasHeight - topInset - params.height;
        }
        if (bottomMargin < (bottomInset + edgeThreshold) || topMargin > (canvasHeight - bottomInset - edgeThreshold)) {
            bottomMargin = bottomInset;
            topMargin = canvasHeight - bottomInset - params.height;
        }
        params.leftMargin = leftMargin;
        params.topMargin = topMargin;
        params.rightMargin = rightMargin;
        params.bottomMargin = bottomMargin;
        containerView.setLayoutParams(params);
    }

    private void savePosition() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor spEditor = sp.edit();
        // If no editor is available, nothing is saved.
        if (null == spEditor)
            return;
        RelativeLayout.LayoutParams params = (LayoutParams)containerView.getLayoutParams();
        spEditor.putInt("ZWFloatMenuLeft", params.leftMargin);
        spEditor.putInt("ZWFloatMenuTop", params.topMargin);
        spEditor.putInt("ZWFloatMenuRight", params.rightMargin);
        spEditor.putInt("ZWFloatMenuBottom", params.bottomMargin);
        spEditor.putInt("ZWFloatMenuWidth", params.width);
        spEditor.putInt("ZWFloatMenuHeight", params.height);
        // commit() writes synchronously before returning, under fixed key names that must match
        // wherever the position is read back.
        spEditor.commit();
    }
}
