/*
 * Shows a dimmed overlay added to the activity's decor view; Builder sets the key and target, the
 * setters the rest. Callers run prepareTarget (or prepareFullScreen) to capture the target's
 * window bounds into targetRect, then show, which places the custom view against that rect.
 * dispatchDraw paints the ring or image over the same rect before the children. hide detaches the
 * overlay, records the key in the default shared preferences and calls the dismiss listener.
 */
package com.ElreVan.Api.View;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * First-run guide: a dimmed layer over the activity that marks a target view (a ring around it,
 * or the image given by setResId drawn in its place) and shows a custom guide view beside it. A
 * tap goes to the click listener, or hides the guide. Hiding records the guide key, so hasShown
 * tells whether the guide was already seen.
 */
public class ZWGuideView extends RelativeLayout {

	public enum Direction {
		LEFT, TOP, RIGHT, BOTTOM, TOP_WRAP, BOTTOM_WRAP
	}

	public enum MyShape {
		CIRCULAR, RECTANGULAR
	}

	public interface OnGuideClickListener {
		void onGuideClick();
	}

	public interface OnGuideDismissListener {
		void onDismiss();
	}

	private static final String sPrefPrefix = "ZWGuideShown_";

	private final Activity activity;
	private View targetView;
	private String guideKey;
	private View customGuideView;
	private int resId;
	private boolean needOffsetX;
	private boolean matchParent;
	private boolean hideTargetView;
	private Direction direction = Direction.BOTTOM;
	private MyShape shape = MyShape.CIRCULAR;
	private OnGuideClickListener clickListener;
	private OnGuideDismissListener dismissListener;
	/**
	 * Empty means no target is marked: the custom view keeps its default top-left placement and
	 * nothing is drawn.
	 */
	private final RectF targetRect = new RectF();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean showing;

