/*
 * Two-field unit display toolbar: onCreateView binds both fields and their container and sets each
 * field's editability from native code. It then shows the native unit types and the stored values,
 * and finally arranges the fields with refreshLayout. refreshLayout stacks the fields vertically
 * in portrait, which is also a case where getToolsbarHeight returns the two-row height.
 */
package com.BraroTra.CPSDK.Fragment.ToolsBar;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BraroTra.CPSDK.Jni.ZWDwgJni;
import com.BraroTra.CPSDK.R;
import com.BraroTra.CPSDK.Utilities.ScreenUtils;

public final class ZWUnitViewTwoToolsbarFragment extends ZWUnitToolsbarFragment
{
	/**
	 * Bound in onCreateView; refreshLayout reads it, so refreshLayout can only run once the views
	 * are created.
	 */
	private LinearLayout contentLayout;

	public ZWUnitViewTwoToolsbarFragment()
	{
		typeViews = new ImageView[2];
		textViews = new EditText[2];
		degreeViews = new TextView[2];
		unitTypes = new int[2];
		values = new double[2];

		values[0] = 0;
		values[1] = 0;
		unitTypes[0] = 13;
		unitTypes[1] = 13;
	}

	/**
	 * Height depends on native block state and on portrait stacking: 96 dp for two rows,
	 * otherwise 48 dp.
	 */
	@Override
	public int getToolsbarHeight(int orientation)
	{
		// The orientation argument is ignored; portrait is read from ScreenUtils instead.
		boolean draggingBlock = ZWDwgJni.isDraggingBlock();
		boolean editingBlock = ZWDwgJni.isEditingBlock();
		if( draggingBlock || editingBlock || ScreenUtils.isPortrait() )	//临时插入块或在块里加块的情况，需要两行
			return ScreenUtils.dpToPx(96);
		return ScreenUtils.dpToPx(48);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View layout = inflater.inflate(R.layout.unitviewtwobarlayout, container, false);

		contentLayout = (LinearLayout)layout.findViewById(R.id.ContentView);

		typeViews[0] = (ImageView)layout.findViewById(R.id.TypeView1);
		textViews[0] = (EditText)layout.findViewById(R.id.EditText1);
		degreeViews[0] = (TextView)layout.findViewById(R.id.DegreeView1);

		typeViews[1] = (ImageView)layout.findViewById(R.id.TypeView2);
		textViews[1] = (EditText)layout.findViewById(R.id.EditText2);
		degreeViews[1] = (TextView)layout.findViewById(R.id.DegreeView2);

		// Both fields share one editability setting from native code.
		if( ZWDwgJni.isUnitEditable() )
		{
			textViews[0].setOnTouchListener(new UnitTouchListener(0));
			textViews[1].setOnTouchListener(new UnitTouchListener(1));
		}
		else
		{
			textViews[0].setInputType(InputType.TYPE_NULL);
			textViews[1].setInputType(InputType.TYPE_NULL);
		}

		setUnitType(ZWDwgJni.getUnitType(0), 0);
		setValue(values[0], 0);
		setUnitType(ZWDwgJni.getUnitType(1), 1);
		setValue(values[1], 1);

		// Called last so that contentLayout and both text views are already bound.
		refreshLayout();

		return layout;
	}

	@Override
	public void refreshLayout()
	{
		if( ScreenUtils.isPortrait() )
		{
			// The padding values are raw pixels, while the widths go through dpToPx.
			contentLayout.setPadding(0, 10, 0, 10);
			contentLayout.setOrientation(LinearLayout.VERTICAL);
			textViews[0].setWidth(ScreenUtils.dpToPx(120));
			textViews[1].setWidth(ScreenUtils.dpToPx(120));
		}
		else
		{
			// Landscape puts both fields in one row, so each is narrower: 111 dp instead of 120.
			contentLayout.setPadding(0, 0, 0, 0);
			contentLayout.setOrientation(LinearLayout.HORIZONTAL);
			textViews[0].setWidth(ScreenUtils.dpToPx(111));
			textViews[1].setWidth(ScreenUtils.dpToPx(111));
		}
	}

	@Override
	public void onClick(View v)
	{
	}

}
