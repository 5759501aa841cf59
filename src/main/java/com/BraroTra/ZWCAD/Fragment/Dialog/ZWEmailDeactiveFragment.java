/*
 * Shows the EmailDeactive message with a ResendMail button that reports RESULT_OK with no data to
 * the target fragment. Its other button only closes the dialog. Back presses and outside touches
 * do not dismiss it.
 */
package com.BraroTra.ZWCAD.Fragment.Dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.BraroTra.ZWCAD.R;

public class ZWEmailDeactiveFragment extends ZWBaseDialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setMessage(R.string.EmailDeactive)
                .setPositiveButton(R.string.ResendMail, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int requestCode = getTargetRequestCode();
                        Fragment targetFragment = getTargetFragment();
                        targetFragment.onActivityResult(requestCode, Activity.RESULT_OK, null);
                    }
                })
                .setNegativeButton(R.string.OK, null)
                .create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
