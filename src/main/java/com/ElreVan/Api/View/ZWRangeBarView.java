/*
 * Horizontal slider with totalGrade evenly spaced stops along a baseline, a round thumb the user
 * drags or taps to move, optional labels under the stops, and a RangeBarListener told the new stop
 * index. onMeasure settles the view size, onSizeChanged lays out the baseline and tick positions
 * from it and places the thumb at sliderGrade, and onDraw paints from those positions. Touches go
 * through a GestureDetector: a drag moves the thumb and updates the grade as ticks are crossed,
 * and a tap or the release after a drag animates the thumb to the nearest stop. setSliderPosition
 * is the one place that clamps the thumb, derives the grade and calls the listener.
 */
package com.ElreVan.Api.View;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.ElreVan.Api.R;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;

import java.util.ArrayList;
import java.util.List;

public class ZWRangeBarView extends View {

    // region 常量定义。
    private static final int DEFAULT_LINE_COLOR = Color.parseColor("#222222");
    // endregion

    // region 内部类Thumb---滑动条。
    /**
     * {@link Thumb}是控制活动进度的滑动条。
     */
    class Thumb {
		/**
		 * x and y are the thumb centre in view coordinates; grade is the stop index it last
		 * settled on.
		 */
		float x, y;
		float radius;
		int grade;

		Thumb(float radius) {
			this.radius = radius;
		}

		/**
		 * A touch is a hit within the radius plus 20dp of the centre; for a 10dp thumb that is
		 * 30dp.
		 */
		boolean hitTest(float ex, float ey) {
			return Math.sqrt((x - ex) * (x - ex) + (y - ey) * (y - ey)) <
					radius + ElreVan_Api_Utility.dip2px(20);
		}

		int getGrade() {
			return grade;
		}

		float getRadius() {
			return radius;
		}

		float getX() {
			return x;
		}

		float getY() {
			return y;
		}

		void setGrade(int grade) {
			this.grade = grade;
		}

		void setX(float x) {
			this.x = x;
		}

		void setY(float y) {
			this.y = y;
		}
	}
    // endregion

    // region 内部类Segment---线条。
    /**
     * {@link Segment}由起点和终点坐标构成。
     */
    static class Segment {
		/**
		 * Ticks are vertical segments with left equal to right, and the baseline is horizontal
		 * with top equal to bottom; the code reads left as each tick's x.
		 */
		float left, top, right, bottom;

		float getHeight() {
			return Math.abs(bottom - top);
		}

		void setBounds(float left, float top, float right, float bottom) {
			this.left = left;
			this.top = top;
			this.right = right;
			this.bottom = bottom;
		}
	}
    // endregion

    // region 公共接口。
    /**
     * 活动进度条改变侦听器。
     */
    public interface RangeBarListener {
		public abstract void onGradeChanged(int newGrade);
	}
    // endregion

    // region 私有成员变量。
    private final Thumb slider;                                                 // 滑动条。
    private final Paint paint;                                                  // 画笔。
    private int viewWidth;                                                      // View的宽度属性
    private int viewHeight;                                                     // View的高度属性
    private final GestureDetector gestureDetector;                                // 手势接口。
    /**
     * Set on each touch down by the hit test; only when true do scrolls move the thumb and a
     * release snap it.
     */
    private boolean dragging;                                                   // 判断是否正在移动滑块。
    private final Segment baseline;                                             // 横线。
    /**
     * One per grade, index equals grade; positions are valid only after onSizeChanged.
     */
    private final Segment[] ticks;                                              // 刻度线。
    private List<String> rangeTexts;                                                  // 刻度值文本。
    private final float textSize;
    /**
     * Number of stops; must be at least 2, since layout and snapping divide by totalGrade - 1.
     */
    private final int totalGrade;
    private int stepWidth;
    /**
     * Grade used to place the thumb in onSizeChanged, kept equal to the thumb's grade as it
     * changes.
     */
    private int sliderGrade;
    private final int textColor;
    private final int lineColor;
    private final int lineStrokeWidth;
    /**
     * Recomputed from the width in onSizeChanged, replacing any attribute value.
     */
    private int horizontalLineLength;
    /**
     * -1 means unset; onSizeChanged replaces it with 10dp.
     */
    private int verticalLineLength;
    private final int sliderColor;
    private final int sliderShadowColor;
    private RangeBarListener rangeListener;
    // endregion

