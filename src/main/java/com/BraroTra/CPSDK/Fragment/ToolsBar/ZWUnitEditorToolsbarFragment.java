/*
 * A single-field unit editor built on ZWAbstractUnitEditorToolsbarFragment. The instance
 * initializer sizes the base class's per-field arrays to one slot and creates the text watcher and
 * touch listener for slot 0. onCreateView then binds the inflated views to that slot, loads the
 * unit type from ZWDwgJni, shows the stored value, and sets the focus and the keyboard layout.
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

public final class ZWUnitEditorToolsbarFragment extends ZWAbstractUnitEditorToolsbarFragment {

    {
        typeViews = new ImageView[1];
        textViews = new EditText[1];
        degreeViews = new TextView[1];
        unitTypes = new int[1];
        values = new double[1];
        errorIcons = new ImageView[1];
        textWatchers = new ValueTextWatcher[1];
        touchListeners = new FieldTouchListener[1];

        values[0] = 0;
        unitTypes[0] = 13;

        textWatchers[0] = new ValueTextWatcher(0);
        touchListeners[0] = new FieldTouchListener(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.uniteditorbarlayout, container, false);

        typeViews[0] = (ImageView) view.findViewById(R.id.UniteditorTypeView);
        textViews[0] = (EditText) view.findViewById(R.id.UniteditorTextView);
        degreeViews[0] = (TextView) view.findViewById(R.id.UniteditorDegreeView);
        errorIcons[0] = (ImageView) view.findViewById(R.id.UniteditorErrorView);

        // Reset before setUnitType so that the slot starts from 0 rather than the value set in the
        // initializer.
        unitTypes[0] = 0;
        degreeViews[0].setVisibility(View.INVISIBLE);
        errorIcons[0].setVisibility(View.INVISIBLE);

        textViews[0].setOnTouchListener(touchListeners[0]);
        textViews[0].addTextChangedListener(textWatchers[0]);

        keyboardView = view.findViewById(R.id.unitInputView);
        bindKeyboardButtons(view);

        setUnitType(ZWDwgJni.getUnitType(0), 0);
        setValue(values[0], 0);

        focusAndSelectAll();

        // A selectedIndex of -3 becomes field 0 and switches the activity into relative mode;
        // afterwards, only a non-negative index gets focus.
        if (selectedIndex == -3) {
            selectedIndex = 0;
            ((ZWDwgViewerActivity) getActivity()).setRelativeMode(true);
        }

        if (selectedIndex >= 0) {
            getEditText(selectedIndex).requestFocus();
        }

        updateKeyboardLayout();

        return view;
    }

}
