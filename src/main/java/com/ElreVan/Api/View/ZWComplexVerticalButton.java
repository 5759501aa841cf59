/*
 * Inflates an image button above a text label and sets them up from XML attributes: label text, up
 * to three images and a grey tint. Enabled, pressed and selected states on the container are
 * passed to both children.
 */
package com.ElreVan.Api.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ElreVan.Api.R;

public class ZWComplexVerticalButton extends RelativeLayout {
	private ZWImageButton button;
	private TextView text;
	
	public ZWComplexVerticalButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The layout must be inflated first, because the attribute code below writes straight into
		// text and button.
		initViews(context);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ZWComplexVerticalButton);
		if (a != null) {
			String name = a.getString(R.styleable.ZWComplexVerticalButton_complex_text);
			
			text.setText(name);
			
			// -1 marks an image attribute missing from XML, and then the button keeps its default
			// image.
			int imageId = a.getResourceId(R.styleable.ZWComplexVerticalButton_normalImage, -1);
			if (imageId != -1) {
				button.setNormalImage(context.getResources().getDrawable(imageId));
			}
			
			imageId = a.getResourceId(R.styleable.ZWComplexVerticalButton_highlightImage, -1);
			if (imageId != -1) {
				button.setHighlightImage(context.getResources().getDrawable(imageId));
			}
			
			imageId = a.getResourceId(R.styleable.ZWComplexVerticalButton_selectedImage, -1);
			if (imageId != -1) {
				button.setSelectedImage(context.getResources().getDrawable(imageId));
			}
			
			// The two grey options are independent; when both are true, both enable calls run,
			// light first.
			boolean isLightGrayImage = a.getBoolean(R.styleable.ZWComplexVerticalButton_complex_isLightGrayImage, false);
			if (isLightGrayImage) {
				button.enableLightGrayImage();
			}
			
			boolean isDarkGrayImage = a.getBoolean(R.styleable.ZWComplexVerticalButton_complex_isDarkGrayImage, false);
			if (isDarkGrayImage) {
				button.enableDarkGrayImage();;
			}
			
			// Recycling returns the TypedArray, so no attribute reads may follow.
			a.recycle();
		}
	}
	
	private void initViews(Context context) {
		LayoutInflater.from(context).inflate(R.layout.complex_verticalbutton, this, true);
		
		button = (ZWImageButton)findViewById(R.id.buttonImage);
		text = (TextView)findViewById(R.id.buttonText);
		// Setting a listener makes the container clickable, so it receives press states that the
		// overrides below pass to the children.
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			}
		});
	}
	
	public ZWImageButton getButton() {
		return button;
	}
	
	public TextView getText() {
		return text;
	}

	/**
	 * No null checks are needed here because the constructor always inflates both children.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);;
		button.setEnabled(enabled);
		text.setEnabled(enabled);
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		button.setPressed(pressed);
		text.setPressed(pressed);
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		button.setSelected(selected);
		text.setSelected(selected);
	}

}
