// Stand-in for the white progressview library (no registry serves it): a ring that fills with the
// progress (0-100) and shows the percentage, or spins while the amount is unknown.
package com.white.progressview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a grey full-circle track, then a blue arc over it: while spinning, a 90° arc that moves on
 * 6° each frame and asks for the next frame only while visible; otherwise a sweep of 3.6° per
 * percent from the top, so progress 25 sweeps 90°, with the percentage centred.
 */
public class CircleProgressView extends View {
    private static final int RING_COLOR = Color.rgb(0x21, 0x96, 0xF3);
    private static final int TRACK_COLOR = Color.rgb(0xDD, 0xDD, 0xDD);

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();
    private int progress;
    private boolean spinning;
    private boolean textVisible = true;
    private float spinAngle;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(4 * density);
        textPaint.setColor(RING_COLOR);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * density);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /** True spins the ring instead of filling it. */
    public void setAnimation(boolean spinning) {
        this.spinning = spinning;
        invalidate();
    }

    public void setTextVisible(boolean visible) {
        textVisible = visible;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = ringPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight()) - 2 * inset;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        ringBounds.set(left, top, left + size, top + size);
        ringPaint.setColor(TRACK_COLOR);
        canvas.drawArc(ringBounds, 0, 360, false, ringPaint);
        ringPaint.setColor(RING_COLOR);
        if (spinning) {
            canvas.drawArc(ringBounds, spinAngle, 90, false, ringPaint);
            spinAngle = (spinAngle + 6) % 360;
            if (getVisibility() == VISIBLE) {
                postInvalidateOnAnimation();
            }
        } else {
            canvas.drawArc(ringBounds, -90, 3.6f * progress, false, ringPaint);
        }
        if (textVisible && !spinning) {
            float baseline = ringBounds.centerY() - (textPaint.ascent() + textPaint.descent()) / 2f;
            canvas.drawText(progress + "%", ringBounds.centerX(), baseline, textPaint);
        }
    }
}
