/*
 * Image button that either swaps in a dedicated drawable or tints its current drawable with a
 * color matrix filter, based on its pressed, enabled and selected state. The state overrides and
 * the image setters each pick a filter and pass it to setFilter, which chooses the drawable to
 * show and applies that filter to it. The filters built from the fixed matrices are created on
 * first use and kept in static fields shared by every instance. The custom gray filter is kept per
 * instance.
 */
package com.ElreVan.Api.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ElreVan.Api.R;

public class ZWImageButton extends androidx.appcompat.widget.AppCompatImageView {
    /**
     * Lazily built in the static getters and reused by every instance, because each one depends
     * only on a fixed matrix.
     */
    private static ColorMatrixColorFilter normalFilter;
    private static ColorMatrixColorFilter highlightFilter1,highlightFilter2;
    private static ColorMatrixColorFilter disableFilter1,disableFilter2,disableFilter3;
    /**
     * Built on the first getCustomGrayFilter call from the mode passed then, and returned
     * unchanged afterwards.
     */
    private ColorMatrixColorFilter customGrayFilter = null;

    /**
     * Adds 100 to red, green and blue and keeps alpha, so a pixel (50, 80, 200) becomes (150, 180,
     * 255) after clamping to 255. It is the pressed tint when lightGrayImage is set.
     */
    private static final float[] highlightMatrix1 = new float[]{
            1, 0, 0, 0, 100,
            0, 1, 0, 0, 100,
            0, 0, 1, 0, 100,
            0, 0, 0, 1, 0};

    /**
     * Subtracts 100 from each color channel to darken. It is the pressed tint when lightGrayImage
     * is false.
     */
    private static final float[] highlightMatrix2 = new float[]{
            1, 0, 0, 0, -100,
            0, 1, 0, 0, -100,
            0, 0, 1, 0, -100,
            0, 0, 0, 1, 0};

    /**
     * Identity matrix: the normal filter leaves every pixel unchanged.
     */
    private static final float[] normalMatrix = new float[]{
            1, 0, 0, 0, 0,
            0, 1, 0, 0, 0,
            0, 0, 1, 0, 0,
            0, 0, 0, 1, 0};

    /**
     * Disabled tint for light gray images: subtracting 150 per channel turns (200, 120, 100) into
     * (50, 0, 0).
     */
    private static final float[] disableMatrix2 = new float[]{
            1, 0, 0, 0, -150,
            0, 1, 0, 0, -150,
            0, 0, 1, 0, -150,
            0, 0, 0, 1, 0};

    /**
     * Disabled tint for dark gray images, lightening each channel by 150.
     */
    private static final float[] disableMatrix3 = new float[]{
            1, 0, 0, 0, 150,
            0, 1, 0, 0, 150,
            0, 0, 1, 0, 150,
            0, 0, 0, 1, 0};

    /**
     * These flags are only read when a filter is next chosen. If both are set, lightGrayImage wins
     * in getDisableFilter.
     */
    boolean lightGrayImage = false;
    boolean darkGrayImage = false;
    /**
     * A nonzero value overrides both gray flags for the disabled state and is added to each color
     * channel, so -80 darkens by 80.
     */
    int customGrayValue = 0;
    private Drawable normalImage;
    private Drawable selectedImage;
    private Drawable highlightImage;
    private Drawable disableImage;
    /**
     * Drawable set outside the state images (for example through src). It is used when neither a
     * selected nor a normal image is available.
     */
    private Drawable plainImage;
    private ImageView.ScaleType customScaleType = ScaleType.CENTER;


