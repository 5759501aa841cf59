/*
 * Single-slot unit toolbar. The constructor sizes the inherited per-slot arrays to one entry,
 * starting with value 0.0 and unit type 13. onCreateView inflates the layout, binds slot 0's views
 * and then fills them with the native unit type and the stored value. ZWDwgJni.isUnitEditable()
 * decides once, at view creation, whether the input gets a touch listener or takes no keyboard
 * input. updateLayout only sets padding on the root layout, and it needs onCreateView to have run
 * first because contentView is null until then.
 */
package com.ElreVan.Api.Fragment.ToolsBar;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ElreVan.Api.Jni.ZWDwgJni;
import com.ElreVan.Api.R;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;

public class ZWUnitViewToolsbarFragment extends ZWUnitToolsbarFragment {
    private RelativeLayout contentView;

    public ZWUnitViewToolsbarFragment() {
        super();

        // Every inherited array has length one, so 0 is the only valid slot index for setUnitType,
        // setValue and UnitTouchListener.
        typeViews = new ImageView[1];
        textInputs = new EditText[1];
        degreeViews = new TextView[1];
        valueViews = new TextView[1];
        unitTypes = new int[1];
        values = new double[1];
        values[0] = 0.0;
        unitTypes[0] = 13;
    }

    @Override
    public void updateLayout() {
        // Landscape pads the top and bottom by 10 raw pixels and the right by 16 dp, while
        // portrait pads only the bottom by 8 dp.
        if (ElreVan_Api_Utility.isLandscape()) {
            contentView.setPadding(
                    0, 10, ElreVan_Api_Utility.dip2px(16), 10);
        } else {
            contentView.setPadding(0, 0, 0, ElreVan_Api_Utility.dip2px(8));
        }

    }

    @Override
    public void onClick(View v) {
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.unitviewbarlayout, container, false);

        contentView = (RelativeLayout) view.findViewById(R.id.ContentView);
        typeViews[0] = (ImageView) view.findViewById(R.id.UnitTypeView);
        textInputs[0] = (EditText) view.findViewById(R.id.UnitViewTextView);
        if (ZWDwgJni.isUnitEditable()) {
            textInputs[0].setOnTouchListener(new UnitTouchListener(0));
        } else {
            // TYPE_NULL marks the field as taking no text input, so the field still displays a
            // value but is not typed into.
            textInputs[0].setInputType(InputType.TYPE_NULL);
        }
        degreeViews[0] = (TextView) view.findViewById(R.id.UnitViewDegreeView);
        valueViews[0] = (TextView) view.findViewById(R.id.UnitValueText);

        // The unit type comes from native code for slot 0 and replaces the 13 set in the
        // constructor; the value is whatever values[0] holds, which starts as 0.0.
        setUnitType(ZWDwgJni.getUnitType(0), 0);
        setValue(values[0], 0);
		return view;
	}
}
