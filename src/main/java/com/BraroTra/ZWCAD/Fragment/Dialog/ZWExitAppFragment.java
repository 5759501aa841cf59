/*
 * Asks the user to confirm leaving the app. OK finishes the hosting activity and then ends the
 * process, while Cancel only closes the dialog.
 */
package com.BraroTra.ZWCAD.Fragment.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.BraroTra.ZWCAD.R;

public final class ZWExitAppFragment extends ZWBaseDialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.ExitApp)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                        // Ends the whole process with status 0, not just this activity.
                        System.exit(0);
                    }
                })
                .setNegativeButton(R.string.Cancel, null).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
