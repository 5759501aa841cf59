/*
 * Lets the user drag a floating menu around the screen and keeps it snapped to the edges. Touches
 * pass through to child views until a move passes the touch slop; after that, this layout
 * intercepts them and shifts the margins of containerView by each move. Margins are snapped
 * against the ScreenMetrics view size and the top and bottom insets. The resulting margins and
 * size are written to default shared preferences when the finger lifts or snapToEdges runs.
 * setContainerView must be called before any drag or snap.
 */
package com.BraroTra.ZWCAD.View;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.DeviceUtils;
import com.BraroTra.ZWCAD.Utilities.ScreenMetrics;

public class ZWFloatMenuLayout extends RelativeLayout {
	/**
	 * Holds the menu's position as RelativeLayout margins; all positioning reads and writes its
	 * layout params.
	 */
	protected RelativeLayout containerView = null;
	private int lastRawX;
	private int lastRawY;
	/**
	 * Both distances are in pixels: edges within 20 dp snap, and a drag needs 10 dp of movement
	 * before it is intercepted.
	 */
	private final float edgeSnapThreshold = DeviceUtils.dpToPx(20);
	private final float touchSlop = DeviceUtils.dpToPx(10);
	private boolean dragging;
	
	private int topInset;
	private int bottomInset;
	
	public ZWFloatMenuLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public ZWFloatMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ZWFloatMenuLayout(Context context) {
		super(context);
	}
	
	public void setContainerView(RelativeLayout containerView) {
		this.containerView = containerView;
	}
	
	//////////////////////////////////////////////////////////////////////////
	// UI Elements
	
	@Override 
	protected void onFinishInflate() {
		// The background view consumes touches that reach it, so they do not fall through to views
		// behind. Dragging there still works because onInterceptTouchEvent takes over once the
		// slop is passed.
		findViewById(R.id.FloatMenuBackgroundView).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}
	
	//////////////////////////////////////////////////////////////////////////
	// Touch events
	
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {

        case MotionEvent.ACTION_DOWN:
        	// The down position serves both the slop test and the first move delta in
        	// onTouchEvent.
        	dragging = false;
        	lastRawX = (int)ev.getRawX();
            lastRawY = (int)ev.getRawY();
            break;

        case MotionEvent.ACTION_MOVE:
        	final int totalDeltaX = (int)ev.getRawX() - lastRawX;
        	final int totalDeltaY = (int)ev.getRawY() - lastRawY;
        	
        	// Distance is measured from the down point. Example: at density 2 the slop is 20 px,
        	// so a move of (12, 16) is exactly 20 px and is intercepted; once dragging, later
        	// moves stay intercepted.
        	final boolean dragOver = Math.sqrt(totalDeltaX * totalDeltaX + totalDeltaY * totalDeltaY) >= touchSlop; 
            if (dragging || dragOver) {
            	dragging = true;
            	return true;
            } else {
            	return false;
            }
            
        default:
        	return false;
        }
        
		return false;
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE: {
			// The delta from the previous event is added to left and top and taken from right and
			// bottom, so the menu moves without changing size. The last position is then updated
			// so deltas do not accumulate.
			final int totalDeltaX = (int)event.getRawX() - lastRawX;
			final int totalDeltaY = (int)event.getRawY() - lastRawY;
			
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)containerView.getLayoutParams();
			layoutWithinBounds(layoutParams.leftMargin + totalDeltaX,
							   layoutParams.topMargin + totalDeltaY, 
							   layoutParams.rightMargin - totalDeltaX,
							   layoutParams.bottomMargin - totalDeltaY);
			
			lastRawX = (int)event.getRawX();
			lastRawY = (int)event.getRawY();
			
			return true;
		}
			
		// The position is saved only when the finger lifts; other actions are not handled.
		case MotionEvent.ACTION_UP:
			savePosition();
			return true;
		}
		
		return false;
	}

	public void setInsets(int topInset, int bottomInset) {
		this.topInset = topInset;
		this.bottomInset = bottomInset;
	}
	
	//////////////////////////////////////////////////////////////////////////
	// Positioning
	
	public void snapToEdges() {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)containerView.getLayoutParams();
		layoutWithinBounds(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
		savePosition();
	}
	
	/**
	 * layoutParams.width and height are used as pixel sizes. The checks run in order, so a
	 * right-edge snap overrides a left one and a bottom snap overrides a top one. Example: view
	 * width 1000, menu width 200, threshold 40 px: a left of 30 snaps to left 0 and right 800, and
	 * a left of 970 passes 960 and snaps to right 0 and left 800.
	 */
	protected void layoutWithinBounds(int newLeft, int newTop, int newRight, int newBottom) {
		final int maxWidth = ScreenMetrics.getInstance().getViewWidth();
		final int maxHeight = ScreenMetrics.getInstance().getViewHeight();
		
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)containerView.getLayoutParams();
		if (newLeft < edgeSnapThreshold) { /* is left edge close enough to snap? */
			newLeft = 0;
			newRight = maxWidth - layoutParams.width;
		}

		if (newRight < edgeSnapThreshold || newLeft > maxWidth - edgeSnapThreshold) { /* is right edge close enough to snap? */
			newRight = 0;
			newLeft = maxWidth - layoutParams.width;
		}
		
		// Top snapping aligns to topInset instead of the screen edge, and bottom snapping aligns
		// to bottomInset.
		if (newTop < topInset + edgeSnapThreshold) { /* is top edge close enough to snap? */
			newTop = topInset;
			newBottom = maxHeight - topInset - layoutParams.height;
		}
		
		if (newTop > maxHeight - bottomInset - edgeSnapThreshold || newBottom < bottomInset + edgeSnapThreshold) { /* is bottom edge close enough to snap? */
			newTop = maxHeight - bottomInset - layoutParams.height;
			newBottom = bottomInset;
		}
		
		layoutParams.leftMargin = newLeft;
		layoutParams.topMargin = newTop;
		layoutParams.rightMargin = newRight;
		layoutParams.bottomMargin = newBottom;
		containerView.setLayoutParams(layoutParams);
	}

	private void savePosition() {
		final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
		if (editor == null) return;

		final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)containerView.getLayoutParams();
		editor.putInt("ZWFloatMenuLeft", layoutParams.leftMargin);
		editor.putInt("ZWFloatMenuTop", layoutParams.topMargin);
		editor.putInt("ZWFloatMenuRight", layoutParams.rightMargin);
		editor.putInt("ZWFloatMenuBottom", layoutParams.bottomMargin);
		editor.putInt("ZWFloatMenuWidth", layoutParams.width);
		editor.putInt("ZWFloatMenuHeight", layoutParams.height);
		// commit writes the six values synchronously on the calling thread.
		editor.commit();
	}
	
}
