/*
 * Action bar with a back button on the left, a title next to it and a right button that can show
 * an image and a text. The constructor inflates the layout, binds the two complex buttons, and
 * applies the title and right-button attributes from XML. Showing the back button and the right
 * image works by making their parent RelativeLayout visible, so the layout must keep those views
 * inside a RelativeLayout.
 */
package com.ElreVan.Api.Fragment;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ElreVan.Api.R;
import com.ElreVan.Api.View.ZWComplexButton;

/**
 * 标准化Actionbar,可在xml中配置title,drawable,button text
 */
public class ZWCommonActionbarLeft extends ConstraintLayout {
	ZWComplexButton backButton;
	ZWComplexButton  rightButton;
	TextView	titleView;
	
	public ZWCommonActionbarLeft(final Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
		//获取在xml中配置的属性值
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.D0);
		if(typedArray !=null){
			// title
			setTitle(typedArray.getString(R.styleable.ZWCommonActionbarLeft_back_text));
			setTitleColor(typedArray.getColor(R.styleable.ZWCommonActionbarLeft_back_textColor, getResources().getColor(R.color.zw5_textcolor1)));

			// right
			int rightDrawable = typedArray.getResourceId(R.styleable.ZWCommonActionbarLeft_more_button_drawable, -1);
			if (rightDrawable != -1)
			{
				setRightBtnDrawable(context.getResources().getDrawable(rightDrawable));
				int rightDrawableSelected = typedArray.getResourceId(R.styleable.ZWCommonActionbarLeft_more_button_selected_drawable, -1);
				if (rightDrawableSelected != -1)
				{
					setRightBtnDrawable(ZWCommonActionbarCenter.selectorOf(context.getResources().getDrawable(rightDrawable), context.getResources().getDrawable(rightDrawableSelected)));
				}
			}
			else
			{
				// Runs whenever no drawable is given, so the right text is made visible even when
				// the attribute is absent and the text is null.
				setRightBtnText(typedArray.getString(R.styleable.ZWCommonActionbarLeft_more_button_text));
				// Falls back to the zw5_blue colour resource when no text colour is set.
				setRightBtnTextColor(typedArray.getColor(R.styleable.ZWCommonActionbarLeft_more_button_textColor, getResources().getColor(R.color.zw5_blue)));
			}
			typedArray.recycle();
		}
	}

	private void initViews(final Context  context) {
		LayoutInflater.from(context).inflate(R.layout.common_actionbar_left, this, true);
		backButton = (ZWComplexButton) findViewById(R.id.backButtonLayout);
		// The back button is bound with 0 as its text id.
		backButton.bindViews(R.id.backButton, 0);
		rightButton = (ZWComplexButton)findViewById(R.id.rightGroup);
		rightButton.bindViews(R.id.rightBtnButton, R.id.rightBtnText);
		titleView = (TextView) findViewById(R.id.titleText);
	}

	public void showBackButton()
	{
		// The cast requires the image's direct parent to be a RelativeLayout, or a
		// ClassCastException is thrown.
		RelativeLayout layout = (RelativeLayout)(backButton.getButton().getParent());
		layout.setVisibility(View.VISIBLE);
	}
	

	/**
	 * 设置左边按钮点击回调事件
	 */
	public void setLeftBtnClickListener(OnClickListener clickListener) {
		backButton.setOnClickListener(clickListener);
		// Setting a listener also shows the back button's container, so callers need no separate
		// show call.
		showBackButton();
	}
	

	/**
	 * 设置右边按钮点击回调事件
	 */
	public void setRightBtnClickListener(OnClickListener clickListener) {
		rightButton.setOnClickListener(clickListener);
	}

	public void setRightBtnDrawable(Drawable drawable) {
		rightButton.getButton().setNormalImage(drawable);
		// Unlike ZWCommonActionbarCenter, this leaves the text view as it was, so the image and
		// the text can show together.
		RelativeLayout layout = (RelativeLayout)(rightButton.getButton().getParent());
		layout.setVisibility(View.VISIBLE);
	}

	public void setRightBtnText(String rightBtnText){
		rightButton.getText().setText(rightBtnText);
		// Only makes the text visible. Nothing here hides the image.
		rightButton.getText().setVisibility(View.VISIBLE);
	}
	
	public void setRightBtnText(int resId){
		rightButton.getText().setText(resId);
		rightButton.getText().setVisibility(View.VISIBLE);
	}
	
	public void setRightBtnTextColor(int color){
		rightButton.getText().setTextColor(color);
	}


	public void setTitle(String titleString){
		titleView.setText(titleString);
	}

	
	public void setTitleColor(int color){
		titleView.setTextColor(color);
	}
	
	public void setTitle(int resId){
		titleView.setText(resId);
	}
}
