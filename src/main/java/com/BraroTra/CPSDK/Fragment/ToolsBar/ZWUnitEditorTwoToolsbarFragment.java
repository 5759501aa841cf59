/*
 * Two-field unit editor toolbar: the constructor sizes every per-field array to two and builds one
 * value watcher and one touch listener for each index. onCreateView binds each field's views from
 * the layout and attaches those listeners. It then loads each field's unit type from native code
 * and shows its stored value. Focus is set after the values are shown, and the keyboard layout
 * update runs last.
 */
package com.BraroTra.CPSDK.Fragment.ToolsBar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.BraroTra.CPSDK.Activity.ZWDwgViewerActivity;
import com.BraroTra.CPSDK.Jni.ZWDwgJni;
import com.BraroTra.CPSDK.R;

public final class ZWUnitEditorTwoToolsbarFragment extends ZWAbstractUnitEditorToolsbarFragment
{

	public ZWUnitEditorTwoToolsbarFragment()
	{
		typeViews = new ImageView[2];
		textViews = new EditText[2];
		degreeViews = new TextView[2];
		unitTypes = new int[2];
		values = new double[2];
		errorIcons = new ImageView[2];
		textWatchers = new ZWAbstractUnitEditorToolsbarFragment.ValueTextWatcher[2];
		touchListeners = new ZWAbstractUnitEditorToolsbarFragment.FieldTouchListener[2];

		values[0] = 0;
		unitTypes[0] = 13;
		// Each watcher and listener is built with its field index, so indexes 0 and 1 must match
		// the order of the view slots bound in onCreateView.
		textWatchers[0] = new ValueTextWatcher(0);
		touchListeners[0] = new FieldTouchListener(0);

		values[1] = 0;
		unitTypes[1] = 13;
		textWatchers[1] = new ValueTextWatcher(1);
		touchListeners[1] = new FieldTouchListener(1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View layout = inflater.inflate(R.layout.uniteditortwobarlayout, container, false);

		typeViews[0] = (ImageView)layout.findViewById(R.id.UniteditorTypeView);
		textViews[0] = (EditText)layout.findViewById(R.id.UniteditorTextView);
		degreeViews[0] = (TextView)layout.findViewById(R.id.UniteditorDegreeView);
		errorIcons[0] = (ImageView)layout.findViewById(R.id.UniteditorErrorView);

		typeViews[1] = (ImageView)layout.findViewById(R.id.UniteditorTypeView2);
		textViews[1] = (EditText)layout.findViewById(R.id.UniteditorTextView2);
		degreeViews[1] = (TextView)layout.findViewById(R.id.UniteditorDegreeView2);
		errorIcons[1] = (ImageView)layout.findViewById(R.id.UniteditorErrorView2);

		// Reset to 0 here; setUnitType below overwrites it with the native type, because typeViews
		// is bound by then.
		unitTypes[0] = 0;
		degreeViews[0].setVisibility(View.INVISIBLE);
		errorIcons[0].setVisibility(View.INVISIBLE);
		textViews[0].setOnTouchListener(touchListeners[0]);
		textViews[0].addTextChangedListener(textWatchers[0]);

		unitTypes[1] = 0;
		degreeViews[1].setVisibility(View.INVISIBLE);
		errorIcons[1].setVisibility(View.INVISIBLE);
		textViews[1].setOnTouchListener(touchListeners[1]);
		textViews[1].addTextChangedListener(textWatchers[1]);

		keyboardView = layout.findViewById(R.id.unitInputView);
		bindKeyboardButtons(layout);

		// Types and values are applied after the listeners are attached, so the setText inside
		// setValue already passes through each field's text watcher.
		setUnitType(ZWDwgJni.getUnitType(0), 0);
		setValue(values[0], 0);
		setUnitType(ZWDwgJni.getUnitType(1), 1);
		setValue(values[1], 1);
		focusAndSelectAll();

		if( selectedIndex == -3 )	// -3: select the first field and switch to relative mode
		{
			selectedIndex = 0;
			((ZWDwgViewerActivity)getActivity()).setRelativeMode(true);
		}

		// Any other negative index leaves focus where focusAndSelectAll put it.
		if( selectedIndex >= 0 )
			getEditText(selectedIndex).requestFocus();

		updateKeyboardLayout();

		return layout;
	}

}
