/*
 * Base for tool bars that show numeric unit fields. Each field is a slot: an icon, an edit text
 * and a degree label at the same index in parallel arrays, next to `values` and `unitTypes`.
 * Subclasses size and fill these arrays, and `setUnitType` and `setUnitValue` refresh one slot.
 * Touching a field opens the unit keyboard on the shared arrays instead of the system keyboard.
 * Values and unit types survive recreation through the saved-instance bundle, which `onCreate`
 * reads before any view is built.
 */
package com.BraroTra.ZWCAD.Fragment.ToolsBar;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.DeviceUtils;
import com.BraroTra.ZWCAD.Utilities.StringUtils;

public abstract class ZWUnitToolsbarFragment extends ZWToolsbarFragment implements OnClickListener
{
    /**
     * Parallel arrays indexed by slot. Subclasses allocate them with equal lengths, and every idx
     * passed to the methods here must fall inside them.
     */
    protected double[] values;
    protected int[] unitTypes;
    protected ImageView[] icons;
    protected EditText[] editTexts;
    protected TextView[] degreeViews;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // On recreation only, the saved arrays replace the ones the subclass constructor
        // allocated, so the restored values are what `onCreateView` later displays.
        if(bundle != null) {
            values = bundle.getDoubleArray("Value");
            unitTypes = bundle.getIntArray("UnitType");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putDoubleArray("Value", values);
        outState.putIntArray("UnitType", unitTypes);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();
        Window window = activity.getWindow();
        // Keeps the system keyboard hidden while this bar is up, since input comes from the unit
        // keyboard.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public int getToolsbarHeight(int deviceChange) {
        // Fixed 48dp single-row height; deviceChange is ignored here, and the two-field subclass
        // overrides this.
        return DeviceUtils.dpToPx(48.0f);
    }

    /**
     * Touch handler bound to one slot. It returns true for every event, so the touch is consumed
     * and the EditText never runs its own touch handling.
     */
    protected class UnitEditTouchListener implements OnTouchListener
    {
        private int index;

        public UnitEditTouchListener(int idx) {
            index = idx;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                EditText editText = (EditText)view;

                // Suppress the system keyboard while the unit keyboard is shown
                int inputType = editText.getInputType();
                editText.setInputType(InputType.TYPE_NULL);

                // Passes the fragment's own arrays, not new ones, together with this slot's index.
                mainToolbar.showUnitKeyboard(values, unitTypes, index);

                // Restores the original input type once the keyboard call returns, so the field
                // keeps its normal setting.
                editText.setInputType(inputType);
            }

            return true;
        }
    }

    /**
     * Returns without storing anything when the slot has no icon view yet. Otherwise it stores the
     * type and picks the icon: types 2 and 4 show the degree label, while 0, 1, 3, 5, 6, 7 and 8
     * hide it. Any other type, such as the constructor default 9, is stored but leaves icon and
     * label untouched.
     */
    protected void setUnitType(int unitType, int idx) {
        if(icons[idx] == null)
            return;

        unitTypes[idx] = unitType;

        switch(unitType) {
            case 2:
                icons[idx].setImageResource(R.drawable.unitedit_rotate);
                degreeViews[idx].setVisibility(View.VISIBLE);
                break;
            case 4:
                icons[idx].setImageResource(R.drawable.unitedit_angle);
                degreeViews[idx].setVisibility(View.VISIBLE);
                break;
            case 0:
            case 3:
                icons[idx].setImageResource(R.drawable.unitedit_distance);
                degreeViews[idx].setVisibility(View.INVISIBLE);
                break;
            case 1:
                icons[idx].setImageResource(R.drawable.unitedit_radius);
                degreeViews[idx].setVisibility(View.INVISIBLE);
                break;
            case 5:
                icons[idx].setImageResource(R.drawable.unitedit_width);
                degreeViews[idx].setVisibility(View.INVISIBLE);
                break;
            case 6:
                icons[idx].setImageResource(R.drawable.unitedit_height);
                degreeViews[idx].setVisibility(View.INVISIBLE);
                break;
            case 7:
                icons[idx].setImageResource(R.drawable.unitedit_coordinate_x);
                degreeViews[idx].setVisibility(View.INVISIBLE);
                break;
            case 8:
                icons[idx].setImageResource(R.drawable.unitedit_coordinate_y);
                degreeViews[idx].setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Stores the value even before the view exists. The text is formatted as an angle when the
     * slot's type is 2 or 4, the same types that show the degree label, and the double is narrowed
     * to float for formatting.
     */
    protected void setUnitValue(double value, int idx) {
        values[idx] = value;

        EditText editText = editTexts[idx];
        if (editText != null)
            editText.setText(StringUtils.formatUnitValue((float) value, unitTypes[idx] == 2 || unitTypes[idx] == 4));
    }
}
