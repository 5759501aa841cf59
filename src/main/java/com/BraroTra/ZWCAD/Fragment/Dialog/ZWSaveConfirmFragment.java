/*
 * Asks the user to confirm a save, with a do-not-remind checkbox, using the
 * NotWifiStateConfirmDoSomething text with the Save label formatted into it. OK records the
 * checkbox in ZWConfirmDoSomethingFragment.skipConfirm and saves through the viewer activity.
 * Cancel does not just close; it switches to the activity's Save As flow.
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

public final class ZWSaveConfirmFragment extends ZWBaseDialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.confirmdosomething, null);
		final CheckBox doNotRemindCheck = (CheckBox)view.findViewById(R.id.doNotRemindAgain);

		DialogInterface.OnClickListener clickOkListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Written before saveFile runs, so the choice is recorded whatever the save's
				// outcome.
				com.ElreVan.Api.Fragment.Dialog.ZWConfirmDoSomethingFragment.skipConfirm = doNotRemindCheck.isChecked();

				((ZWDwgViewerActivity)getActivity()).saveFile();
			}
		};

		DialogInterface.OnClickListener clickCancelListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				((ZWDwgViewerActivity)getActivity()).saveAs();
			}
		};

		AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setView(view)
				.setTitle(R.string.app_name)
				.setMessage(String.format(Locale.getDefault(), getResources().getString(R.string.NotWifiStateConfirmDoSomething), getResources().getString(R.string.Save)))
				.setPositiveButton(R.string.OK, clickOkListener)
				.setNegativeButton(R.string.Cancel, clickCancelListener)
				.create();

		// Neither Back nor an outside touch closes it, so the user must pick save or Save As.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		return dialog;
	}
}
