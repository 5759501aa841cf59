/*
 * Shrinks the text size one pixel at a time until the text's measured width fits the view's width
 * minus horizontal padding. It refits whenever the width or the text changes. initPaint records
 * the size the view starts with as the upper bound, and measuring uses a private copy of the paint
 * so trial sizes do not touch the drawn paint. fitTextToWidth then applies the chosen size in
 * pixels.
 */
package com.ElreVan.Api.View;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/** A Text view that can adjust font size automatically to fit the text inside */
public class ZWAutofitTextView extends AppCompatTextView {

	// Minimum text size for this text view
	private static float minTextSize = 10;
	/**
	 * Used as the upper bound when the starting text size is 10px or less.
	 */
	private static float fallbackTextSize = 10;
	private float minSize;

	private Paint textPaint;

	private float maxTextSize;

	public ZWAutofitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	private void initPaint() {
		textPaint = new Paint();
		textPaint.set(this.getPaint());
		// getTextSize returns pixels. The bound is taken once at construction, so a text size set
		// later does not raise it.
		maxTextSize = this.getTextSize();
		// For example, a starting size of 8px is replaced with 10px.
		if(maxTextSize<=minTextSize){
			maxTextSize = fallbackTextSize;
		}
		minSize = minTextSize;
	}

	private void fitTextToWidth(String text, int availableWidth) {
		// Before layout the width is 0, so no fitting happens. onSizeChanged fits again once a
		// width is known.
		if (availableWidth > 0) {
			availableWidth = availableWidth - getPaddingLeft() - getPaddingRight();
			float trySize = maxTextSize;

			textPaint.setTextSize(trySize);
			// The loop stops at minSize even if the text is still too wide, so long text may
			// overflow at 10px.
			while ((trySize > minSize) && (textPaint.measureText(text) > availableWidth)) {
				trySize--; // reduce text size by 1
				if(trySize<=minSize){
					trySize = minSize;
					break;
				}
				textPaint.setTextSize(trySize);
			}

			setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Height-only changes do not affect the fit, so they are ignored.
		if (w != oldw) {
			fitTextToWidth(getText().toString(), w);
		}
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start, final int before,
			final int after) {
		super.onTextChanged(text, start, before, after);
		// Fits against the current width, which is 0 before the first layout and so skipped.
		fitTextToWidth(text.toString(), this.getWidth());
	}
}
