/*
 * Draws a horizontal progress bar as a rounded track with a gradient-filled rounded bar whose
 * length is currentCount/maxCount of barWidth. onMeasure and onSizeChanged set the bar size,
 * setCurrentCount clamps the value and redraws, and onDraw reads all of these. When the current
 * count equals the maximum, onDraw paints only a track in the empty color instead of a full bar.
 */
package com.BraroTra.ZWCAD.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.BraroTra.ZWCAD.R;

public class ZWHorizontalProgressBarView extends View {
    /**
     * Defaults to 100. setMaxCount neither redraws nor re-clamps the current count.
     */
    private float maxCount = 100;//最大值
    private float currentCount;//当前进度
    private int barWidth;//宽度
    private int barHeight;//高度
    private LinearGradient gradient;//渐变色
    Paint paint = new Paint();
    //渐变色
    final int[] gradientColors = new int[]{0xFF3784F5, 0xFF9C00B8};
    RectF backgroundRect;//用来画背景的Rect
    RectF progressRect;//用来画进度的Rect
    RectF edgeRect;

    public ZWHorizontalProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRects(context);
    }

    public ZWHorizontalProgressBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initRects(context);
    }

    //dp转px
    private int dpToPx(int dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        // Adding or subtracting 0.5 before truncation rounds to the nearest pixel away from zero.
        // For example, 5dp at density 2.75 gives 13.75 + 0.5 = 14.25, which becomes 14.
        return (int) (dp >= 0 ? (dp * density + 0.5f) : (dp * density - 0.5f));
    }

    //创建渐变色
    private LinearGradient createGradient(float percent) {
        // The gradient runs from the left edge to the progress end, so its full color range is
        // spread over the filled part only. For example, width 200 at percent 0.25 spreads it over
        // x from 0 to 50.
        gradient = new LinearGradient(0, 0, barWidth * percent, barHeight,
                gradientColors, null, Shader.TileMode.CLAMP);
        return gradient;
    }

    private void initRects(Context context) {
        backgroundRect = new RectF(0, 0, 0, 0);
        progressRect = new RectF(0, 0, 0, 0);
        edgeRect = new RectF(0, 0, 0, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setAntiAlias(true);
        // Half the height makes the bar ends semicircular. For example, height 14 gives radius 7.
        int radius = barHeight / 2;
        if (maxCount != currentCount) {
            //底框
            paint.setColor(getResources().getColor(R.color.zw_file_progress_background_color));
            backgroundRect.right = barWidth;
            backgroundRect.bottom = barHeight;
            canvas.drawRoundRect(backgroundRect, radius, radius, paint);
            //进度条
            float percent = currentCount / maxCount;
            progressRect.right = barWidth * percent;
            progressRect.bottom = barHeight;
            paint.setShader(createGradient(percent));
            canvas.drawRoundRect(progressRect, radius, radius, paint);
            //画矩形包裹圆角边
            edgeRect.left = barWidth * percent - radius;
            edgeRect.right = barWidth * percent;
            edgeRect.bottom = barHeight;
            canvas.drawRect(edgeRect, paint);
        } else {
            paint.setColor(getResources().getColor(R.color.zw_file_progress_empty_color));
            backgroundRect.right = barWidth;
            backgroundRect.bottom = barHeight;
            canvas.drawRoundRect(backgroundRect, radius, radius, paint);
        }
        // Clears the gradient so the next draw's track uses its plain color, because a paint's
        // shader overrides its color.
        paint.setShader(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthValue = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightValue = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;
        // Both EXACTLY and AT_MOST take the full offered width. UNSPECIFIED gives width 0.
        if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
            //这里可以获得match_parent fill_parent 具体值
            width = widthValue;
        } else {
            width = 0;
        }
        barWidth = width;
        // Only EXACTLY uses the offered height. wrap_content (AT_MOST) and UNSPECIFIED both use
        // the 5dp default.
        if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
            //未指定具体高度时使用默认高度5dp
            int defaultHeight = dpToPx(5);
            height = defaultHeight;
        } else {
            height = heightValue;
        }
        barHeight = height;

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Replaces the width from onMeasure with the width minus left and right padding. barHeight
        // is not changed here.
        barWidth = w - getPaddingRight() - getPaddingLeft();
    }

    //公开的方法，改变当前进度
    public void setCurrentCount(float currentCount) {
        // Values above the maximum are clamped to it, which selects the empty-color branch in
        // onDraw. Values below zero pass through unchanged.
        this.currentCount = currentCount > this.maxCount ? this.maxCount : currentCount;
        invalidate();
    }

    //公开方法，设置最大进度
    public void setMaxCount(float maxCount) {
        this.maxCount = maxCount;
    }

}
