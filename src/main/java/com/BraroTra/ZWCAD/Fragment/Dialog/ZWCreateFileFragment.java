/*
 * Collects a new file name and a unit choice and, on OK, sends them to a target fragment as the
 * NewFileName and NewFileUnit extras. The radio group listener keeps unit in step with the
 * selected button, and a clear button empties the name field. Both dialog buttons hide the soft
 * keyboard before the dialog closes, but only OK sends a result.
 */
package com.BraroTra.ZWCAD.Fragment.Dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.BraroTra.ZWCAD.R;

public final class ZWCreateFileFragment extends ZWBaseDialogFragment
        implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private EditText nameEdit;
    /**
     * Unit code sent with the result: 1 for metric, which is the default, and 2 for British. Only
     * onCheckedChanged changes it.
     */
    public int unit = 1;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View bodyView = inflater.inflate(R.layout.createfilelayout, null);
        nameEdit = (EditText)bodyView.findViewById(R.id.newFileName);
        // Places the cursor after any text the layout preloads into the field.
        nameEdit.setSelection(nameEdit.getText().length());
        RadioGroup unitGroup = (RadioGroup)bodyView.findViewById(R.id.unitGroup);
        unitGroup.setOnCheckedChangeListener(this);
        View clearButton = bodyView.findViewById(R.id.bt_clear);
        clearButton.setOnClickListener(this);

        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.NewFile)
                .setView(bodyView)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hideKeyboard();
                        Intent intent = new Intent();
                        intent.putExtra("NewFileName", nameEdit.getText().toString());
                        intent.putExtra("NewFileUnit", unit);
                        int requestCode = getTargetRequestCode();
                        Fragment targetFragment = getTargetFragment();
                        targetFragment.onActivityResult(requestCode, Activity.RESULT_OK, intent);
                    }
                })
                .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hideKeyboard();
                    }
                }).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Ids other than the two unit buttons leave unit unchanged; for example, checking unitBritish
     * and then unitMetric ends with unit 1.
     */
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        switch (i) {
            case R.id.unitBritish:
                unit = 2;
                break;
            case R.id.unitMetric:
                unit = 1;
                break;
        }
    }

    private void hideKeyboard()
    {
        InputMethodManager m = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // nameEdit is null until onCreateDialog has run, so the keyboard is hidden only once the
        // field exists.
        if (nameEdit != null) {
            m.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View v) {
        // This listener is attached only to the clear button, so any click that reaches it empties
        // the name field.
        nameEdit.setText("");
    }
}
