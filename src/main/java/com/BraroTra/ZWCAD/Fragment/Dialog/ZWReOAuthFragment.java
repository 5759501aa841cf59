/*
 * Shows a message from the static messageResId that back and outside taps cannot dismiss, and runs
 * the static callback when OK is pressed. Both fields must be set before the dialog is created.
 */
package com.BraroTra.ZWCAD.Fragment.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.BraroTra.ZWCAD.R;

public class ZWReOAuthFragment extends ZWBaseDialogFragment {

    public static int messageResId;
    public static ConfirmCallback callback;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dlg = new AlertDialog.Builder(getActivity()).setTitle(R.string.app_name).
                setMessage(messageResId).
                setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onConfirm();
                        // Cleared after the call so the static field stops holding the caller.
                        callback = null;
                    }
                }).create();
        dlg.setCancelable(false);
        dlg.setCanceledOnTouchOutside(false);

        return dlg;
    }

    public interface ConfirmCallback {

        public void onConfirm();
    }
}
