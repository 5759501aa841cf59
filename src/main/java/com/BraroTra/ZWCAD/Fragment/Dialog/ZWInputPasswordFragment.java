/*
 * Collects a new password in a dialog that the back key and outside taps cannot close. OK hands
 * the text to the target fragment as the Password extra with RESULT_OK. Cancel only hides the
 * keyboard and reports nothing to the target fragment.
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

public class ZWInputPasswordFragment extends ZWBaseDialogFragment
{
    private EditText passwordInput;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        passwordInput = new EditText(getActivity());
        passwordInput.setSingleLine();
        // A fixed id lets the framework restore the typed text when the dialog is recreated.
        passwordInput.setId(1);

        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.ResetPassword)
                .setView(passwordInput)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        hideKeyboard();
                        returnPassword();
                    }
                })
                .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        hideKeyboard();
                    }
                })
                .create();

        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        return alertDialog;
    }

    private void hideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (passwordInput != null)
            imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
    }

    /**
     * Requires a target fragment to be set, since getTargetFragment() is used without a null
     * check.
     */
    private void returnPassword()
    {
        hideKeyboard();

        // Empty input returns without a result; the dialog still closes, because AlertDialog
        // buttons dismiss it after their listener runs.
        if (passwordInput == null || passwordInput.getText().toString().isEmpty())
            return;

        Intent intent;
        intent = new Intent();
        intent.putExtra("Password", passwordInput.getText().toString());

        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
    }
}
