/*
 * Image view that tints its picture through shared color-matrix filters to show pressed, focused,
 * selected and disabled looks. Each state change ends in setFilter, which picks the selected or
 * normal drawable (falling back to the view's current one), mutates it, applies the filter and
 * sets it back with the custom scale type. The four filters are built lazily on first use and then
 * shared by all instances through static fields. Each constructor installs touch and focus
 * listeners that switch between the highlight and normal filters, while setEnabled, setSelected
 * and setPressed choose between the normal and disabled filters.
 */
package com.BraroTra.CPSDK.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.BraroTra.CPSDK.ResourceIds;

public class ZWImageButton extends AppCompatImageView {
    private static final float[] SHIFT_MATRIX;
    private static final float[] normalMatrix;
    /**
     * Same 4x5 row-major ColorMatrix layout as the others, but with -50 in the red, green and blue
     * offset slots, so each channel is darkened; used as the disabled look when grayImage is true.
     */
    private static final float[] disableMatrix = new float[]{1.0F, 0.0F, 0.0F, 0.0F, -50.0F, 0.0F, 1.0F, 0.0F, 0.0F, -50.0F, 0.0F, 0.0F, 1.0F, 0.0F, -50.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F};
    /**
     * Null until the matching getter first runs; after that the same filter object is reused by
     * every button.
     */
    private static ColorMatrixColorFilter normalFilter;
    private static ColorMatrixColorFilter highlightFilter;
    private static ColorMatrixColorFilter disableInvertFilter;
    private static ColorMatrixColorFilter disableSaturationFilter;
    /**
     * Last value passed to setEnabled; decides whether state changes apply the normal or the
     * disabled filter.
     */
    private boolean enabled = true;
    /**
     * Makes setFilter prefer selectedDrawable over normalDrawable; set to false whenever the
     * button is disabled.
     */
    private boolean selected = false;
    /**
     * Read from the isGrayImage attribute; true picks the darkening matrix for the disabled look,
     * false picks full desaturation.
     */
    boolean grayImage = false;
    /**
     * Re-applied each time setFilter sets the drawable, so a value from setCustomScaleType only
     * shows on the next state change.
     */
    private ScaleType scaleType = ScaleType.CENTER;
    private Drawable normalDrawable;
    private Drawable selectedDrawable;

    public ZWImageButton(Context context) {
        super(context);
        this.setButtonFocusChanged(this);
        this.setFilter(getNormalFilter());
    }

