/*
 * Compound action bar with a left button, a right button and a title, built by inflating a fixed
 * layout and then configured from XML attributes or later from code. The constructor inflates
 * first so the three view fields exist, and then applies the visibility, text, drawable, colour
 * and size attributes for each part. The public setters act directly on the same three views after
 * construction.
 */
package com.ElreVan.Api.Fragment;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ElreVan.Api.R;

/**
 * 标准化Actionbar,可在xml中配置visible,title,drawable,button text
 */
public class ZWCommonActionbar extends RelativeLayout {
	Button leftButton;
	Button rightButton;
	TextView titleView;
	
	/**
	 * Fallback title colour, used when the XML sets no title text colour.
	 */
	private final String defaultTitleColor = "#0A1F44";

	public ZWCommonActionbar(final Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
		//获取在xml中配置的属性值
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.B0);
		if(typedArray !=null){
			//更新title是否可见性和title的文字颜色
			if(typedArray.getBoolean(R.styleable.ZWCommonActionbar_title_visible, true)){
				String titleString = typedArray.getString(R.styleable.ZWCommonActionbar_title_text);
				titleView.setText(titleString);
				int titleColor = typedArray.getColor(R.styleable.ZWCommonActionbar_title_textColor, Color.parseColor(defaultTitleColor));
				titleView.setTextColor(titleColor);
			}else{
				// INVISIBLE rather than GONE, so the title keeps its space in the layout.
				titleView.setVisibility(INVISIBLE);
			}
			
			//更新leftbtn是否可见性和button的text或drawable以及文字颜色和大小
			if(typedArray.getBoolean(R.styleable.ZWCommonActionbar_left_button_visible, true)){
				// A drawable takes precedence over text: when a drawable resource is set, the
				// text, colour and size attributes for this button are ignored, so no text is set
				// from XML.
				int drawableResouce = typedArray.getResourceId(R.styleable.ZWCommonActionbar_left_button_drawable, -1);
				if(drawableResouce != -1){
					// The drawable goes in the start (left) compound slot, and the other three
					// slots are cleared.
					leftButton.setCompoundDrawablesWithIntrinsicBounds(drawableResouce, 0, 0, 0);
				}else{
					String buttonString = typedArray.getString(R.styleable.ZWCommonActionbar_left_button_text);
					leftButton.setText(buttonString);
					
					int buttonColor = typedArray.getColor(R.styleable.ZWCommonActionbar_left_button_textColor, 
							Color.BLACK);
					leftButton.setTextColor(buttonColor);
					
					// Read as a plain integer and passed to setTextSize(float), which treats it as
					// sp, so the default 14 gives 14sp.
					int buttonSize = typedArray.getInteger(R.styleable.ZWCommonActionbar_left_button_textSize, 14);
					leftButton.setTextSize(buttonSize); 
				}
			}else{
				leftButton.setVisibility(INVISIBLE);
			}
			
			//更新right是否可见性和button的text或drawable
			if(typedArray.getBoolean(R.styleable.ZWCommonActionbar_right_button_visible, true)){
				int drawable = typedArray.getResourceId(R.styleable.ZWCommonActionbar_right_button_drawable, -1);
				if(drawable != -1){
					rightButton.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
				}else{
					String text = typedArray.getString(R.styleable.ZWCommonActionbar_right_button_text);
					rightButton.setText(text);
					
					int textColor = typedArray.getColor(R.styleable.ZWCommonActionbar_right_button_textColor,
							Color.BLACK);
					rightButton.setTextColor(textColor);
					
					int textSize = typedArray.getInteger(R.styleable.ZWCommonActionbar_right_button_textSize, 14);
					rightButton.setTextSize(textSize);
				}
			}else{
				rightButton.setVisibility(INVISIBLE);
			}
			// Recycling must come after the last attribute read, because the TypedArray can't be
			// used once it is returned to the pool.
			typedArray.recycle();
		}
	}

	/**
	 * Must run before anything touches leftButton, rightButton or titleView, because they stay
	 * null until this finds them in the inflated layout.
	 */
	private void initViews(final Context context) {
		LayoutInflater.from(context).inflate(R.layout.common_actionbar, this, true);
		leftButton = (Button)findViewById(R.id.common_actionbar_leftbtn);
		rightButton = (Button) findViewById(R.id.common_actionbar_rightbtn);
		titleView = (TextView) findViewById(R.id.common_actionbar_title);
	}

	/**
	 * 设置左边按钮点击回调事件
	 */
	public void setLeftBtnClickListener(OnClickListener clickListener) {
		leftButton.setOnClickListener(clickListener);
	}
	
	public void setLeftBtnDrawable(Drawable drawable){
		// Sets the drawable at its intrinsic size in the left slot and clears the top, right and
		// bottom slots.
		leftButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
	}
	
	public void setLeftBtnText(String leftBtnText){
		leftButton.setText(leftBtnText);
	}
	
	public void setLeftBtnText(int resId){
		leftButton.setText(resId);
	}

	public void setLeftBtnTextColor(int color){
		leftButton.setTextColor(color);
	}
	
	public void setLeftBtnVisible(boolean isVisible){
		// Hiding uses INVISIBLE, so the button keeps its width and the other views don't shift.
		leftButton.setVisibility(isVisible?VISIBLE:INVISIBLE);
	}

	/**
	 * 设置右边按钮点击回调事件
	 */
	public void setRightBtnClickListener(OnClickListener clickListener) {
		rightButton.setOnClickListener(clickListener);
	}

	public void setRightBtnDrawable(Drawable drawable) {
		rightButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
	}

	public void setRightBtnText(String rightBtnText){
		rightButton.setText(rightBtnText);
	}
	
	public void setRightBtnText(int resId){
		rightButton.setText(resId);
	}
	
	public void setRightBtnTextColor(int color){
		rightButton.setTextColor(color);
	}

	public void setRightBtnVisible(boolean isVisible){
		rightButton.setVisibility(isVisible?VISIBLE:INVISIBLE);
	}
	
	public void setTitle(String titleString){
		titleView.setText(titleString);
	}
	
	public void setTitle(int resId){
		titleView.setText(resId);
	}
}
