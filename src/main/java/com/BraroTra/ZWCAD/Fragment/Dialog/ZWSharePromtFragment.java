/*
 * Asks whether to save before sharing, and passes the choice to the target fragment's
 * onActivityResult with the target request code. Result code 1 means save-and-share and 2 means
 * share-without-save; Cancel reports nothing.
 */
package com.BraroTra.ZWCAD.Fragment.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.BraroTra.ZWCAD.R;

public final class ZWSharePromtFragment extends ZWBaseDialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setMessage(R.string.ShareUnSavePromt)
                .setPositiveButton(R.string.SaveAndShare, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getTargetFragment().onActivityResult(getTargetRequestCode(), 1, null);
                    }
                })
                .setNeutralButton(R.string.ShareWithoutSave, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getTargetFragment().onActivityResult(getTargetRequestCode(), 2, null);
                    }
                })
                .setNegativeButton(R.string.Cancel, null).create();
        // Back-key and outside-touch cancellation are both off, so the dialog closes only through
        // one of its three buttons. A target fragment must be set before showing it, because both
        // button callbacks call getTargetFragment().
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;

    }
}
