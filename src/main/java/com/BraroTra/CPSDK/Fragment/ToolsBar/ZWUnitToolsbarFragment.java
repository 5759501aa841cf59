/*
 * Shared base for unit toolbars: subclasses size the parallel arrays typeViews, textViews,
 * degreeViews, unitTypes and values to their field count and fill the view slots in onCreateView.
 * There setUnitType picks each field's icon and degree label, and setValue writes the formatted
 * number. Values and unit types survive recreation through the saved-state bundle, and the soft
 * keyboard is kept hidden. A tap on an editable field passes every field's value and type, plus
 * the tapped index, to mainToolsbar.
 */
package com.BraroTra.CPSDK.Fragment.ToolsBar;

import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.BraroTra.CPSDK.R;
import com.BraroTra.CPSDK.Utilities.FileNameHelper;
import com.BraroTra.CPSDK.Utilities.ScreenUtils;

public abstract class ZWUnitToolsbarFragment extends ZWToolsbarFragment implements View.OnClickListener
{
	public static final int toolsbarContainerId = R.id.unitviewToolsbarContainer;

	protected ImageView[] typeViews;
	protected EditText[] textViews;
	protected TextView[] degreeViews;
	protected int[] unitTypes;
	protected double[] values;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Restored arrays replace the ones the subclass constructor built, and onCreateView then
		// shows these restored values.
		if( savedInstanceState != null )
		{
			values = savedInstanceState.getDoubleArray("Value");
			unitTypes = savedInstanceState.getIntArray("UnitType");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		outState.putDoubleArray("Value", values);
		outState.putIntArray("UnitType", unitTypes);
	}

	/**
	 * Empty default; subclasses that rearrange their views for orientation override it.
	 */
	public void refreshLayout()
	{
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Single-row height; the orientation argument is not used here.
	 */
	public int getToolsbarHeight(int orientation)
	{
		return ScreenUtils.dpToPx(48);
	}

	protected void setUnitType(int utype, int i)
	{
		// Before onCreateView binds the views nothing is stored either, so unitTypes keeps its old
		// entry.
		if( typeViews[i] == null )
			return;

		unitTypes[i] = utype;

		switch( utype )
		{
			// Only types 2, 4 and 10 make the degree label visible; an unmatched type such as the
			// constructors' 13 changes neither icon nor label but is still stored.
			case 0:
			case 3:
				typeViews[i].setImageResource(R.drawable.icon_edit_property_length);
				degreeViews[i].setVisibility(View.INVISIBLE);
				break;

			case 1:
				typeViews[i].setImageResource(R.drawable.icon_edit_property_radius);
				degreeViews[i].setVisibility(View.INVISIBLE);
				break;

			case 2:
				typeViews[i].setImageResource(R.drawable.icon_edit_property_angle);
				degreeViews[i].setVisibility(View.VISIBLE);
				break;

			case 4:
				typeViews[i].setImageResource(R.drawable.icon_edit_property_angle);
				degreeViews[i].setVisibility(View.VISIBLE);
				break;

			case 5:
				typeViews[i].setImageResource(R.drawable.icon_edit_property_width);
				degreeViews[i].setVisibility(View.INVISIBLE);
				break;

			case 6:
				typeViews[i].setImageResource(R.drawable.icon_edit_property_height);
				degreeViews[i].setVisibility(View.INVISIBLE);
				break;

			case 7:
				typeViews[i].setImageResource(R.drawable.unitedit_coordinate_x);
				degreeViews[i].setVisibility(View.INVISIBLE);
				break;

			case 8:
				typeViews[i].setImageResource(R.drawable.unitedit_coordinate_y);
				degreeViews[i].setVisibility(View.INVISIBLE);
				break;

			case 9:
				typeViews[i].setImageResource(R.drawable.icon_edit_property_length);
				degreeViews[i].setVisibility(View.INVISIBLE);
				break;

			case 10:
				typeViews[i].setImageResource(R.drawable.icon_edit_property_angle);
				degreeViews[i].setVisibility(View.VISIBLE);
				break;

			case 11:
				typeViews[i].setImageResource(R.drawable.icon_edit_property_perimeter);
				degreeViews[i].setVisibility(View.INVISIBLE);
				break;

			case 12:
				typeViews[i].setImageResource(R.drawable.icon_edit_property_acreage);
				degreeViews[i].setVisibility(View.INVISIBLE);
				break;

			default:
				break;
		}
	}

	protected void setValue(double value, int i)
	{
		// The value is stored before the view check, so a value set before the views exist is
		// shown later by onCreateView's setValue call. The display goes through a float cast, and
		// the flag passed to formatValue is true for the same three types that show the degree
		// label.
		values[i] = value;

		EditText text = textViews[i];
		if( text == null )
			return;

		text.setText(FileNameHelper.formatValue((float)value, (unitTypes[i] == 2 || unitTypes[i] == 4 || unitTypes[i] == 10)));
	}

	protected class UnitTouchListener implements View.OnTouchListener
	{
		private int index;

		public UnitTouchListener(int i)
		{
			index = i;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			if( event.getAction() == MotionEvent.ACTION_UP )
			{
				EditText editView = (EditText)v;
				int inputType = editView.getInputType();		// backup the inputType
				editView.setInputType(InputType.TYPE_NULL);		// disable soft input
				mainToolsbar.setValues(values, unitTypes, index);
				editView.setInputType(inputType);				// restore the inputType
			}
			// Consuming every touch event keeps the EditText's own touch handling from running.
			return true;
		}
	}

}
