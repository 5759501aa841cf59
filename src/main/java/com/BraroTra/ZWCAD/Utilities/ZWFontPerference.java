/*
 * A Preference that shows its row from the fontpreference layout instead of the default preference
 * layout. The shorter constructors chain to the three-argument one, which keeps the Context used
 * later for inflation.
 */
package com.BraroTra.ZWCAD.Utilities;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.BraroTra.ZWCAD.R;

public class ZWFontPerference extends Preference
{
	private Context	context;

	public ZWFontPerference(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		this.context = context;
	}

	public ZWFontPerference(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public ZWFontPerference(Context context)
	{
		this(context, null, 0);
	}

	@Override
	public View onCreateView(ViewGroup parent)
	{
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null root, the layout's own root layout parameters are not applied when it is
		// inflated.
		View view = mInflater.inflate(R.layout.fontpreference, null);

		return view;
	}
}
