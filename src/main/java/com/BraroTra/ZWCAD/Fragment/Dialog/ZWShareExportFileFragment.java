/*
 * Tells the user an export finished and offers to share the output file. newInstance keeps the
 * file path in the arguments. onCreateDialog picks the message from the file's type, and OK logs
 * an analytics event and hands the path to DeviceUtils.shareFile.
 */
package com.BraroTra.ZWCAD.Fragment.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.ZWFileTypeManager;
import app.file.AnalyticsBase;
import com.BraroTra.ZWCAD.Utilities.DeviceUtils;

public final class ZWShareExportFileFragment extends ZWBaseDialogFragment {
	/**
	 * The path goes into the arguments, so it survives re-creation and both onCreateDialog and the
	 * share listener can read it.
	 */
	static public ZWShareExportFileFragment newInstance(String outputFileUrl) {
		ZWShareExportFileFragment fragment = new ZWShareExportFileFragment();

		Bundle args = new Bundle();
		args.putString("FileUrl", outputFileUrl);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String name = getArguments().getString("FileUrl");

		// An image gets the image message and a DWF or PDF file gets the file message; any other
		// type returns null and no dialog is built.
		ZWFileTypeManager.FileType fileType = ZWFileTypeManager.getFileType(name);
		int hintResId = 0;
		if (fileType == ZWFileTypeManager.FileType.IMAGE) {
			hintResId = R.string.ExportImageSuccessful;
		} else if (fileType == ZWFileTypeManager.FileType.DWF ||
				fileType == ZWFileTypeManager.FileType.PDF) {
			hintResId = R.string.ExportFileSuccessful;
		} else {
			return null;
		}

		DialogInterface.OnClickListener clickShareListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AnalyticsBase.logEvent("Use Output and Share");

				String name = getArguments().getString("FileUrl");

				DeviceUtils.shareFile(getActivity(), name);
			}
		};

		AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.app_name)
				.setMessage(hintResId)
				.setPositiveButton(R.string.OK, clickShareListener)
				.setNegativeButton(R.string.Cancel, null)
				.create();

		// Neither Back nor an outside touch closes it, so the user must choose OK or Cancel.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		return dialog;
	}
}
