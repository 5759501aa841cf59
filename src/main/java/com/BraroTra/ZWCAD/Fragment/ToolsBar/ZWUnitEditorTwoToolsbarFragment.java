/*
 * Two-field unit editor: it fills two-slot arrays declared by
 * ZWAbstractUnitEditorToolsbarFragment, binds each field's views by its own ids, loads each
 * field's unit type from native code and then sets focus and layout through the base class's
 * methods. Slot 0 and slot 1 are set up the same way and differ only in their view ids and index.
 */
package com.BraroTra.ZWCAD.Fragment.ToolsBar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.BraroTra.ZWCAD.Activity.ZWDwgViewerActivity;
import com.BraroTra.ZWCAD.Jni.ZWDwgJni;
import com.BraroTra.ZWCAD.R;

public final class ZWUnitEditorTwoToolsbarFragment extends ZWAbstractUnitEditorToolsbarFragment {
    /**
     * Arrays are sized once per instance; each slot's text watcher and touch listener carry that
     * slot's index, so events from the second field reach index 1. values are set only here, so a
     * rebuilt view shows the values the instance already holds.
     */
    public ZWUnitEditorTwoToolsbarFragment() {
        icons = new ImageView[2];
        editTexts = new EditText[2];
        degreeViews = new TextView[2];
        unitTypes = new int[2];
        values = new double[2];
        indicators = new ImageView[2];
        textWatchers = new UnitTextWatcher[2];
        touchListeners = new EditorTouchListener[2];

        values[0] = 0;
        unitTypes[0] = 9;
        textWatchers[0] = new UnitTextWatcher(0);
        touchListeners[0] = new EditorTouchListener(0);

        values[1] = 0;
        unitTypes[1] = 9;
        textWatchers[1] = new UnitTextWatcher(1);
        touchListeners[1] = new EditorTouchListener(1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.uniteditortwobarlayout, container, false);

        icons[0] = (ImageView) v.findViewById(R.id.UniteditorTypeView);
        editTexts[0] = (EditText) v.findViewById(R.id.UniteditorTextView);
        degreeViews[0] = (TextView) v.findViewById(R.id.UniteditorDegreeView);
        indicators[0] = (ImageView) v.findViewById(R.id.UniteditorErrorView);

        icons[1] = (ImageView) v.findViewById(R.id.UniteditorTypeView2);
        editTexts[1] = (EditText) v.findViewById(R.id.UniteditorTextView2);
        degreeViews[1] = (TextView) v.findViewById(R.id.UniteditorDegreeView2);
        indicators[1] = (ImageView) v.findViewById(R.id.UniteditorErrorView2);

        // Each slot's stored unit type is reset before setUnitType loads the one native code
        // reports for it; degree and error views start hidden.
        unitTypes[0] = 0;
        degreeViews[0].setVisibility(View.INVISIBLE);
        indicators[0].setVisibility(View.INVISIBLE);
        editTexts[0].setOnTouchListener(touchListeners[0]);
        editTexts[0].addTextChangedListener(textWatchers[0]);

        unitTypes[1] = 0;
        degreeViews[1].setVisibility(View.INVISIBLE);
        indicators[1].setVisibility(View.INVISIBLE);
        editTexts[1].setOnTouchListener(touchListeners[1]);
        editTexts[1].addTextChangedListener(textWatchers[1]);

        keyboardView = v.findViewById(R.id.unitInputView);
        bindKeyboardButtons(v);

        // Runs after both slots are bound, each slot asking native code for its own unit type by
        // index.
        setUnitType(ZWDwgJni.getUnitType(0), 0);
        setUnitValue(values[0], 0);

        setUnitType(ZWDwgJni.getUnitType(1), 1);
        setUnitValue(values[1], 1);

        focusSelected();

        // An activeIndex of -3 is replaced by 0 and the coordinate display is turned on; an index
        // of 0 or 1 then gets focus, while other negative values leave focus alone.
        if (activeIndex == -3) {
            activeIndex = 0;
            ((ZWDwgViewerActivity) getActivity()).setCoordinateVisible(true);
        }

        if (activeIndex >= 0)
            getEditText(activeIndex).requestFocus();

        updateLayout();

        return v;
    }
}
