/*
 * Action bar with a centred title and a left and a right ZWComplexButton, each of which shows
 * either an image or a text. The constructor inflates the layout, binds each complex button to its
 * inner image and text views, and then applies the XML attributes through the public setters.
 * Every drawable setter hides the button's text and every text setter hides its image, so the last
 * call decides which one shows. Text sizes here are in pixels.
 */
package com.ElreVan.Api.Fragment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ElreVan.Api.R;
import com.ElreVan.Api.View.ZWComplexButton;

/**
 * 标准化Actionbar,可在xml中配置title,drawable,button text
 */
public class ZWCommonActionbarCenter extends ConstraintLayout {
	/**
	 * Each complex button wraps an image view and a text view, reached through getButton() and
	 * getText() after bindViews.
	 */
	ZWComplexButton	leftButton;
	ZWComplexButton	rightButton;
	TextView		titleView;
	
	public ZWCommonActionbarCenter(final Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
		//获取在xml中配置的属性值
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.C0);
		if(typedArray !=null){
			// title
			setTitle(typedArray.getString(R.styleable.ZWCommonActionbarCenter_center_text));
			setTitleColor(typedArray.getColor(R.styleable.ZWCommonActionbarCenter_center_textColor, getResources().getColor(R.color.zw5_textcolor1)));
			// The size is read as pixels and applied with COMPLEX_UNIT_PX, so a dimension of 18sp
			// is passed on at its scaled pixel value, not scaled a second time.
			setTitleTextSize(typedArray.getDimensionPixelSize(R.styleable.ZWCommonActionbarCenter_center_textSize, getResources().getDimensionPixelSize(R.dimen.zw_textsize_big)));
			
			// left
			int leftDrawable = typedArray.getResourceId(R.styleable.ZWCommonActionbarCenter_left_drawable, -1);
			// A drawable wins over text, so none of the left_text attributes are read when
			// left_drawable is set.
			if (leftDrawable != -1)
			{
				setLeftBtnDrawable(context.getResources().getDrawable(leftDrawable));
				int leftDrawableSelected = typedArray.getResourceId(R.styleable.ZWCommonActionbarCenter_left_selected_drawable, -1);
				if (leftDrawableSelected != -1)
				{
					// Replaces the plain drawable just set with a selector, so the button shows
					// the selected image while in the selected state.
					setLeftBtnDrawable(selectorOf(context.getResources().getDrawable(leftDrawable), context.getResources().getDrawable(leftDrawableSelected)));
				}
			}
			else
			{
				String leftText = typedArray.getString(R.styleable.ZWCommonActionbarCenter_left_text);
				// With neither a drawable nor a text, the left button is left exactly as the
				// layout inflated it.
				if (leftText != null)
				{
					setLeftBtnText(leftText);
					// A colour state list is tried first so that colours that change with state
					// are kept. Only when it is absent is a single colour read.
					ColorStateList  leftTextColor = typedArray.getColorStateList(R.styleable.ZWCommonActionbarCenter_left_textColor);
					if (leftTextColor != null)
					{
						setLeftBtnTextColor(leftTextColor);
					}
					else
					{
						int color = typedArray.getColor(R.styleable.ZWCommonActionbarCenter_left_textColor, 0);
						// Zero is the "unset" marker here, so a colour that is literally 0 (fully
						// transparent) is never applied.
						if (color != 0)
						{
							setLeftBtnTextColor(color);
						}
					}
					int fontSize = typedArray.getDimensionPixelSize(R.styleable.ZWCommonActionbarCenter_left_textSize, getResources().getDimensionPixelSize(R.dimen.zw_textsize_big));
					setLeftBtnTextSize(fontSize);
				}
			}

			// right
			int rightDrawable = typedArray.getResourceId(R.styleable.ZWCommonActionbarCenter_right_drawable, -1);
			// Same precedence as on the left: the drawable first, then the selected variant, and
			// text only when there is no drawable.
			if (rightDrawable != -1)
			{
				setRightBtnDrawable(context.getResources().getDrawable(rightDrawable));
				int rightDrawableSelected = typedArray.getResourceId(R.styleable.ZWCommonActionbarCenter_right_selected_drawable, -1);
				if (rightDrawableSelected != -1)
				{
					setRightBtnDrawable(selectorOf(context.getResources().getDrawable(rightDrawable), context.getResources().getDrawable(rightDrawableSelected)));
				}
			}
			else
			{
				String rightText = typedArray.getString(R.styleable.ZWCommonActionbarCenter_right_text);
				if (rightText != null)
				{
					setRightBtnText(rightText);
					ColorStateList  rightTextColor = typedArray.getColorStateList(R.styleable.ZWCommonActionbarCenter_right_textColor);
					if (rightTextColor != null)
					{
						setRightBtnTextColor(rightTextColor);
					}
					else
					{
						int color = typedArray.getColor(R.styleable.ZWCommonActionbarCenter_right_textColor, 0);
						if (color != 0)
						{
							setRightBtnTextColor(color);
						}
					}
					int fontSize = typedArray.getDimensionPixelSize(R.styleable.ZWCommonActionbarCenter_right_textSize, getResources().getDimensionPixelSize(R.dimen.zw_textsize_big));
					setRightBtnTextSize(fontSize);
				}
			}
			typedArray.recycle();
		}
	}

	/**
	 * StateListDrawable uses the first state set that matches, and the empty state set matches
	 * everything, so the selected entry must be added first. If the order were swapped, a selected
	 * button would still draw normal.
	 */
	static Drawable selectorOf(Drawable normal, Drawable selected) {
		StateListDrawable stateList = new StateListDrawable();
		stateList.addState(new int[]{android.R.attr.state_selected}, selected);
		stateList.addState(new int[0], normal);
		return stateList;
	}

	private void initViews(final Context  context) {
		LayoutInflater.from(context).inflate(R.layout.common_actionbar_center, this, true);
		// bindViews links the group to its inner image and text ids, and this must run before any
		// getButton() or getText() call.
		leftButton = (ZWComplexButton)findViewById(R.id.leftGroup);
		leftButton.bindViews(R.id.leftButton,R.id.leftText);
		rightButton = (ZWComplexButton)findViewById(R.id.rightGroup);
		rightButton.bindViews(R.id.rightButton,R.id.rightText);
		titleView = (TextView) findViewById(R.id.titleText);
	}

	public void hideLeftButton()
	{
		// GONE removes the button from layout, so the constraints around it can close the space it
		// left.
		leftButton.setVisibility(View.GONE);
	}
	
	public void hideRightButton()
	{
		rightButton.setVisibility(View.GONE);
	}

	/**
	 * Also makes the button visible, which undoes an earlier hideLeftButton.
	 */
	public void setLeftButtonEnabled(boolean b)
	{
		leftButton.setEnabled(b);
		leftButton.setVisibility(View.VISIBLE);
	}
	
	public void setRightButtonEnabled(boolean b)
	{
		rightButton.setEnabled(b);
		rightButton.setVisibility(View.VISIBLE);
	}
	
	public ZWComplexButton getRightBtn()
	{
		return rightButton;
	}

	/**
	 * 设置左边按钮点击回调事件
	 */
	public void setLeftBtnClickListener(OnClickListener clickListener) {
		leftButton.setOnClickListener(clickListener);
	}
	
	/**
	 * Image and text are mutually exclusive: showing the image hides the text view.
	 */
	public void setLeftBtnDrawable(Drawable drawable){
		leftButton.getButton().setNormalImage(drawable);
		leftButton.getButton().setVisibility(View.VISIBLE);
		leftButton.getText().setVisibility(View.GONE);
	}
	
	/**
	 * Showing the text hides the image view, undoing any earlier setLeftBtnDrawable.
	 */
	public void setLeftBtnText(String leftBtnText){
		leftButton.getText().setText(leftBtnText);
		leftButton.getText().setVisibility(View.VISIBLE);
		leftButton.getButton().setVisibility(View.GONE);
	}
	
	public void setLeftBtnText(int resId){
		leftButton.getText().setText(resId);
		leftButton.getText().setVisibility(View.VISIBLE);
		leftButton.getButton().setVisibility(View.GONE);
	}
	
	public void setLeftBtnTextColor(int color){
		leftButton.getText().setTextColor(color);
	}

	public void setLeftBtnTextColor(ColorStateList colorStateList){
		leftButton.getText().setTextColor(colorStateList);
	}
	public void setLeftBtnTextSize(float size){
		// The size is taken as raw pixels, unlike ZWCommonActionbar, which uses sp.
		leftButton.getText().setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	/**
	 * 设置右边按钮点击回调事件
	 */
	public void setRightBtnClickListener(OnClickListener clickListener) {
		rightButton.setOnClickListener(clickListener);
	}

	public void setRightBtnDrawable(Drawable drawable) {
		rightButton.getButton().setNormalImage(drawable);
		rightButton.getButton().setVisibility(View.VISIBLE);
		rightButton.getText().setVisibility(View.GONE);
	}

	public void setRightBtnText(String rightBtnText){
		rightButton.getText().setText(rightBtnText);
		rightButton.getText().setVisibility(View.VISIBLE);
		rightButton.getButton().setVisibility(View.GONE);
	}
	
	public void setRightBtnText(int resId){
		rightButton.getText().setText(resId);
		rightButton.getText().setVisibility(View.VISIBLE);
		rightButton.getButton().setVisibility(View.GONE);
	}
	
	public void setRightBtnTextColor(int color){
		rightButton.getText().setTextColor(color);
	}

	public void setRightBtnTextColor(ColorStateList colorStateList){
		rightButton.getText().setTextColor(colorStateList);
	}

	public void setRightBtnTextSize(float size){
		rightButton.getText().setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
	
	public void setTitle(String titleString){
		titleView.setText(titleString);
	}
	
	public void setTitleColor(int color){
		titleView.setTextColor(color);
	}

	public void setTitleTextSize(float size){
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
	
	public void setTitle(int resId){
		titleView.setText(resId);
	}
}
