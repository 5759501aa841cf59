/*
 * Edit panel for the rotate command, with fields for the base point x and y and the rotation
 * angle, mapped to native editor slots 1, 2 and 3. onCreateView wires OK and Cancel, the four
 * angle step buttons, the keyboard and the height, then loads the values before attaching text
 * watchers. The step buttons all go through onClick, which parses the angle text, steps it by 1 or
 * 45 degrees, keeps it within range, truncates it to an integer, and writes it both to the field
 * and to native slot 3. Native updates come back through onDoubleValueChanged.
 */
package com.ElreVan.Api.Fragment.ToolsBar;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ElreVan.Api.Jni.ZWDwgJni;
import com.ElreVan.Api.R;
import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;

public final class ZWRotateToolsbarFragment extends ZWAbstractKeyboardToolsbarFragment implements View.OnClickListener {
    public final static int rotateContainerId = R.id.rotateOptionsToolsbarContainer;

    private EditText xEdit;
    private EditText yEdit;
    private EditText angleEdit;

    /**
     * In landscape the height is 40% of the device height, clamped to the dp limits. In portrait
     * it is a fixed 227 dp, smaller than the move panel's because there are fewer fields.
     */
    private void setToolbarHeight(boolean isLandscape){
        View view = getContainer();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
        if(isLandscape){
            int height = (int)(ElreVan_Api_Utility.getDiviceHeightPixel(getActivity()) * 0.4);
            if(height> ElreVan_Api_Utility.dip2px(ElreVan_Api_Utility.sToolbarHeightMax)){
                height = ElreVan_Api_Utility.dip2px(ElreVan_Api_Utility.sToolbarHeightMax);
            }else{
                height = Math.max(ElreVan_Api_Utility.dip2px(ElreVan_Api_Utility.sToolbarHeightMin), height);
            }
            params.height = height;
        }else {
            params.height = ElreVan_Api_Utility.dip2px(227f);
        }
        view.setLayoutParams(params);
    }

    /**
     * Detaches focus listeners before the command ends, so focus changes during teardown no longer
     * reach keyboard handling.
     */
    private void clearFocusListeners(){
        xEdit.setOnFocusChangeListener(null);
        yEdit.setOnFocusChangeListener(null);
        angleEdit.setOnFocusChangeListener(null);
    }

    private void bindTextWatchers(){
        // Slot numbers 1, 2 and 3 must match those in loadValues and onDoubleValueChanged.
        final KeyboardTextWatcher xWatcher = new KeyboardTextWatcher(1);
        watchers.put(xEdit, xWatcher);
        xEdit.addTextChangedListener(xWatcher);
        xEdit.setOnFocusChangeListener(new KeyboardFocusListener(0));

        final KeyboardTextWatcher yWatcher = new KeyboardTextWatcher(2);
        watchers.put(yEdit, yWatcher);
        yEdit.addTextChangedListener(yWatcher);
        yEdit.setOnFocusChangeListener(new KeyboardFocusListener(0));

        final KeyboardTextWatcher angeWatcher = new KeyboardTextWatcher(3);
        watchers.put(angleEdit, angeWatcher);
        angleEdit.addTextChangedListener(angeWatcher);
        angleEdit.setOnFocusChangeListener(new KeyboardFocusListener(0));
    }

    public static ZWRotateToolsbarFragment newInstance() {
        return new ZWRotateToolsbarFragment();
    }

    @Override
    public void loadValues() {
        xEdit.setText(ZWString.formatUnit(ZWDwgJni.getEditorNewDoubleValue(1),false));
        yEdit.setText(ZWString.formatUnit(ZWDwgJni.getEditorNewDoubleValue(2),false));
        angleEdit.setText(ZWString.formatUnit(ZWDwgJni.getEditorNewDoubleValue(3),true));   // For degrees don't show units
    }

    @Override
    public void onDoubleValueChanged(int index, double value, int unitType) {
        // Fields are null before onCreateView, so earlier native callbacks are ignored. Indexes
        // outside 1 to 3 fall through the switch.
        if (xEdit == null) return;
        switch (index){
            case 1:
                setValueQuietly(xEdit, value, false);
                break;
            case 2:
                setValueQuietly(yEdit, value, false);
                break;
            case 3:
                setValueQuietly(angleEdit, value, true);
                break;
        }
    }

