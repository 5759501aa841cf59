/*
 * Two-slot unit toolbar. Each inherited per-slot array gets two entries, both starting with value
 * 0.0 and unit type 13, and onCreateView binds each slot's image, input, degree and value views by
 * numbered ids. One ZWDwgJni.isUnitEditable() check applies to both inputs alike. After seeding
 * both slots from native unit types and the stored values, onCreateView calls updateLayout so that
 * the orientation-dependent arrangement is in place before the view is returned. updateLayout
 * touches contentView and both inputs, so it must not run before they are bound. The row height is
 * a fixed 48 dp, whatever activityHeight is passed.
 */
package com.ElreVan.Api.Fragment.ToolsBar;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ElreVan.Api.Jni.ZWDwgJni;
import com.ElreVan.Api.R;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;

public final class ZWUnitViewTwoToolsbarFragment extends ZWUnitToolsbarFragment {

	private LinearLayout contentView;

	public ZWUnitViewTwoToolsbarFragment() {
		super();

		typeViews = new ImageView[2];
		textInputs = new EditText[2];
		degreeViews = new TextView[2];
		valueViews = new TextView[2];
		unitTypes = new int[2];
		values = new double[2];
		values[0] = 0.0;
		values[1] = 0.0;
		unitTypes[0] = 13;
		unitTypes[1] = 13;
	}

	@Override
	public void updateLayout() {
		// Landscape stacks the two slots vertically with 120 dp inputs and pads 10 px at the top
		// and bottom plus 16 dp on the right; portrait puts them side by side with 111 dp inputs
		// and 8 dp of bottom padding.
		if (ElreVan_Api_Utility.isLandscape()) {
			contentView.setPadding(0, 10,
					ElreVan_Api_Utility.dip2px(16), 10);
			contentView.setOrientation(LinearLayout.VERTICAL);
			textInputs[0].setWidth(ElreVan_Api_Utility.dip2px(120));
			textInputs[1].setWidth(ElreVan_Api_Utility.dip2px(120));
		} else {
			contentView.setPadding(0, 0, 0, ElreVan_Api_Utility.dip2px(8));
			contentView.setOrientation(LinearLayout.HORIZONTAL);
			textInputs[0].setWidth(ElreVan_Api_Utility.dip2px(111));
			textInputs[1].setWidth(ElreVan_Api_Utility.dip2px(111));
		}
	}

	@Override
	public int getRowHeight(int activityHeight) {
		return ElreVan_Api_Utility.dip2px(48);
	}

	@Override
    public void onClick(View v) {
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.unitviewtwobarlayout, container, false);
		
		contentView = (LinearLayout) view.findViewById(R.id.ContentView);
		
		// Slot 0 binds the ids ending in 1 and slot 1 the ids ending in 2, so array index n
		// matches id suffix n+1.
		typeViews[0] = (ImageView) view.findViewById(R.id.TypeView1);
		textInputs[0] = (EditText) view.findViewById(R.id.EditText1);
		degreeViews[0] = (TextView) view.findViewById(R.id.DegreeView1);
		valueViews[0] = (TextView) view.findViewById(R.id.UnitValueText1);
		
		typeViews[1] = (ImageView) view.findViewById(R.id.TypeView2);
		textInputs[1] = (EditText) view.findViewById(R.id.EditText2);
		degreeViews[1] = (TextView) view.findViewById(R.id.DegreeView2);
		valueViews[1] = (TextView) view.findViewById(R.id.UnitValueText2);

        if (ZWDwgJni.isUnitEditable()) {
            // Each listener receives the index of the slot it is attached to, matching the array
            // positions filled above.
            textInputs[0].setOnTouchListener(new UnitTouchListener(0));
            textInputs[1].setOnTouchListener(new UnitTouchListener(1));
        }
        else {
            textInputs[0].setInputType(InputType.TYPE_NULL);
            textInputs[1].setInputType(InputType.TYPE_NULL);
        }

        // Each slot reads its own native unit type by index; the constructor's 13 is only the
        // value before this point.
        setUnitType(ZWDwgJni.getUnitType(0), 0);
        setValue(values[0], 0);

        setUnitType(ZWDwgJni.getUnitType(1), 1);
        setValue(values[1], 1);

        updateLayout();

		return view;
	}
}
