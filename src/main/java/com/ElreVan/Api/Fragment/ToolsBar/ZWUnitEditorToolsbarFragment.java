/*
 * Unit editor bar with a single input field, built on the shared array-based unit editor. The
 * constructor sizes every field array to one and creates the watcher and touch listener for index
 * 0. onCreateView binds the views, applies the native unit type, shows the stored value and sets
 * up focus. layoutButtons widens the field to 200dp in landscape or 130dp in portrait.
 */
package com.ElreVan.Api.Fragment.ToolsBar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ElreVan.Api.Activity.ZWDwgViewerActivity;
import com.ElreVan.Api.Jni.ZWDwgJni;
import com.ElreVan.Api.R;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;

public final class ZWUnitEditorToolsbarFragment extends ZWAbstractUnitEditorToolsbarFragment {

    public ZWUnitEditorToolsbarFragment() {
        super();

        // Create the field arrays and listeners
        typeViews = new ImageView[1];
        textInputs = new EditText[1];
        degreeViews = new TextView[1];
        valueViews = new TextView[1];
        unitTypes = new int[1];
        values = new double[1];
        errorIcons = new ImageView[1];
        textWatchers = new UnitEditorTextWatcher[1];
        touchListeners = new UnitEditorTouchListener[1];

        values[0] = 0.0;
        // Type 13 matches no case in setUnitType; onCreateView replaces it with the native type.
        unitTypes[0] = 13;
        textWatchers[0] = new UnitEditorTextWatcher(0);
        touchListeners[0] = new UnitEditorTouchListener(0);
    }

    @Override
    public void layoutButtons() {
        super.layoutButtons();
        if (getView() != null) {
            // For example, with 2px per dp the field is 400px wide in landscape and 260px in
            // portrait.
            int intValue = ElreVan_Api_Utility.isLandscape() ? 200
                    : 130;
            // view长度
            RelativeLayout appView = (RelativeLayout) getView()
                    .findViewById(R.id.UniteditorView);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) appView
                    .getLayoutParams();
            params.width = ElreVan_Api_Utility.dip2px(intValue);
            appView.setLayoutParams(params);
        }
    }

    @Override
    public void onKeyboardAttached() {
        // Only one field exists, so it is the only EditText registered with the keyboard.
        keyboard.registerEditText(textInputs[0]);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.uniteditorbarlayout, container,
                false);

        typeViews[0] = (ImageView) view.findViewById(R.id.UniteditorTypeView);

        textInputs[0] = (EditText) view.findViewById(R.id.UniteditorTextView);
        degreeViews[0] = (TextView) view.findViewById(R.id.UniteditorDegreeView);

        valueViews[0] = (TextView) view.findViewById(R.id.UnitValueText);

        errorIcons[0] = (ImageView) view.findViewById(R.id.UniteditorErrorView);

        // Cleared before setUnitType below stores the native type for index 0.
        unitTypes[0] = 0;

        degreeViews[0].setVisibility(View.INVISIBLE);
        errorIcons[0].setVisibility(View.INVISIBLE);

        textInputs[0].setOnTouchListener(touchListeners[0]);
        textInputs[0].addTextChangedListener(textWatchers[0]);

        // Find the panel view
        panelView = view.findViewById(R.id.unitInputView);
        setupKeyboard(view);
        // The type must be set before the value, because setValue reads unitTypes to decide
        // whether to format the number as an angle.
        setUnitType(ZWDwgJni.getUnitType(0), 0);
        setValue(values[0], 0);
        focusActiveField();
        // An activeIndex of -3 is turned into focus on field 0, and the activity is told that unit
        // input is active.
        if (activeIndex == -3) {
            activeIndex = 0;
            ((ZWDwgViewerActivity) getActivity())
                    .setUnitInputActive(true);
        }
        if (activeIndex >= 0) {
            getEditTextAt(activeIndex).requestFocus();
        }
        updatePanelVisibility();
        return view;
    }

}