    @Override
    public void onKeyboardConfigChanged() {
        // Unlike the move panel, no fields are hidden here, so registering the three fields is all
        // that is needed.
        keyboard.registerEditText(xEdit);
        keyboard.registerEditText(yEdit);
        keyboard.registerEditText(angleEdit);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // unparsable input is ignored in every branch
        if(id == R.id.angleNumMinus){
            try {
                double curValue = Double.parseDouble(angleEdit.getText().toString());
                curValue -= 1;
                // Minus clamps at 0 and does not wrap. For example, 0.5 - 1 = -0.5 becomes 0.
                if (curValue < 0) {
                    curValue = 0;
                }
                // The cast truncates toward zero, so fractions are lost. For example, 12.7 - 1 =
                // 11.7 is stored as 11.
                int iValue = (int) curValue;
                angleEdit.setText("" + iValue);
                // Moves the cursor to the end of the new text so further typing appends.
                angleEdit.setSelection(angleEdit.getText().length());
                ZWDwgJni.setEditorNewDoubleValue(3, iValue);
            } catch (Exception e) {
            }
        }else if(id == R.id.angleNumPlus){
            try {
                double curValue = Double.parseDouble(angleEdit.getText().toString());
                curValue += 1;
                // Wraps only when the result is above 360, so 360 itself is kept. For example, 360
                // + 1 = 361 becomes 1.
                if (curValue > 360) {
                    curValue -= 360;
                }
                int iValue = (int) curValue;
                angleEdit.setText("" + iValue);
                angleEdit.setSelection(angleEdit.getText().length());
                ZWDwgJni.setEditorNewDoubleValue(3, iValue);
            } catch (Exception e) {
            }
        }else if(id == R.id.rotateToLeft){
            try {
                double curValue = Double.parseDouble(angleEdit.getText().toString());
                // Adds 45 degrees. For example, 330 + 45 = 375 wraps to 15.
                curValue += 45;
                if (curValue > 360) {
                    curValue -= 360;
                }
                int iValue = (int) curValue;
                angleEdit.setText("" + iValue);
                angleEdit.setSelection(angleEdit.getText().length());
                ZWDwgJni.setEditorNewDoubleValue(3, iValue);
            } catch (Exception e) {
            }
        }else if(id == R.id.rotateToRight){
            try {
                double curValue = Double.parseDouble(angleEdit.getText().toString());
                curValue -= 45;
                // Wraps negative results up by a full turn. For example, 20 - 45 = -25 becomes
                // 335.
                if (curValue < 0) {
                    curValue += 360;
                }
                int iValue = (int) curValue;
                angleEdit.setText("" + iValue);
                angleEdit.setSelection(angleEdit.getText().length());
                ZWDwgJni.setEditorNewDoubleValue(3, iValue);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Recomputes the height on rotation, because the two orientations use different rules.
        setToolbarHeight(ElreVan_Api_Utility.isLandscape(getActivity()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View contentView = inflater.inflate(R.layout.rotateoptionstoolslayout, container, false);

        TextView titleText = (TextView) contentView.findViewById(R.id.optionTitleText);
        titleText.setText(R.string.RotateText);

        contentView.findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFocusListeners();
                ZWDwgJni.done();
                // Hides the keyboard in both orientations, unlike the move panel, which hides it
                // only in portrait.
                hideKeyboard();
            }
        });

        contentView.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFocusListeners();
                ZWDwgJni.cancel();
                hideKeyboard();
            }
        });

        xEdit = (EditText) contentView.findViewById(R.id.XPosTextEdit);
        yEdit = (EditText) contentView.findViewById(R.id.YPosTextEdit);
        angleEdit = (EditText) contentView.findViewById(R.id.angleTextEdit);

        View angleNumMinus = contentView.findViewById(R.id.angleNumMinus);
        angleNumMinus.setOnClickListener(this);
        View angleNumPlus = contentView.findViewById(R.id.angleNumPlus);
        angleNumPlus.setOnClickListener(this);
        View angleRotateToLeft = contentView.findViewById(R.id.rotateToLeft);
        angleRotateToLeft.setOnClickListener(this);
        View angleRotateToRight = contentView.findViewById(R.id.rotateToRight);
        angleRotateToRight.setOnClickListener(this);

        // Same order as the move panel: set up the keyboard, register the fields, size the panel,
        // load values, then attach the watchers so loading does not trigger them.
        setupKeyboard(contentView, rotateContainerId);
        onKeyboardConfigChanged();
        setToolbarHeight(ElreVan_Api_Utility.isLandscape(getActivity()));
        loadValues();

        bindTextWatchers();

        return contentView;
    }

}
