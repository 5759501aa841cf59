/*
 * Unit editor bar with two input fields side by side, sharing the array-based logic of the
 * single-field bar. The constructor sizes each field array to two and creates a watcher and touch
 * listener per index. onCreateView binds both sets of views, hides their degree, value and error
 * views, applies each native unit type before showing its value, and then sets up focus.
 * layoutButtons gives both fields the same width, depending on orientation.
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

public final class ZWUnitEditorTwoToolsbarFragment extends ZWAbstractUnitEditorToolsbarFragment {

    public ZWUnitEditorTwoToolsbarFragment() {
        super();

        // Create the field arrays and listeners
        typeViews = new ImageView[2];
        textInputs = new EditText[2];
        degreeViews = new TextView[2];
        valueViews = new TextView[2];
        unitTypes = new int[2];
        values = new double[2];
        errorIcons = new ImageView[2];
        textWatchers = new UnitEditorTextWatcher[2];
        touchListeners = new UnitEditorTouchListener[2];

        values[0] = 0.0;
        // Type 13 has no case in setUnitType; onCreateView replaces both types with the native
        // ones.
        unitTypes[0] = 13;
        textWatchers[0] = new UnitEditorTextWatcher(0);
        touchListeners[0] = new UnitEditorTouchListener(0);

        values[1] = 0.0;
        // Index 1 is set up exactly like index 0; its watcher and touch listener are told their
        // own index.
        unitTypes[1] = 13;
        textWatchers[1] = new UnitEditorTextWatcher(1);
        touchListeners[1] = new UnitEditorTouchListener(1);
    }

    @Override
    public void layoutButtons() {
        super.layoutButtons();
        if (getView() != null) {
            // One width serves both fields, for example 130dp each in portrait.
            int intValue = ElreVan_Api_Utility.isLandscape() ? 200
                    : 130;
            // view长度
            RelativeLayout appView = (RelativeLayout) getView()
                    .findViewById(R.id.UniteditorView);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) appView
                    .getLayoutParams();
            params.width = ElreVan_Api_Utility.dip2px(intValue);
            appView.setLayoutParams(params);

            // The second field uses ids with a trailing 2 but is sized like the first.
            RelativeLayout appView2 = (RelativeLayout) getView()
                    .findViewById(R.id.UniteditorView2);
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) appView2
                    .getLayoutParams();
            params2.width = ElreVan_Api_Utility.dip2px(intValue);
            appView2.setLayoutParams(params2);
        }
    }

    @Override
    public void onKeyboardAttached() {
        // Both fields are registered so the keyboard can type into whichever one is active.
        keyboard.registerEditText(textInputs[0]);
        keyboard.registerEditText(textInputs[1]);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.uniteditortwobarlayout, container,
                false);

        // i is a field index, stepping through 0 and 1 so each block of lines fills the same slot
        // of every array.
        int i = 0;
        typeViews[i] = (ImageView) view.findViewById(R.id.UniteditorTypeView);

        textInputs[i] = (EditText) view.findViewById(R.id.UniteditorTextView);
        degreeViews[i] = (TextView) view.findViewById(R.id.UniteditorDegreeView);
        valueViews[i] = (TextView) view.findViewById(R.id.UnitValueText);
        errorIcons[i] = (ImageView) view.findViewById(R.id.UniteditorErrorView);

        i++;
        typeViews[i] = (ImageView) view.findViewById(R.id.UniteditorTypeView2);

        textInputs[i] = (EditText) view.findViewById(R.id.UniteditorTextView2);
        degreeViews[i] = (TextView) view.findViewById(R.id.UniteditorDegreeView2);
        valueViews[i] = (TextView) view.findViewById(R.id.UnitValueText2);
        errorIcons[i] = (ImageView) view.findViewById(R.id.UniteditorErrorView2);

        i = 0;
        unitTypes[i] = 0;

        degreeViews[i].setVisibility(View.INVISIBLE);
        // Unlike the single-field bar, the value views are also hidden here before setUnitType
        // runs.
        valueViews[i].setVisibility(View.INVISIBLE);
        errorIcons[i].setVisibility(View.INVISIBLE);

        textInputs[i].setOnTouchListener(touchListeners[i]);
        textInputs[i].addTextChangedListener(textWatchers[i]);

        i++;
        unitTypes[i] = 0;

        degreeViews[i].setVisibility(View.INVISIBLE);
        valueViews[i].setVisibility(View.INVISIBLE);
        errorIcons[i].setVisibility(View.INVISIBLE);

        textInputs[i].setOnTouchListener(touchListeners[i]);
        textInputs[i].addTextChangedListener(textWatchers[i]);

        // Find the panel view
        panelView = view.findViewById(R.id.unitInputView);
        setupKeyboard(view);
        // Each index gets its type before its value, because setValue formats by the stored type.
        setUnitType(ZWDwgJni.getUnitType(0), 0);
        setValue(values[0], 0);
        setUnitType(ZWDwgJni.getUnitType(1), 1);
        setValue(values[1], 1);
        focusActiveField();
        // An activeIndex of -3 becomes 0, so the first field takes focus, and the activity is told
        // that unit input is active.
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
