/*
 * Offers Save, Save As and Cancel for the open drawing, choosing which buttons appear from the
 * viewer bridge and the native library's file state. Save shows ZWSaveConfirmFragment when the
 * activity says an upload needs confirming, and otherwise saves straight away. Save As always goes
 * to the activity's saveAs, and Cancel has no listener, so it only closes the dialog.
 */
package com.BraroTra.ZWCAD.Fragment.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.ElreVan.Api.Activity.ZWDwgViewerActivity;
import com.ElreVan.Api.Jni.ZWDwgJni;
import com.ElreVan.Api.publicApi.ElreVan_Api_ApplicationContext;
import com.BraroTra.ZWCAD.R;

public final class ZWSaveFragment extends ZWBaseDialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		DialogInterface.OnClickListener clickSaveListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The confirm fragment calls saveFile itself on OK, so this branch must not save
				// as well.
				if (((ZWDwgViewerActivity)getActivity()).shouldConfirmUpload()) {
					ZWSaveConfirmFragment saveConfirmFragment = new ZWSaveConfirmFragment();
					saveConfirmFragment.setCancelable(false);
					saveConfirmFragment.show(getFragmentManager(), null);
				} else {
					((ZWDwgViewerActivity)getActivity()).saveFile();
				}
			}
		};

		DialogInterface.OnClickListener clickSaveAsListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				((ZWDwgViewerActivity)getActivity()).saveAs();
			}
		};

		AlertDialog dialog;

		// Save is offered only when the file can be modified, is not DWF, has unsaved changes and
		// is the latest copy; the other three branches offer only Save As.
		if (ElreVan_Api_ApplicationContext.getInstance().getDwgViewerBridge().fileCanModify() &&
				!ZWDwgJni.isDwfFile()) {
			if (ZWDwgJni.isModified()) {
				// Changes to a file that is not the latest copy can only go to Save As.
				if (!ElreVan_Api_ApplicationContext.getInstance().getDwgViewerBridge().isLatestFile()) {
					dialog = new AlertDialog.Builder(getActivity())
							.setTitle(R.string.FileOperation)
							.setNeutralButton(R.string.SaveAs, clickSaveAsListener)
							.setNegativeButton(R.string.Cancel, null)
							.create();
				} else {
					dialog = new AlertDialog.Builder(getActivity())
							.setTitle(R.string.FileOperation)
							.setPositiveButton(R.string.Save, clickSaveListener)
							.setNeutralButton(R.string.SaveAs, clickSaveAsListener)
							.setNegativeButton(R.string.Cancel, null)
							.create();
				}
			} else {
				dialog = new AlertDialog.Builder(getActivity())
						.setTitle(R.string.FileOperation)
						.setNeutralButton(R.string.SaveAs, clickSaveAsListener)
						.setNegativeButton(R.string.Cancel, null)
						.create();
			}
		} else {
			// For a read-only or DWF file, Save As is the positive button rather than a neutral
			// one.
			dialog = new AlertDialog.Builder(getActivity())
					.setTitle(R.string.FileOperation)
					.setPositiveButton(R.string.SaveAs, clickSaveAsListener)
					.setNegativeButton(R.string.Cancel, null)
					.create();
		}

		// Neither Back nor an outside touch closes it; the user must pick a button.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		return dialog;
	}
}
