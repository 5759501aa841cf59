/*
 * Shows a modal alert saying the file cannot be opened. Its only button casts the host activity to
 * ZWDwgViewerActivity and calls exitAndSave, so this fragment must be shown from that activity.
 */
package com.BraroTra.ZWCAD.Fragment.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.ElreVan.Api.Activity.ZWDwgViewerActivity;
import com.BraroTra.ZWCAD.R;

public final class ZWCreateWindowSurfaceFailedFragment extends ZWBaseDialogFragment {
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new AlertDialog.Builder(getActivity())
            .setTitle(R.string.app_name)
            .setMessage(R.string.CannotOpenFile)
            .setPositiveButton(R.string.OK,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	((ZWDwgViewerActivity)getActivity()).exitAndSave();
                    }
                }
            )
            .create();
        // Both flags are cleared so neither Back nor a tap outside can dismiss the dialog, leaving
        // the OK button as the only way out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
