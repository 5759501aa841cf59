/*
 * Single-field unit editor: it fills one-slot arrays declared by
 * ZWAbstractUnitEditorToolsbarFragment, binds the field's views and listeners, loads the field's
 * unit type from native code and then sets focus and layout through the base class's methods.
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

public final class ZWUnitEditorToolsbarFragment extends ZWAbstractUnitEditorToolsbarFragment {
    /**
     * Arrays are sized once per instance; slot 0 ties the text watcher and touch listener to field
     * index 0. values[0] is set only here, so a rebuilt view shows the value the instance already
     * holds.
     */
    public ZWUnitEditorToolsbarFragment() {
        icons = new ImageView[1];
        editTexts = new EditText[1];
        degreeViews = new TextView[1];
        unitTypes = new int[1];
        values = new double[1];
        indicators = new ImageView[1];
        textWatchers = new UnitTextWatcher[1];
        touchListeners = new EditorTouchListener[1];

        values[0] = 0;
        unitTypes[0] = 9;
        textWatchers[0] = new UnitTextWatcher(0);
        touchListeners[0] = new EditorTouchListener(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.uniteditorbarlayout, container, false);

        icons[0] = (ImageView) v.findViewById(R.id.UniteditorTypeView);
        editTexts[0] = (EditText) v.findViewById(R.id.UniteditorTextView);
        degreeViews[0] = (TextView) v.findViewById(R.id.UniteditorDegreeView);
        indicators[0] = (ImageView) v.findViewById(R.id.UniteditorErrorView);

        // The stored unit type is reset before setUnitType loads the type native code reports for
        // field 0.
        unitTypes[0] = 0;
        degreeViews[0].setVisibility(View.INVISIBLE);
        indicators[0].setVisibility(View.INVISIBLE);
        editTexts[0].setOnTouchListener(touchListeners[0]);
        editTexts[0].addTextChangedListener(textWatchers[0]);

        keyboardView = v.findViewById(R.id.unitInputView);
        bindKeyboardButtons(v);

        // Called after the views and listeners for slot 0 are bound, with the value kept by the
        // instance.
        setUnitType(ZWDwgJni.getUnitType(0), 0);
        setUnitValue(values[0], 0);

        focusSelected();

        // An activeIndex of -3 is replaced by 0 and the coordinate display is turned on; any index
        // of 0 or more then gets focus, while other negative values leave focus alone.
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
