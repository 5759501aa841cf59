/*
 * Shows a two-button prompt titled with the message passed to newInstance and reports the choice
 * by calling the target fragment's onActivityResult with the target request code and no data. Save
 * reports RESULT_OK and Edit reports RESULT_CANCELED, so setTargetFragment must be called before
 * the dialog is shown.
 */
package com.BraroTra.ZWCAD.Fragment.Dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.BraroTra.ZWCAD.Client.ZWBasicAuthClient;
import com.BraroTra.ZWCAD.R;

public class ZWSaveClientInfoFragment extends ZWBaseDialogFragment {
	static public ZWBasicAuthClient authClient;

	/**
	 * The message id goes into the arguments, so it survives re-creation and becomes the dialog
	 * title.
	 */
	static public ZWSaveClientInfoFragment newInstance(int messageResId) {
		ZWSaveClientInfoFragment fragment = new ZWSaveClientInfoFragment();

		Bundle args = new Bundle();
		args.putInt("ErrorDescriptionId", messageResId);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		DialogInterface.OnClickListener saveListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
			}
		};

		DialogInterface.OnClickListener editListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
			}
		};

		AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setTitle(getArguments().getInt("ErrorDescriptionId"))
				.setPositiveButton(R.string.Save, saveListener)
				.setNegativeButton(R.string.Edit, editListener)
				.create();

        // The dialog cannot be dismissed any other way, so the target hears one of the two
        // results.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

		return dialog;
	}
}
