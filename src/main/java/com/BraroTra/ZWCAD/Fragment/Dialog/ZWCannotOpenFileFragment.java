/*
 * Shows a modal error dialog saying a file could not be opened, and its only button asks the
 * hosting viewer activity to close the current file. Back presses and outside touches are turned
 * off, so OK is the only way to leave it.
 */
package com.BraroTra.ZWCAD.Fragment.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.ElreVan.Api.Activity.ZWDwgViewerActivity;
import com.BraroTra.ZWCAD.R;

public final class ZWCannotOpenFileFragment extends ZWBaseDialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setMessage(R.string.CannotOpenFile)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The cast assumes a ZWDwgViewerActivity host; any other host throws
                        // ClassCastException when OK is pressed.
                        ZWDwgViewerActivity activity = (ZWDwgViewerActivity) getActivity();
                        activity.closeCurrentFile();
                    }
                }).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
