/*
 * Confirms saving before leaving the drawing viewer, reusing the confirmdosomething layout and
 * message with the Save string as the action name. OK copies the checkbox state into skipConfirm
 * on the confirm dialog class in the ElreVan API package, then asks the viewer to save and exit.
 * Cancel asks the viewer to save as and exit instead. Back presses and outside touches are
 * disabled.
 */
package com.BraroTra.ZWCAD.Fragment.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.ElreVan.Api.Activity.ZWDwgViewerActivity;
import com.BraroTra.ZWCAD.R;

import java.util.Locale;

public final class ZWFileExitConfirmFragment extends ZWBaseDialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View bodyView = inflater.inflate(R.layout.confirmdosomething, null);

        final CheckBox doNotRemindBox = (CheckBox) bodyView.findViewById(R.id.doNotRemindAgain);

        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setView(bodyView)
                .setTitle(R.string.app_name)
                .setMessage(String.format(Locale.getDefault(), getResources().getString(R.string.NotWifiStateConfirmDoSomething), getResources().getString(R.string.Save)))
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Writes the API package's skipConfirm flag, not doNotRemind on the
                        // ZWConfirmDoSomethingFragment in this package.
                        com.ElreVan.Api.Fragment.Dialog.ZWConfirmDoSomethingFragment.skipConfirm = doNotRemindBox.isChecked();
                        // The host must be a ZWDwgViewerActivity, or this cast throws
                        // ClassCastException.
                        ZWDwgViewerActivity activity = (ZWDwgViewerActivity) getActivity();
                        activity.saveAndExit();
                    }
                })
                .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ZWDwgViewerActivity activity = (ZWDwgViewerActivity) getActivity();
                        // Cancel does not simply dismiss the dialog: it calls saveAsAndExit, and
                        // the checkbox is ignored on this path.
                        activity.saveAsAndExit();
                    }
                }).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;

    }
}