    public ZWImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In edit mode (layout preview) attributes, listeners, filter and background are all
        // skipped, leaving a plain image view.
        if (!this.isInEditMode()) {
            TypedArray arr = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.ZWImageButton);
            this.normalDrawable = arr.getDrawable(ResourceIds.Styleable.ZWImageButton_srcNormal);
            this.selectedDrawable = arr.getDrawable(ResourceIds.Styleable.ZWImageButton_srcSelected);
            this.grayImage = arr.getBoolean(ResourceIds.Styleable.ZWImageButton_isGrayImage, false);
            // All values are read before recycling, because the TypedArray can't be used
            // afterwards.
            arr.recycle();
            this.setButtonFocusChanged(this);
            this.setFilter(getNormalFilter());
            this.setBackgroundColor(this.getResources().getColor(ResourceIds.ColorRes.zw_color_transparent));
        }
    }

    /**
     * Unlike the two-argument form, this reads no styled attributes, so both drawables stay null
     * until their setters run and setFilter falls back to getDrawable().
     */
    public ZWImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setButtonFocusChanged(this);
        this.setFilter(getNormalFilter());
    }

    static {
        // Identity matrix with +50 in the red, green and blue offset slots, brightening the image;
        // used for the pressed and focused highlight.
        SHIFT_MATRIX = new float[]{1.0F, 0.0F, 0.0F, 0.0F, 50.0F, 0.0F, 1.0F, 0.0F, 0.0F, 50.0F, 0.0F, 0.0F, 1.0F, 0.0F, 50.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F};
        normalMatrix = new float[]{1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F};
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.enabled = enabled;
        if (enabled) {
            this.setFilter(getNormalFilter());
        } else {
            // Only the local flag is cleared; super.setSelected is not called, so the view's own
            // selected state is left unchanged.
            this.selected = false;
            this.setFilter(getDisableFilter());
        }

    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        this.selected = selected;
        // Re-applying the filter is what swaps in the drawable for the new selection, because
        // setFilter chooses the drawable from this.selected.
        if (this.enabled) {
            this.setFilter(getNormalFilter());
        } else {
            this.setFilter(getDisableFilter());
        }

    }

    public void setNormalImage(Drawable normalDrawable) {
        this.normalDrawable = normalDrawable;
        this.setFilter(this.enabled ? getNormalFilter() : getDisableFilter());
    }

    public void setCustomScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public void setSelectedImage(Drawable selectedDrawable) {
        this.selectedDrawable = selectedDrawable;
        this.setFilter(this.enabled ? getNormalFilter() : getDisableFilter());
    }

    private void setButtonFocusChanged(View view) {
        view.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View touchedView, MotionEvent event) {
                // 0 is ACTION_DOWN, 1 is ACTION_UP and 3 is ACTION_CANCEL. Returning false lets
                // the view's normal click and press handling still receive the event.
                if (event.getAction() == 0) {
                    ZWImageButton.this.setFilter(getHighlightFilter());
                } else if (event.getAction() == 1 || event.getAction() == 3) {
                    ZWImageButton.this.setFilter(getNormalFilter());
                }

                return false;
            }
        });
        view.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                if (focused) {
                    ZWImageButton.this.setFilter(getHighlightFilter());
                } else {
                    ZWImageButton.this.setFilter(getNormalFilter());
                }

            }
        });
    }

    /**
     * Only the release is handled here; the pressed look comes from the touch listener on
     * ACTION_DOWN.
     */
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (!pressed) {
            if (this.enabled) {
                this.setFilter(getNormalFilter());
            } else {
                this.setFilter(getDisableFilter());
            }
        }

    }

    private ColorMatrixColorFilter getDisableFilter() {
        return this.grayImage ? getDisableFilter2() : getDisableFilter1();
    }

    @SuppressLint("NewApi")
    private void setFilter(ColorMatrixColorFilter filter) {
        // Fallback chain: for example, when selected with no selectedDrawable, normalDrawable is
        // used, and when both are null the drawable already in the view is tinted.
        Drawable drawable = this.selected ? this.selectedDrawable : this.normalDrawable;
        if (drawable == null) {
            drawable = this.normalDrawable;
        }

        if (drawable == null) {
            drawable = this.getDrawable();
        }

        if (drawable != null) {
            // mutate gives this drawable its own state, so the color filter does not spill onto
            // other drawables loaded from the same resource.
            drawable.mutate();
            drawable.setColorFilter(filter);
            this.setScaleType(this.scaleType);
            this.setImageDrawable(drawable);
        }

    }

    private static ColorMatrixColorFilter getNormalFilter() {
        if (normalFilter == null) {
            normalFilter = new ColorMatrixColorFilter(normalMatrix);
        }

        return normalFilter;
    }

    private static ColorMatrixColorFilter getHighlightFilter() {
        if (highlightFilter == null) {
            highlightFilter = new ColorMatrixColorFilter(SHIFT_MATRIX);
        }

        return highlightFilter;
    }

    private static ColorMatrixColorFilter getDisableFilter1() {
        if (disableSaturationFilter == null) {
            ColorMatrix cm = new ColorMatrix();
            // Saturation 0 maps every pixel to its gray value.
            cm.setSaturation(0.0F);
            disableSaturationFilter = new ColorMatrixColorFilter(cm);
        }

        return disableSaturationFilter;
    }

    private static ColorMatrixColorFilter getDisableFilter2() {
        if (disableInvertFilter == null) {
            disableInvertFilter = new ColorMatrixColorFilter(disableMatrix);
        }

        return disableInvertFilter;
    }
}
