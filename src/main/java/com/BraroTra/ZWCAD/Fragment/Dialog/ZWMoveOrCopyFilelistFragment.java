/*
 * Shows a non-cancellable progress dialog for a batch move or copy held in the static
 * operationHandler, and passes the answers of child dialogs back to it. onCreateDialog builds a
 * horizontal bar and gives the handler this fragment; the work starts only when the dialog is
 * shown, after the handler also receives the dialog and the bar. onActivityResult maps request
 * codes 1, 1107 and 2 to handler calls for the conflict choice, the rename input and the overwrite
 * confirmation. operationHandler must be non-null before the dialog is created, because
 * onCreateDialog and onShow use it without a check.
 */
package com.BraroTra.ZWCAD.Fragment.Dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ProgressBar;

import com.ElreVan.Api.Fragment.Dialog.ZWBaseDialogFragment;
import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.BraroTra.ZWCAD.R;

import app.error.ErrorInfo;
import app.error.ToastHelper;

import app.fileops.BatchFileOperation;
import app.fileops.FileOperation;

import app.file.AppStrings;

public final class ZWMoveOrCopyFilelistFragment extends ZWBaseDialogFragment
{
	/**
	 * Static, so it is shared by every instance of this fragment; onShow sets it to null when the
	 * operation has already finished.
	 */
	public static BatchFileOperation operationHandler;
	private ProgressBar progressBar;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request 1 is a conflict choice. OK passes the action (1 overwrite, 2 rename, 3 skip) and
		// the apply-to-all answer (1 yes), and Cancel drops every remaining item.
		if (requestCode == 1)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				operationHandler.onConflictResponse(data.getExtras().getInt("FileOperation"), data.getExtras().getInt("Sameoperation"));
			} else if (resultCode == Activity.RESULT_CANCELED)
			{
				operationHandler.cancelRemaining();
			}
		} else if (requestCode == 1107)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				// Request 1107 is the rename input. The trimmed name is checked for legality first
				// and then for length, and a failing name reopens the rename dialog with that
				// name: an 81-character legal name shows the too-long toast and asks again.
				String fileName = data.getExtras().getString("InputFieldData").trim();
				if (!ZWString.isFileNameLegal(fileName))
				{
					ToastHelper.showMessageById(R.string.rename_illegal_name);
					operationHandler.showRenameDialog(fileName);
				} else if (fileName.length() > 80)
				{
					ToastHelper.showMessageById(R.string.filename_too_long);
					operationHandler.showRenameDialog(fileName);
				} else
				{
					operationHandler.applyRename(fileName);
				}
			} else if (resultCode == Activity.RESULT_CANCELED)
			{
				// Cancelling the rename skips only the current conflicting item, while Cancel on
				// request 1 drops all the rest.
				operationHandler.skipCurrentConflict();
			}
		} else if (requestCode == 2)
		{
			// Request 2 is a yes/no overwrite prompt: OK overwrites the current item and Cancel
			// skips it.
			if (resultCode == Activity.RESULT_OK)
			{
				operationHandler.overwriteCurrent();
			} else if (resultCode == Activity.RESULT_CANCELED)
			{
				operationHandler.skipCurrent();
			}
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Determinate bar with a range of 0 to 100; the handler receives it in onShow and moves it
		// from there.
		progressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setIndeterminate(false);
		progressBar.setMax(100);
		progressBar.setProgress(0);
		operationHandler.setTargetFragment(this);
		// Operation type 1 selects the moving text, and any other value selects the copying text.
		String message = operationHandler.getOperationType() == 1 ? AppStrings.getMovingText() : AppStrings.getCopyingText();
		final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.alertDialogTheme).setMessage(message).setView(progressBar).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(final DialogInterface dialog, final int which)
			{
				// Cancel asks the handler to stop instead of closing the dialog; the dialog is
				// dismissed here only when no handler is left.
				if (operationHandler != null)
				{
					operationHandler.cancel();
				} else if (dialog != null)
				{
					dialog.dismiss();
				}
			}
		}).create();

		dialog.setOnShowListener(new DialogInterface.OnShowListener()
		{
			@Override
			public void onShow(DialogInterface dialogInterface)
			{
				// If the operation has already finished, the handler is released and the dialog
				// closes without starting anything.
				if (operationHandler.isFinished())
				{
					operationHandler = null;
					dialogInterface.dismiss();
					return;
				}
				operationHandler.setProgressDialog(dialog);
				operationHandler.setProgressBar(progressBar);
				// Starting here rather than in onCreateDialog means the handler already has the
				// dialog and the bar before the work begins; success and error both just close the
				// dialog.
				operationHandler.start(new FileOperation.OperationListener()
				{
					@Override
					public void onSuccess()
					{
						dialog.dismiss();
					}

					@Override
					public void onError(ErrorInfo errorInfo)
					{
						dialog.dismiss();
					}
				});
			}
		});

		// Outside taps and cancel requests cannot close the dialog, so the Cancel button is the
		// only way to end it early.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				// swallow the back key so the operation cannot be dismissed
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					return true;
				}
				return false;
			}
		});
		return dialog;
	}
}
