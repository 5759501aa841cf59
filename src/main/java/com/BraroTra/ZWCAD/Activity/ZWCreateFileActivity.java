/*
 * Screen for naming a new drawing and choosing its unit system, handed back to the caller as an
 * activity result. The right action bar button puts the typed name under "NewFileName" and the
 * unit code under "NewFileUnit" and finishes with RESULT_OK. The left button finishes without
 * setting a result. A radio group keeps unit current, and a clear button empties the name field;
 * both action bar buttons hide the soft keyboard first.
 */
package com.BraroTra.ZWCAD.Activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.BraroTra.ZWCAD.Activity.ZWScreenMatchingActivity;
import com.ElreVan.Api.Fragment.ZWCommonActionbar;
import com.BraroTra.ZWCAD.Utilities.ScreenUtils;
import com.ElreVan.Api.View.ZWImageButton;
import com.BraroTra.ZWCAD.R;

public class ZWCreateFileActivity extends ZWScreenMatchingActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private EditText nameField;
    /**
     * Unit code sent back: 1 for the metric choice, 2 for the British one. It starts at 1, so the
     * caller gets metric when the radio group is never touched.
     */
    public int unit = 1;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setDesignSize(375, 400);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.createfilelayout);

        if (this.getActionBar() != null) {
            this.getActionBar().hide();
        }
        ZWCommonActionbar actionbar = (ZWCommonActionbar)this.findViewById(R.id.createFile_actionBar);
        actionbar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                finish();
            }
        });
        actionbar.setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                Intent retIntent = new Intent();
                retIntent.putExtra("NewFileName", nameField.getText().toString());
                retIntent.putExtra("NewFileUnit", unit);
                setResult(RESULT_OK, retIntent);
                finish();
            }
        });

        ScreenUtils.onActivityCreate(this);
        ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        this.nameField = (EditText)this.findViewById(R.id.newFileName);
        // Moves the cursor to the end of any text the layout prefilled, so typing appends to it
        // instead of inserting at the start.
        this.nameField.setSelection(this.nameField.getText().length());

        RadioGroup group = (RadioGroup)this.findViewById(R.id.unitGroup);
        group.setOnCheckedChangeListener(this);

        ZWImageButton clearButton = (ZWImageButton)this.findViewById(R.id.bt_clear);
        clearButton.setOnClickListener(this);

        // A touch outside the window does not close the screen; leaving goes through the action
        // bar buttons.
        this.setFinishOnTouchOutside(false);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.unitMetric:
                this.unit = 1;
                break;

            case R.id.unitBritish:
                this.unit = 2;
                break;

            // Any other id leaves the previous unit unchanged.
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // In this activity only the clear button registers this listener, so every click here
        // empties the name field.
        this.nameField.setText("");
    }

    /**
     * Hides the keyboard
     */
    private void hideKeyboard() {
        InputMethodManager inputMgr = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is dismissed through the name field's window token; the guard skips the
        // call while the field is not yet bound.
        if (nameField != null) {
            inputMgr.hideSoftInputFromWindow(nameField.getWindowToken(), 0);
        }
    }


}
