/*
 * Groups a ZWImageButton and a TextView inside a RelativeLayout. Enabled, pressed and selected
 * states set on the group are copied to whichever children were bound.
 */
package com.ElreVan.Api.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

/*
 * Combine ZWImageButton and a text together to create a new view
 * */
public class ZWComplexButton extends RelativeLayout {
	private ZWImageButton button;
	private TextView text;
	
	public ZWComplexButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * The group is found under v by groupId and must be a ZWComplexButton, or the cast fails. Its
	 * listener goes on the group itself, so clicks report the group view.
	 */
	public static ZWComplexButton bind(ViewGroup v, int groupId, int buttonId, int textId, OnClickListener listener) {
		ZWComplexButton group = (ZWComplexButton)v.findViewById(groupId);
		
		group.bindViews(buttonId, textId);
		group.setOnClickListener(listener);
		
		return group;
	}
	
	/**
	 * An id of 0 skips that child, leaving it null so the state setters pass over it.
	 */
	public void bindViews(int buttonId, int textId) {
		if (buttonId != 0) {
			button = (ZWImageButton)findViewById(buttonId);
		}
		if (textId != 0) {
			text = (TextView)findViewById(textId);
		}
	}
	
	public ZWImageButton getButton() {
		return button;
	}
	
	public TextView getText() {
		return text;
	}

	/**
	 * State changes reach only the children that bindViews found.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (button != null) {
			button.setEnabled(enabled);
		}
		if (text != null) {
			text.setEnabled(enabled);
		}
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		if (button != null) {
			button.setPressed(pressed);
		}
		if (text != null) {
			text.setPressed(pressed);
		}
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		if (button != null) {
			button.setSelected(selected);
		}
		if (text != null) {
			text.setSelected(selected);
		}
	}

}
