/*
 * Asks for a new file name and returns it to the target fragment. The field starts with the
 * editable part of the name from StringUtils, and the message shows the rename prompt followed by
 * the full name. OK and Cancel both report to the target's onActivityResult.
 */
package com.BraroTra.ZWCAD.Fragment.Dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.ClientNames;
import com.BraroTra.ZWCAD.Utilities.StringUtils;

public final class ZWRenameFragment extends ZWBaseDialogFragment {

    private EditText inputField;

    public static ZWRenameFragment newInstance(String fileName) {
        ZWRenameFragment f = new ZWRenameFragment();

        Bundle args = new Bundle();
        args.putString("FileName", fileName);
        f.setArguments(args);

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String fileName = getArguments().getString("FileName");

        inputField = new EditText(getActivity());
        // The hint is the editable form of the name, and on first creation it also becomes the
        // starting text.
        inputField.setHint(StringUtils.getEditableName(fileName));
        inputField.setSingleLine();
        // The id lets the framework restore the typed text after recreation, so the hint is copied
        // into the field only when savedInstanceState is null.
        inputField.setId(1);
        if (savedInstanceState == null) {
            inputField.setText(inputField.getHint());
        }
        inputField.setSelection(inputField.getText().length());

        Dialog dlg = new AlertDialog.Builder(getActivity()).
                setTitle(R.string.app_name).
                setMessage(String.format("%s %s", ClientNames.getRenamePrompt(), fileName)).
                setView(inputField).
                setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Hide keyboard
                        hideKeyboard();

                        Intent intent = new Intent();
                        // The text is sent as typed, so an empty or unchanged name is left to the
                        // receiver to handle.
                        intent.putExtra("FileName", inputField.getText().toString());
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                    }
                }).
                setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Hide keyboard
                        hideKeyboard();

                        // Cancel reports RESULT_CANCELED with a null Intent, so the receiver must
                        // not read extras in that case.
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
                    }
                }).
                create();
        // With back and outside taps disabled, the dialog closes only through OK or Cancel. Each
        // of them hides the keyboard and reports to the target.
        dlg.setCancelable(false);
        dlg.setCanceledOnTouchOutside(false);

        return dlg;
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputField != null) {
            imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
        }
    }
}