    /**
     * Only this constructor reads the ZWImageButton attributes, and it falls back to a transparent
     * background when none is given.
     */
    public ZWImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ZWImageButton);

        // -1 is the sentinel for an absent resource attribute.
        int resBackgroundID = array.getResourceId(R.styleable.ZWImageButton_backgroundRes, -1);
        if (resBackgroundID != -1) {
            setBackgroundDrawable(context.getResources().getDrawable(resBackgroundID));
        } else {
            setBackgroundColor(getResources().getColor(R.color.zw_color_transparent));
        }

        int resNormalID = array.getResourceId(R.styleable.ZWImageButton_srcNormal, -1);

        if (resNormalID != -1) {
            normalImage = context.getResources().getDrawable(resNormalID);
            // This runs setFilter before the other state images and gray flags are read. The final
            // setFilter call after recycling is what applies the state with every attribute
            // loaded.
            setNormalImage(normalImage);
        }

        this.selectedImage = array.getDrawable(R.styleable.ZWImageButton_srcSelected);
        this.highlightImage = array.getDrawable(R.styleable.ZWImageButton_srcHighlight);
        this.disableImage = array.getDrawable(R.styleable.ZWImageButton_srcDisable);
        this.lightGrayImage = array.getBoolean(R.styleable.ZWImageButton_isLightGrayImage, false);
        this.darkGrayImage = array.getBoolean(R.styleable.ZWImageButton_isDarkGrayImage, false);
        this.customGrayValue = array.getInt(R.styleable.ZWImageButton_customGrayFilter, 0);
        array.recycle();
        setFilter(getNormalFilter());
    }

    public ZWImageButton(Context context) {
        super(context);
        setFilter(getNormalFilter());
    }

    public ZWImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFilter(getNormalFilter());
    }

    /**
     * The mode argument matters only on the first call, because the cached filter is returned from
     * then on.
     */
    private ColorMatrixColorFilter getCustomGrayFilter(int mode) {
        if (customGrayFilter == null) {
            float[] gray = new float[]{
                    1, 0, 0, 0, mode,
                    0, 1, 0, 0, mode,
                    0, 0, 1, 0, mode,
                    0, 0, 0, 1, 0};

            customGrayFilter = new ColorMatrixColorFilter(gray);
        }

        return customGrayFilter;
    }

    /**
     * Precedence: customGrayValue, then lightGrayImage, then darkGrayImage, else plain
     * desaturation.
     */
    private ColorMatrixColorFilter getDisableFilter() {
        if (customGrayValue != 0) {
            return getCustomGrayFilter(customGrayValue);
        } else {
            if (lightGrayImage) {
                return getDisableFilter2();
            } else if (darkGrayImage) {
                return getDisableFilter3();
            } else {
                return getDisableFilter1();
            }
        }
    }

    /**
     * Default disabled look: setSaturation(0) turns the image fully grayscale.
     */
    private static ColorMatrixColorFilter getDisableFilter1() {
        if (disableFilter1 == null) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            disableFilter1 = new ColorMatrixColorFilter(matrix);
        }
        return disableFilter1;
    }

    private static ColorMatrixColorFilter getDisableFilter2() {
        if (disableFilter2 == null) {
            disableFilter2 = new ColorMatrixColorFilter(disableMatrix2);
        }
        return disableFilter2;
    }

    private static ColorMatrixColorFilter getDisableFilter3() {
        if (disableFilter3 == null) {
            disableFilter3 = new ColorMatrixColorFilter(disableMatrix3);
        }
        return disableFilter3;
    }

    private ColorMatrixColorFilter getHighlightFilter() {
        if (lightGrayImage) {
            return getHighlightFilter1();
        } else {
            return getHighlightFilter2();
        }
    }

    private static ColorMatrixColorFilter getHighlightFilter1() {
        if (highlightFilter1 == null) {
            highlightFilter1 = new ColorMatrixColorFilter(highlightMatrix1);
        }
        return highlightFilter1;
    }

    private static ColorMatrixColorFilter getHighlightFilter2() {
        if (highlightFilter2 == null) {
            highlightFilter2 = new ColorMatrixColorFilter(highlightMatrix2);
        }
        return highlightFilter2;
    }

    private static ColorMatrixColorFilter getNormalFilter() {
        if (normalFilter == null) {
            normalFilter = new ColorMatrixColorFilter(normalMatrix);
        }
        return normalFilter;
    }

    /**
     * A highlight or disable drawable, if present, is shown as is without the filter while pressed
     * or disabled. Otherwise the selected image (when selected and not pressed), the normal image
     * or the plain image is shown with the filter applied.
     */
    @SuppressLint("NewApi")
    private void setFilter(ColorMatrixColorFilter filter) {
        Drawable resource = null;

        if (isPressed() && this.highlightImage != null) {
            setScaleType(this.customScaleType);
            setImageDrawable(this.highlightImage);
            return;
        } else if (!isEnabled() && this.disableImage != null) {
            setScaleType(this.customScaleType);
            setImageDrawable(this.disableImage);
            return;
        } else if (isSelected() && !isPressed()) {
            resource = this.selectedImage;
        } else {
            resource = this.normalImage;
        }

        // Falls back to the normal image, then to the last drawable set that is not a state drawable.
        if (resource == null) {
            resource = this.normalImage;
        }

        if (resource == null) {
            Drawable current = getDrawable();
            // The current drawable is recorded as plain only when it is not a state drawable, so a
            // highlight or disable image left on screen is never tinted later as the plain image.
            if (current == null || (current != this.highlightImage && current != this.disableImage)) {
                this.plainImage = current;
            }
            resource = this.plainImage;
        }

        if (resource != null) {
            // mutate keeps the color filter on this drawable from affecting other drawables loaded
            // from the same resource.
            resource.mutate();
            resource.setColorFilter(filter);
            setScaleType(this.customScaleType);
            setImageDrawable(resource);
        }
    }

    /**
     * Only sets the flag. The new tint appears at the next state change or image setter call.
     */
    public void enableDarkGrayImage() {
        this.darkGrayImage = true;
    }

    public void enableLightGrayImage() {
        this.lightGrayImage = true;
    }

    /**
     * Applied the next time setFilter runs, not immediately.
     */
    public void setCustomScaleType(ImageView.ScaleType scaleType) {
        this.customScaleType = scaleType;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // super runs first so that isEnabled reports the new value. Disabling goes through
        // setSelected(false), which applies the disabled filter because the view is already
        // disabled by then.
        super.setEnabled(enabled);
        if (enabled) {
            setFilter(getNormalFilter());
        } else {
            setSelected(false);
        }
    }

    /**
     * Does not refresh the view. The image is first shown on the next press.
     */
    public void setHighlightImage(Drawable highlightImage) {
        this.highlightImage = highlightImage;
    }

    public void setNormalImage(Drawable normalImage) {
        this.normalImage = normalImage;
        setFilter(isEnabled() ? getNormalFilter() : getDisableFilter());
    }

    @Override
    public void setPressed(boolean pressed) {
        // The enabled check comes first, so a disabled button keeps its disabled look even while
        // pressed.
        super.setPressed(pressed);
        if (!isEnabled()) {
            setFilter(getDisableFilter());
        } else if (!pressed) {
            setFilter(getNormalFilter());
        } else {
            setFilter(getHighlightFilter());
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (isEnabled()) {
            setFilter(getNormalFilter());
        } else {
            setFilter(getDisableFilter());
        }

    }

    /**
     * Refreshes at once with the filter for the current enabled state.
     */
    public void setSelectedImage(Drawable selectedImage) {
        this.selectedImage = selectedImage;
        setFilter(isEnabled() ? getNormalFilter() : getDisableFilter());
    }
}