	private ZWGuideView(Activity activity) {
		super(activity);
		this.activity = activity;
		setWillNotDraw(false);
		// Alpha 0xB3 is about 70% opaque black.
		setBackgroundColor(0xB3000000);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click listener replaces the default hide, so it must call hide itself for the
				// guide to close and be recorded.
				if (clickListener != null) {
					clickListener.onGuideClick();
				} else {
					hide();
				}
			}
		});
	}

	public static boolean hasShown(Context context, String guideKey) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(sPrefPrefix + guideKey, false);
	}

	public boolean hasShown() {
		return hasShown(activity, guideKey);
	}

	public void markAsShown() {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
		editor.putBoolean(sPrefPrefix + guideKey, true);
		editor.commit();
	}

	public void setCustomGuideView(View view) {
		customGuideView = view;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}

	public void setNeedOffsetX(boolean needOffsetX) {
		this.needOffsetX = needOffsetX;
	}

	public void setMatchParent(boolean matchParent) {
		this.matchParent = matchParent;
	}

	public void setHideTargetView(boolean hideTargetView) {
		this.hideTargetView = hideTargetView;
	}

	public void setDirection(Direction direction) {
		this.direction = direction;
	}

	public void setShape(MyShape shape) {
		this.shape = shape;
	}

	public void setOnclickListener(OnGuideClickListener listener) {
		clickListener = listener;
	}

	public void setDismissListener(OnGuideDismissListener listener) {
		dismissListener = listener;
	}

	public boolean isShowing() {
		return showing;
	}

	/**
	 * Takes the target's place on screen, in window coordinates; the guide covers the window.
	 */
	public void prepareTarget() {
		// Cleared first so a hidden or missing target leaves no rect from an earlier call.
		targetRect.setEmpty();
		if (targetView == null || hideTargetView) {
			return;
		}
		int[] location = new int[2];
		// Window coordinates match the decor view the overlay joins, so the rect serves directly
		// as margins and draw bounds; before the target is laid out its size is 0 and the rect
		// stays empty.
		targetView.getLocationInWindow(location);
		targetRect.set(location[0], location[1], location[0] + targetView.getWidth(), location[1] + targetView.getHeight());
	}

	/**
	 * A prompt marks no target: the custom view alone is laid over the whole window.
	 */
	public void prepareFullScreen() {
		// Setting hideTargetView also keeps a later prepareTarget from filling the rect.
		hideTargetView = true;
		matchParent = true;
		targetRect.setEmpty();
	}

	/**
	 * Shows the prompt; with dismissOnTouch false a tap does nothing but the click listener.
	 */
	public void showPrompt(boolean dismissOnTouch) {
		// The removed listener is never restored, so later taps on this instance do not hide it.
		if (!dismissOnTouch && clickListener == null) {
			setOnClickListener(null);
		}
		show();
	}

	public void show() {
		if (showing) {
			return;
		}
		removeAllViews();
		if (customGuideView != null) {
			// A custom view still attached, as after an earlier show, is detached first, since
			// addView throws for a view that has a parent.
			if (customGuideView.getParent() != null) {
				((ViewGroup) customGuideView.getParent()).removeView(customGuideView);
			}
			LayoutParams params = new LayoutParams(matchParent ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT,
					matchParent ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT);
			if (!targetRect.isEmpty()) {
				// The guide view sits on the chosen side of the target; the _WRAP directions keep
				// it in the space the target leaves on that side.
				switch (direction) {
					case TOP:
					case TOP_WRAP:
						params.addRule(ALIGN_PARENT_BOTTOM);
						// The bottom margin equals the space below the target's top, so the view's
						// bottom meets it: a 2000 px window and target top 500 give 1500.
						params.bottomMargin = (int) (activity.getWindow().getDecorView().getHeight() - targetRect.top);
						break;
					case LEFT:
						params.addRule(ALIGN_PARENT_RIGHT);
						params.rightMargin = (int) (activity.getWindow().getDecorView().getWidth() - targetRect.left);
						params.topMargin = (int) targetRect.top;
						break;
					case RIGHT:
						params.leftMargin = (int) targetRect.right;
						params.topMargin = (int) targetRect.top;
						break;
					// BOTTOM and BOTTOM_WRAP place the view just under the target.
					default:
						params.topMargin = (int) targetRect.bottom;
						break;
				}
				// Only the vertical placements take the target's left edge; LEFT and RIGHT set
				// their own x.
				if (needOffsetX && (direction == Direction.TOP || direction == Direction.TOP_WRAP
						|| direction == Direction.BOTTOM || direction == Direction.BOTTOM_WRAP)) {
					params.leftMargin = (int) targetRect.left;
				}
			}
			addView(customGuideView, params);
		}
		ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
		decorView.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		showing = true;
	}

	public void hide() {
		if (!showing) {
			return;
		}
		// Cleared before the preference write and the listener, so the listener may show again.
		showing = false;
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		if (guideKey != null) {
			markAsShown();
		}
		if (dismissListener != null) {
			dismissListener.onDismiss();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (!targetRect.isEmpty()) {
			// The image replaces the ring and is stretched to the target's bounds.
			Drawable image = resId != 0 ? getResources().getDrawable(resId) : null;
			if (image != null) {
				image.setBounds((int) targetRect.left, (int) targetRect.top, (int) targetRect.right, (int) targetRect.bottom);
				image.draw(canvas);
			} else {
				paint.setColor(Color.WHITE);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(4);
				if (shape == MyShape.CIRCULAR) {
					// Half the longer side: a 200 by 80 target gets radius 100, so the ring
					// reaches the ends of the long side and the corners lie just outside it.
					float radius = Math.max(targetRect.width(), targetRect.height()) / 2;
					canvas.drawCircle(targetRect.centerX(), targetRect.centerY(), radius, paint);
				} else {
					canvas.drawRect(targetRect, paint);
				}
			}
		}
		// Children are drawn after the mark, so the custom guide view stays above it.
		super.dispatchDraw(canvas);
	}

	public static class Builder {
		private final ZWGuideView guideView;

		public Builder(Context context) {
			// An Activity context is required; any other Context throws ClassCastException.
			guideView = new ZWGuideView((Activity) context);
		}

		public Builder setGuideKey(String guideKey) {
			guideView.guideKey = guideKey;
			return this;
		}

		public Builder setTargetView(View targetView) {
			guideView.targetView = targetView;
			return this;
		}

		public ZWGuideView build() {
			return guideView;
		}
	}
}
