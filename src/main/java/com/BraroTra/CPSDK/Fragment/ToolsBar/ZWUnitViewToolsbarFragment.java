/*
 * Single-field unit display toolbar: the constructor sizes each array to one, and onCreateView
 * binds the field's views, then shows the unit type read from native code and the stored value.
 */
package com.BraroTra.CPSDK.Fragment.ToolsBar;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.BraroTra.CPSDK.Jni.ZWDwgJni;
import com.BraroTra.CPSDK.R;

public class ZWUnitViewToolsbarFragment extends ZWUnitToolsbarFragment
{

	public ZWUnitViewToolsbarFragment()
	{
		typeViews = new ImageView[1];
		textViews = new EditText[1];
		degreeViews = new TextView[1];
		unitTypes = new int[1];
		values = new double[1];

		values[0] = 0;
		unitTypes[0] = 13;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View layout = inflater.inflate(R.layout.unitviewbarlayout, container, false);

		typeViews[0] = (ImageView)layout.findViewById(R.id.UnitTypeView);
		textViews[0] = (EditText)layout.findViewById(R.id.UnitViewTextView);
		// When native code allows editing, a tap forwards the values to mainToolsbar through
		// UnitTouchListener; otherwise TYPE_NULL stops the field from taking keyboard input.
		if( ZWDwgJni.isUnitEditable() )
			textViews[0].setOnTouchListener(new UnitTouchListener(0));
		else
			textViews[0].setInputType(InputType.TYPE_NULL);
		degreeViews[0] = (TextView)layout.findViewById(R.id.UnitViewDegreeView);

		setUnitType(ZWDwgJni.getUnitType(0), 0);
		setValue(values[0], 0);

		return layout;
	}

	/**
	 * Nothing to rearrange for a single field.
	 */
	@Override
	public void refreshLayout()
	{
	}

	@Override
	public void onClick(View v)
	{
	}

}
