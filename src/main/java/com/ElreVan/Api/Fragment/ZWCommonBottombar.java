/*
 * Bottom bar with a cancel image button, an OK image button and a title, inflated from a fixed
 * layout. The constructor inflates first so the view fields exist, and then sets the title's text
 * or visibility from XML. The left and right listener setters map onto the cancel and OK buttons.
 */
package com.ElreVan.Api.Fragment;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ElreVan.Api.R;
import com.ElreVan.Api.View.ZWImageButton;

/**
 * 标准化Bottombar,可在xml中配置title的visible和text
 */
public class ZWCommonBottombar extends RelativeLayout {
	ZWImageButton cancelButton;
	ZWImageButton okButton;
	TextView titleView;

	public ZWCommonBottombar(final Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
		// 获取在xml中配置的属性值
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.F0);
		if (typedArray != null) {
			// 更新title是否可见性和title的文字
			if (typedArray.getBoolean(R.styleable.ZWCommonBottombar_bottom_title_visible, true)) {
				String titleString = typedArray.getString(R.styleable.ZWCommonBottombar_bottom_title_text);
				titleView.setText(titleString);
			} else {
				// INVISIBLE keeps the title's space, so the two buttons stay in place.
				titleView.setVisibility(INVISIBLE);
			}
			typedArray.recycle();
		}
	}

	private void initViews(final Context context) {
		LayoutInflater.from(context).inflate(R.layout.common_bottombar, this, true);
		cancelButton = (ZWImageButton)findViewById(R.id.cancelBtn);
		okButton = (ZWImageButton)findViewById(R.id.okBtn);
		titleView = (TextView) findViewById(R.id.common_bottombar_title);
	}

	/**
	 * 设置左边按钮点击回调事件
	 */
	public void setLeftBtnClickListener(OnClickListener clickListener) {
		// "Left" here means the cancel button.
		cancelButton.setOnClickListener(clickListener);
	}
	
	/**
	 * 设置右边按钮点击回调事件
	 */
	public void setRightBtnClickListener(OnClickListener clickListener) {
		// "Right" here means the OK button.
		okButton.setOnClickListener(clickListener);
	}	

	public void setTitle(String titleString){
		titleView.setText(titleString);
	}
	
	
}
