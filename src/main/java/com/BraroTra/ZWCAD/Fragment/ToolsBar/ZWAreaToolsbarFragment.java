/*
 * Shows a measured perimeter and area in two read-only fields and keeps both numbers across
 * fragment recreation. setPerimeter and setArea store the number and update a field only when the
 * view exists, so values set earlier appear when onCreateView builds the view. onSaveInstanceState
 * and onCreate carry the numbers through the Bundle.
 */
package com.BraroTra.ZWCAD.Fragment.ToolsBar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.BraroTra.ZWCAD.R;
import com.ElreVan.Api.Fragment.ToolsBar.ZWToolsbarFragment;
import com.BraroTra.ZWCAD.Utilities.StringUtils;

public final class ZWAreaToolsbarFragment extends ZWToolsbarFragment {
    private EditText perimeterText;
    private EditText areaText;
    private double perimeterValue = 0;
    private double areaValue = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Missing keys fall back to 0, matching the field defaults.
            perimeterValue = savedInstanceState.getDouble("PerimeterValue", 0);
            areaValue = savedInstanceState.getDouble("AreaValue", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.areabarlayout, container, false);
        perimeterText = (EditText)view.findViewById(R.id.PerimeterText);
        // TYPE_NULL keeps the soft keyboard from opening, so the fields only display values.
        perimeterText.setInputType(InputType.TYPE_NULL);

        areaText = (EditText)view.findViewById(R.id.AreaText);
        areaText.setInputType(InputType.TYPE_NULL);

        setPerimeter(perimeterValue);
        setArea(areaValue);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putDouble("PerimeterValue", perimeterValue);
        outState.putDouble("AreaValue",areaValue);
    }

    public void setPerimeter(double value) {
        perimeterValue = value;
        // The value is narrowed to float only for display; the stored double keeps full precision
        // for saving.
        if (perimeterText != null)
            perimeterText.setText(StringUtils.format((float) value, false));
    }

    public void setArea(double value) {
        areaValue = value;
        if (areaText != null)
            areaText.setText(StringUtils.format((float) value, false));
    }
}
