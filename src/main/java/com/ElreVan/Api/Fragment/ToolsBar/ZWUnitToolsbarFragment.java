/*
 * Base for toolbars that show numeric unit fields as parallel arrays indexed by field: value, unit
 * type, type icon, text input, degree view and value view. Subclasses size the arrays and bind the
 * views; setUnitType picks the icon and degree visibility for a type, and setValue shows the
 * number, formatted as an angle for the angle types. A tap on a field hands all values and types
 * to the main toolbar's unit editor. The values and types are saved in the instance state and
 * restored in onCreate, and the system soft keyboard is kept hidden.
 */
package com.ElreVan.Api.Fragment.ToolsBar;

import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ElreVan.Api.R;
import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;

public abstract class ZWUnitToolsbarFragment extends ZWToolsbarFragment implements
        View.OnClickListener {

    /**
     * values and unitTypes share an index with the view arrays, so every array must have the same
     * length.
     */
    protected double[] values;
    protected int[] unitTypes;

    public static final int containerId = R.id.unitviewToolsbarContainer;
    protected ImageView[] typeViews;

    protected EditText[] textInputs;

    protected TextView[] degreeViews;

    protected TextView[] valueViews;

    /**
     * The same width for every index; index is not used.
     */
    public int getMinWidth(int index) {
        return ElreVan_Api_Utility.dip2px(48);
    }

    protected void setUnitType(int type, final int index) {
        final ImageView view = typeViews[index];
        // When the icon view is not bound yet, the type is not stored either.
        if (view == null) {
            return;
        }

        unitTypes[index] = type;

        // Types 2, 4 and 10 show the degree view; the other listed types hide it, and every listed
        // type hides the value view. Any other type is stored, but the views are left as they are.
        switch (type) {
            case 0: {
                view.setImageResource(R.drawable.icon_edit_measuretool_align_blue);
                degreeViews[index].setVisibility(View.INVISIBLE);
                valueViews[index].setVisibility(View.INVISIBLE);
                break;
            }
            case 1: {
                view.setImageResource(R.drawable.icon_edit_measuretool_radiuslength_blue);
                degreeViews[index].setVisibility(View.INVISIBLE);
                valueViews[index].setVisibility(View.INVISIBLE);
                break;
            }
            case 2: {
                view.setImageResource(R.drawable.icon_edit_measuretool_angle_blue);
                degreeViews[index].setVisibility(View.VISIBLE);
                valueViews[index].setVisibility(View.INVISIBLE);
                break;
            }
            case 3: {
                view.setImageResource(R.drawable.icon_edit_measuretool_align_blue);
                degreeViews[index].setVisibility(View.INVISIBLE);
                valueViews[index].setVisibility(View.INVISIBLE);
                break;
            }
            case 4: {
                view.setImageResource(R.drawable.icon_edit_measuretool_angle_blue);
                degreeViews[index].setVisibility(View.VISIBLE);
                valueViews[index].setVisibility(View.INVISIBLE);
                break;
            }
            case 5: {
                view.setImageResource(R.drawable.icon_edit_property_width);
                degreeViews[index].setVisibility(View.INVISIBLE);
                valueViews[index].setVisibility(View.INVISIBLE);
                break;
            }
            case 6: {
                view.setImageResource(R.drawable.icon_edit_property_height);
                degreeViews[index].setVisibility(View.INVISIBLE);
                valueViews[index].setVisibility(View.INVISIBLE);
                break;
            }
            case 7: {
                view.setImageResource(R.drawable.unitedit_coordinate_x);
                degreeViews[index].setVisibility(View.INVISIBLE);
                valueViews[index].setVisibility(View.INVISIBLE);
                break;
            }
            case 8: {
                view.setImageResource(R.drawable.unitedit_coordinate_y);
                degreeViews[index].setVisibility(View.INVISIBLE);
                valueViews[index].setVisibility(View.INVISIBLE);
                break;
            }
            case 9: {
                view.setImageResource(R.drawable.icon_edit_measuretool_align_blue);
                degreeViews[index].setVisibility(View.INVISIBLE);
                valueViews[index].setVisibility(View.INVISIBLE);
                break;
            }
            case 10: {
                view.setImageResource(R.drawable.icon_edit_measuretool_angle_blue);
                degreeViews[index].setVisibility(View.VISIBLE);
                valueViews[index].setVisibility(View.INVISIBLE);
                break;
            }
            case 11: {
                view.setImageResource(R.drawable.icon_edit_property_perimeter);
                degreeViews[index].setVisibility(View.INVISIBLE);
                valueViews[index].setVisibility(View.INVISIBLE);
                break;
            }
            case 12: {
                view.setImageResource(R.drawable.icon_edit_property_acreage);
                degreeViews[index].setVisibility(View.INVISIBLE);
                valueViews[index].setVisibility(View.INVISIBLE);
                break;
            }
            default:
                break;
        }
    }

    protected void setValue(double value, final int index) {
        // The value is stored even when no text input is bound, so it can be shown later or saved.
        values[index] = value;

        if (textInputs[index] != null) {
            final int type = unitTypes[index];

            // Angle types are formatted as degrees
            textInputs[index].setText(ZWString.formatUnit(value, type == 2
                            || type == 4
                            || type == 10
            ));
        }
    }

    /**
     * Height of one field row of the panel.
     */
    public int getRowHeight(int activityHeight) {
        // activityHeight is not used; every row is 48dp.
        return ElreVan_Api_Utility.dip2px(48);
    }

    /**
     * Height of the unit panel for valueCount fields: the fields share one row in portrait and
     * take a row each in landscape, with 10dp of padding.
     */
    public int getPanelHeight(int valueCount) {
        // For example, two fields in landscape with 2px per dp: 2 × 96 + 20 = 212px; in portrait:
        // 96 + 20 = 116px.
        int rows = ElreVan_Api_Utility.isLandscape() ? valueCount : 1;
        return rows * getRowHeight(ElreVan_Api_Utility.sScreenHeight) + ElreVan_Api_Utility.dip2px(10);
    }

    /**
     * Empty, so the base class's button-width layout never runs for unit bars.
     */
    @Override
    public void layoutButtons() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Keep the system soft keyboard hidden
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restored arrays replace the ones the subclass constructor made, and their lengths
            // come from the saved state.
            values = savedInstanceState.getDoubleArray("Value");
            unitTypes = savedInstanceState.getIntArray("UnitType");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The keys match the ones onCreate reads back.
        outState.putDoubleArray("Value", values);
        outState.putIntArray("UnitType", unitTypes);

    }

    /**
     * Touch listener for one field; index selects which field the main toolbar's unit editor opens
     * on.
     */
    protected class UnitTouchListener implements View.OnTouchListener {
        private int index;

        public UnitTouchListener(int val) {
            index = val;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only the finger lifting acts, so a single tap opens the editor once.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                final EditText view = (EditText) v;
                final int cachedInputType = view.getInputType();

                // Temporarily clear the input type so the system keyboard
                // does not pop up while the values are applied.
                view.setInputType(InputType.TYPE_NULL);

                // The main toolbar gets the shared arrays and the tapped index.
                mainToolsbar.showUnitEditor(values, unitTypes,
                        index);

                // The original input type is put back once the editor has been opened.
                view.setInputType(cachedInputType);
            }

            // Every touch is consumed, so the EditText's own touch handling never runs.
            return true;
        }
    }
}