    // region 侦听器。
    /**
     * 手势监听器，用来观察是否拖动滑动条。
     */
    GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// Evaluated on every down, so a drag that starts off the thumb never moves it.
			dragging = slider.hitTest(e.getX(), e.getY());
			// Stops a scrolling parent from taking over a gesture that starts on this view.
			getParent().requestDisallowInterceptTouchEvent(true);
			return super.onDown(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			getParent().requestDisallowInterceptTouchEvent(true);

			if (dragging) {
				float x = slider.getX();
				// distanceX is previous minus current x, so subtracting it follows the finger;
				// passing false updates the grade and notifies while dragging.
				setSliderPosition(x - distanceX, false);
				ZWRangeBarView.this.postInvalidate();
				return true;
			}
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			final Segment baseline = ZWRangeBarView.this.baseline;
			float x = e.getX();
			// Clamps the tap to the baseline ends; the next line converts it to an offset from the
			// left end.
			x = x > baseline.right ? baseline.right : (x < baseline.left ? baseline.left : x);

			// With instant true the animation frames only move the thumb; the grade is set and
			// reported once at the end, and tapping the current stop does nothing.
			animateSliderTo(x - baseline.left, true);
			return true;
		}
	};
    // endregion

    // region 构造函数。
    public ZWRangeBarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}


	public ZWRangeBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Fixed 30dp side padding, overriding any padding from XML; onSizeChanged subtracts it to
		// get the baseline length.
		int padding = ElreVan_Api_Utility.dip2px(30);
		setPadding(padding, 0, padding, 0);

		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ZWRangeBarView);
		textSize = array.getDimension(R.styleable.ZWRangeBarView_dimenTextSize, ElreVan_Api_Utility.dip2px(15));
		totalGrade = array.getInt(R.styleable.ZWRangeBarView_totalGrade, 4);
		sliderGrade = array.getInt(R.styleable.ZWRangeBarView_sliderGrade, 1);
		if (sliderGrade < 0 || sliderGrade >= totalGrade) {
			sliderGrade = 1;
		}
		textColor = array.getColor(R.styleable.ZWRangeBarView_dimenTextColor, Color.BLACK);
		lineColor = array.getColor(R.styleable.ZWRangeBarView_lineColor, DEFAULT_LINE_COLOR);
		lineStrokeWidth = array.getDimensionPixelOffset(R.styleable.ZWRangeBarView_lineStrokeWidth, ElreVan_Api_Utility.dip2px(0.5f));
		horizontalLineLength = array.getDimensionPixelOffset(R.styleable
				.ZWRangeBarView_horizontalLineLength, -1);
		verticalLineLength = array.getDimensionPixelOffset(R.styleable
				.ZWRangeBarView_verticalLineLength, -1);
		sliderColor = array.getColor(R.styleable.ZWRangeBarView_sliderColor, Color.WHITE);
		sliderShadowColor = array.getColor(R.styleable.ZWRangeBarView_sliderShadowColor, Color.GRAY);
		float sliderRadius = array.getDimension(R.styleable.ZWRangeBarView_sliderRadius, ElreVan_Api_Utility.dip2px(10));
		array.recycle();

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);

		// 视图宽度为手机屏幕宽度
		viewWidth = getResources().getDisplayMetrics().widthPixels;
		viewHeight = ElreVan_Api_Utility.dip2px(100);

		baseline = new Segment();
		// Ticks are allocated once from totalGrade; their positions are filled in by
		// onSizeChanged.
		ticks = new Segment[totalGrade];
		for (int i = 0; i < ticks.length; i++) {
			ticks[i] = new Segment();
		}
		rangeTexts = new ArrayList<>();
		slider = new Thumb(sliderRadius);
		gestureDetector = new GestureDetector(context, gestureListener);
	}
	// endregion

	// region 私有方法。
	/**
     * 滑动进度条。
     * @param x 相对横线起点的x偏移。
     */
    private void animateSliderTo(float x, final boolean instant) {
		float left, right;
		// Float spacing between stops, computed as tickDistance is in onSizeChanged, so the
		// rounded grade lands on a tick.
		final float step = horizontalLineLength * 1f / (totalGrade - 1);
		// Rounds to the nearest tick. With a step of 100 and x 260, 260 / 100 = 2.6 and the
		// remainder 60 is more than 50, so the target is grade 3.
		left = x / step;
		right = x - (int) left * step;
		final int nextGrade = right > step / 2f ? ((int) left + 1) : ((int)left);
		// Duration scales with the stops travelled: moving from 0 to 3 takes 3 * 30 + 100 = 190
		// ms. At the target stop already, a tap ends here while a release still runs a 130 ms snap
		// back onto the tick.
		int duration = Math.abs(slider.getGrade() - nextGrade);
		if (duration == 0) {
			if (instant) return;
			duration = 1;
		}
		// Starts from the thumb's current x, which may lie between ticks after a drag.
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(slider.getX(), ticks[nextGrade].left);
		valueAnimator.setDuration(duration * 30 + 100);
		valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Float value = (Float) animation.getAnimatedValue();
				// With instant false, as after a drag, each frame also updates the grade, so the
				// listener may be called several times on the way.
				setSliderPosition(value, instant);
				ZWRangeBarView.this.postInvalidate();
			}
		});
		valueAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// The final call always passes false, so after a tap the grade is set and reported
				// here, once.
				ZWRangeBarView.this.setSliderPosition(ticks[nextGrade].left, false);
			}
		});
		valueAnimator.start();
	}

    /**
     * 更新滑动位置与在滑动新的等级时回调。
     * @param x x坐标。
     * @param instant 为true时只更新位置，不更新等级。
     */
    private void setSliderPosition(float x, boolean instant) {
        final float left = baseline.left;
        final float right = baseline.right;
        // The unclamped value is kept for the grade search; the loop stops at the first or last
        // tick, so it gives the same grade as the clamped x would.
        final float target = x;

        if (x < left) {
            x = left;
        } else if (x > right) {
            x = right;
        }

        slider.setX(x);

        // instant为true时不更新等级，也不回调
        if (instant) return;

        int oldGrade = slider.getGrade();
        // Truncates rather than rounds, so the grade changes only when a tick is crossed. With
        // ticks 100 apart, an offset of 199 is still grade 1.
        int newGrade = 0;
        while (newGrade + 1 < ticks.length && ticks[newGrade + 1].left <= target) {
            newGrade++;
        }

        // No callback when the grade is unchanged, so moves within one interval stay quiet.
        if (oldGrade == newGrade) return;

        slider.setGrade(newGrade);
        // Keeps sliderGrade in step so a later onSizeChanged restores the same stop.
        sliderGrade = newGrade;

        if (rangeListener != null) {
            rangeListener.onGradeChanged(newGrade);
        }
    }

	@Override
	protected void onDraw(Canvas canvas) {
		final Segment baseline = this.baseline;

		// 画底线
		paint.setColor(lineColor);
		paint.setStrokeWidth(lineStrokeWidth);
		// The baseline, ticks and thumb positions all come from onSizeChanged.
		canvas.drawLine(baseline.left, baseline.top, baseline.right, baseline.bottom, paint);

		// 画刻度
		for (Segment tick : ticks) {
			// Ticks are drawn as 3dp dots at their midpoint, which is the baseline y, not as
			// lines.
			float y = (tick.bottom + tick.top) / 2f;
			canvas.drawCircle(tick.left, y, ElreVan_Api_Utility.dip2px(3), paint);
		}

		paint.setColor(textColor);
		paint.setTextSize(textSize);
		float y = baseline.bottom + ElreVan_Api_Utility.dip2px(30);
		// Label i is centred under tick i, 30dp below the baseline; the list must hold no more
		// than totalGrade entries, since each index reads ticks[i].
		for (int i = 0; i < rangeTexts.size(); i++) {
			float width = paint.measureText(rangeTexts.get(i));
			Segment tick = ticks[i];
			canvas.drawText(rangeTexts.get(i), tick.left - width / 2, y, paint);
		}

		paint.setColor(sliderColor);
		float radius = slider.getRadius();
		// The shadow is set only for the thumb and cleared after, because the same paint draws the
		// lines and text on the next frame.
		paint.setShadowLayer(10, 2, 2, sliderShadowColor);
		canvas.drawCircle(slider.getX(), slider.getY(), radius, paint);
		paint.setShadowLayer(0, 0, 0, sliderShadowColor);

	}
    // endregion

    // region 公共方法。
    /**
     * 设置View的宽高，以便在父容器中是合理的布局。
     * @param widthMeasureSpec 宽度测量规范。
     * @param heightMeasureSpec 高度测量规范。
     */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { 
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

		// AT_MOST caps the default size at the spec size. UNSPECIFIED uses the default size.
		if (widthSpecMode == MeasureSpec.AT_MOST || widthSpecMode == MeasureSpec.UNSPECIFIED) {
			int defaultWidth = getResources().getDisplayMetrics().widthPixels;
			// For AT_MOST 500 on a screen 1080 pixels wide the width is 500; UNSPECIFIED gives
			// 1080.
			viewWidth = widthSpecMode == MeasureSpec.AT_MOST ? Math.min(defaultWidth, widthSpecSize) : defaultWidth;
		} else if (widthSpecMode == MeasureSpec.EXACTLY) {
			viewWidth = widthSpecSize;
		}
				
		if (heightSpecMode == MeasureSpec.AT_MOST || heightSpecMode == MeasureSpec.UNSPECIFIED) {
			int defaultHeight = ElreVan_Api_Utility.dip2px(100);
			viewHeight = heightSpecMode == MeasureSpec.AT_MOST ? Math.min(defaultHeight, heightSpecSize) : defaultHeight;
		} else if (heightSpecMode == MeasureSpec.EXACTLY) {
			viewHeight = heightSpecSize;
		}

		// viewWidth and viewHeight are kept for onSizeChanged, which centres the baseline in
		// viewWidth.
		setMeasuredDimension(viewWidth, viewHeight);
	}
    
    /**
     * 自定义View处理view边界移动.
     */
	@Override
	protected void onSizeChanged(int w, int h, int oldW, int oldH) {
		super.onSizeChanged(w, h, oldW, oldH);

		// 设置刻度底线。
		final int startX;
		final float tickDistance;
		// Any attribute value is replaced here by the width minus the 30dp paddings.
		horizontalLineLength = w - getPaddingLeft() - getPaddingRight();
		if (verticalLineLength == -1) {
			verticalLineLength = ElreVan_Api_Utility.dip2px(10);
		}
		// Integer step between ticks; positions map to grades with the fractional tick spacing.
		// For example, width 360 minus 60 padding is 300; with 4 grades the step is 100.
		stepWidth = horizontalLineLength / (totalGrade - 1);
		// With equal paddings and viewWidth equal to w, startX equals the left padding.
		startX = (viewWidth - horizontalLineLength) / 2;
		// The baseline sits at 40% of the height, 40dp in the default 100dp.
		final int startY = (int)(viewHeight * 0.4);
		final Segment baseline = this.baseline;
		baseline.setBounds(startX, startY, startX + horizontalLineLength, startY);
		// Float spacing puts the last tick exactly at the right end: with length 300 and 4 grades,
		// ticks sit at startX plus 0, 100, 200 and 300.
		tickDistance = horizontalLineLength * 1f / (totalGrade - 1);
		final Segment [] ticks = this.ticks;
		final float halfLineLength = verticalLineLength / 2f;
		for (int i = 0; i < ticks.length; i++) {
			float x = startX + i * tickDistance;
			Segment tick = ticks[i];
			tick.setBounds(x, startY - halfLineLength, x, startY + halfLineLength);
		}

		// 设置初始滑块位置。
		slider.setGrade(sliderGrade);
		setSliderPosition(ticks[sliderGrade].left, true);
		// Thumb y is the tick's vertical midpoint, which equals the baseline y.
		slider.setY(ticks[sliderGrade].top + ticks[sliderGrade].getHeight() / 2);
	}

	/**
	 * 处理触屏事件。
	 * @param event 触屏事件。
	 * @return 返回true表示是否进行相关操作。
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// onSingleTapUp returns true, so a tap's release returns here and skips the snap below;
		// onDown keeps the default false, so downs fall through.
		if (gestureDetector.onTouchEvent(event)) {
			return true;
		}

		// 处理手指离开屏幕后，将滑动条移动到指定位置。
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// A release after dragging the thumb snaps it to the nearest stop and reports grade
			// changes on the way.
			if (dragging) {
				animateSliderTo(slider.getX() - baseline.left, false);
			}
		}

		// Always consuming keeps the rest of the gesture coming to this view even when the
		// detector ignores an event.
		return true;
	}

	/**
	 * 设置滑动条的活动进度改变侦听器。
	 * @param listener 活动进度改变侦听器。
	 */
	public void setOnRangeBarListener(RangeBarListener listener) {
		// Called from setSliderPosition whenever the grade changes; null stops reporting.
		rangeListener = listener;
	}

    /**
     * 设置滑动条上方的刻度文本。
     * @param texts 刻度文本。
     */
    public void setRangeText(List<String> texts) {
        // Keeps the given list itself, so later edits to it show at the next redraw.
        rangeTexts = texts;
        invalidate();
    }

    /**
     * 设置滑动位置。
     * @param grade 滑动的位置。
     */
    public void setSliderGrade(int grade) {
        if (grade < 0) {
            grade = 0;
        }
        if (grade >= totalGrade) {
            grade = totalGrade - 1;
        }
        // Only stores the grade; the thumb moves there at the next onSizeChanged, without a
        // callback, so set it before layout.
        sliderGrade = grade;
    }
	// endregion
}
