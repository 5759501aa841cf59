/*
 * Asks for a new folder name in a single-line text field built in code and, on OK, passes the
 * typed text to the target fragment as the NewFolderName extra. The hint shows the untitled name
 * in angle brackets, but only typed text is sent, so an empty field produces an empty name. Cancel
 * only hides the keyboard.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.ClientNames;

public final class ZWCreateFolderFragment extends ZWBaseDialogFragment {

    private EditText nameEdit;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        nameEdit = new EditText(getActivity());
        // accepts a single line text
        nameEdit.setSingleLine();
        nameEdit.setHint(String.format("<%s>", ClientNames.untitledName()));
        // Gives the field a fixed view id, which Android needs before a view will save and restore
        // its text state.
        nameEdit.setId(0x01);
        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.NewFolder)
                .setView(nameEdit)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hideKeyboard();
                        Intent intent = new Intent();
                        // The hint is not included, so the receiver gets an empty string when
                        // nothing was typed.
                        intent.putExtra("NewFolderName", nameEdit.getText().toString());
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

    private void hideKeyboard()
    {
        InputMethodManager m = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard attached to the field's window before the dialog goes away.
        if (nameEdit != null) {
            m.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
        }
    }
}
