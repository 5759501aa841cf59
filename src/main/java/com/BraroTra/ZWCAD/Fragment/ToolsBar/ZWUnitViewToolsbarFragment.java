/*
 * Single-field unit tool bar. The constructor allocates one slot with type 9 and value 0.
 * `onCreateView` binds the slot's views and wires either the unit keyboard or a read-only field,
 * depending on the native editable flag. It then loads the unit type from the native side and
 * shows the current value. Its two buttons reopen the unit keyboard for slot 0 or end unit input.
 */
package com.BraroTra.ZWCAD.Fragment.ToolsBar;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.BraroTra.ZWCAD.Jni.ZWDwgJni;
import com.BraroTra.ZWCAD.R;

public class ZWUnitViewToolsbarFragment extends ZWUnitToolsbarFragment
{
    public ZWUnitViewToolsbarFragment() {
        icons = new ImageView[1];
        editTexts = new EditText[1];
        degreeViews = new TextView[1];

        unitTypes = new int[1];
        unitTypes[0] = 9;

        values = new double[1];
        values[0] = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.unitviewbarlayout, container, false);

        icons[0] = (ImageView)view.findViewById(R.id.UnitTypeView);
        editTexts[0] = (EditText)view.findViewById(R.id.UnitViewTextView);
        // When editing is not allowed, `TYPE_NULL` stops any keyboard from opening on the field,
        // and no touch listener is attached.
        if(ZWDwgJni.isUnitEditable())
            editTexts[0].setOnTouchListener(new UnitEditTouchListener(0));
        else
            editTexts[0].setInputType(InputType.TYPE_NULL);

        degreeViews[0] = (TextView)view.findViewById(R.id.UnitViewDegreeView);

        view.findViewById(R.id.UnitViewShowKeyboard).setOnClickListener(this);
        view.findViewById(R.id.UnitViewOK).setOnClickListener(this);

        // The type must be set before the value, because `setUnitValue` reads `unitTypes[0]` to
        // choose angle formatting.
        setUnitType(ZWDwgJni.getUnitType(0), 0);
        setUnitValue(values[0], 0);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.UnitViewShowKeyboard:
                // `mainToolbar` is checked for null here, unlike in the touch listener, so a click
                // before it is set is simply ignored.
                if(mainToolbar != null)
                    mainToolbar.showUnitKeyboard(values, unitTypes, 0);
                break;
            case R.id.UnitViewOK:
                if(mainToolbar != null)
                    mainToolbar.finishUnitInput();
                break;
            default:
                break;
        }
    }
}
