/*
 * Moves, copies or renames one file between clients as a chain of child operations, each started
 * from the previous one's success callback and held in currentOperation so cancel() can stop it.
 * The source is downloaded first when needed, then the target is checked for existence. The copy
 * runs either as a quick client-side call or as a local copy, and a move that is not quick ends by
 * deleting the source. complete() then updates local files and folder metadata, and onComplete
 * updates the recent-files database for moves and renames. Progress comes from observing both
 * parent folders.
 */
package app.fileops;

import android.app.AlertDialog;
import android.widget.ProgressBar;

import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.BraroTra.ZWCAD.Activity.ZWBaseMainActivity;
import com.BraroTra.ZWCAD.Fragment.Drawing.ZWLatestFragment;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;

import app.error.ErrorInfo;
import app.file.FileUtils2;
import app.recent.RecentDatabase;

import java.util.Observable;
import java.util.Observer;

public final class SingleFileOperation extends FileOperation implements Observer
{
	private ProgressBar progressBar;
	private FileOperation currentOperation;
	private AlertDialog progressDialog;
	/**
	 * Set by confirmOverwrite; lets an existing target be replaced instead of reporting code 6.
	 */
	private boolean overwriteConfirmed = false;
	/**
	 * Cleared by hideProgress; it also decides whether the parent folders are observed.
	 */
	private boolean showProgress = true;
	// 1: move, 2: copy, 3: rename
	private int operationMode;

	/**
	 * Downloads the source unless its sync state is SynDownloaded or SynNone, then continues with
	 * the target check; a download error ends the operation through onResult.
	 */
	private void runQueryStep()
	{
		updateProgress(0.f);

		if (getSourceFile().getSyncState() != ZWMetaData.ZWSyncType.SynDownloaded &&
				getSourceFile().getSyncState() != ZWMetaData.ZWSyncType.SynNone)
		{
			currentOperation = new FileDownloadOperation();
			currentOperation.setSourceClient(getSourceClient());
			currentOperation.setSourceFile(getSourceFile());
			currentOperation.setShowErrors(false);
			currentOperation.start(new FileOperation.OperationListener()
			{
				@Override
				public void onError(ErrorInfo error)
				{
					currentOperation = null;
					onResult(error);
				}

				@Override
				public void onSuccess()
				{
					currentOperation = null;
					runPreSyncStep();
				}
			});
			return;
		}

		runPreSyncStep();
	}

	private void runCopyOrRename()
	{
		updateProgress(0.5f);
		if (canQuickOperate())
		{
			// Quick path: the client performs the whole move, copy or rename itself.
			currentOperation = new QuickCopyOperation();
			((QuickCopyOperation) currentOperation).setOperationMode(operationMode);
			((QuickCopyOperation) currentOperation).setOverwriteConfirmed(overwriteConfirmed);
			currentOperation.setSourceClient(getSourceClient());
			currentOperation.setSourceFile(getSourceFile());
			currentOperation.setTargetClient(getTargetClient());
			currentOperation.setTargetFile(getTargetFile());
		}
		else
		{
			// Otherwise a LocalCopyOperation gets the target client and target file as its source,
			// plus the source file's local path under the source client's root.
			currentOperation = new LocalCopyOperation();
			currentOperation.setSourceClient(getTargetClient());
			currentOperation.setSourceFile(getTargetFile());
			String localPath = ZWString.stringByAppendPathComponent(getSourceClient().rootLocalPath(),
					getSourceFile().getName());
			((LocalCopyOperation) currentOperation).setLocalPath(localPath);
		}
		currentOperation.setShowErrors(false);
		currentOperation.start(new FileOperation.OperationListener()
		{
			@Override
			public void onError(ErrorInfo error)
			{
				currentOperation = null;
				onResult(error);
			}

			@Override
			public void onSuccess()
			{
				currentOperation = null;
				// Copies and quick operations are finished here; any other mode without the quick
				// path still deletes the source through runFallbackTransfer.
				if (operationMode == 2)
					complete();
				else if (canQuickOperate())
					complete();
				else
					runFallbackTransfer();
			}
		});
	}

	/**
	 * Deletes the source file on the source client; reached only when operationMode is not 2 and
	 * the quick path was not taken.
	 */
	private void runFallbackTransfer()
	{
		currentOperation = new DeleteFileOperation();
		currentOperation.setSourceClient(getSourceClient());
		currentOperation.setSourceFile(getSourceFile());
		currentOperation.setShowErrors(false);
		currentOperation.start(new FileOperation.OperationListener()
		{
			@Override
			public void onError(ErrorInfo error)
			{
				currentOperation = null;
				onResult(error);
			}

			@Override
			public void onSuccess()
			{
				currentOperation = null;
				complete();
			}
		});
	}

	private void runPreSyncStep()
	{
		updateProgress(0.5f);

		// checks the target; success means the target already exists
		currentOperation = new DownloadTask();
		currentOperation.setSourceClient(getTargetClient());
		currentOperation.setSourceFile(getTargetFile());
		currentOperation.setShowErrors(false);
		currentOperation.start(new FileOperation.OperationListener()
		{
			@Override
			public void onError(ErrorInfo error)
			{
				currentOperation = null;
				// Code 8 from the target check lets the copy proceed; any other error ends the
				// operation.
				if (error.getCode() == 8)
					runCopyOrRename();
				else
					onResult(error);
			}

			@Override
			public void onSuccess()
			{
				currentOperation = null;
				// Without confirmation an existing target becomes error 6, which
				// BatchFileOperation handles as a conflict.
				if (overwriteConfirmed)
					runCopyOrRename();
				else
					onResult(ErrorInfo.fromCode(6));
			}
		});
	}

	/**
	 * progress runs from 0 to 1; for example 0.5 sets the bar to 50 and the message to the name
	 * followed by (50 %).
	 */
	private void updateProgress(float progress)
	{
		if (!showProgress)
			return;

		if (progressBar != null)
			progressBar.setProgress((int) (progress * 100.0F));
		if (progressDialog != null)
			progressDialog.setMessage(
					String.format("%s(%.0f %%)", ZWString.lastPathComponent(getSourceFile().getName()),
							progress * 100.0F));
	}

	private boolean canQuickCopyOrMove()
	{
		return getSourceClient().getClientType() == getTargetClient().getClientType() &&
				getSourceClient().canUseQuickCopyOrMoveOperation();
	}

	/**
	 * Read as ((mode 1 or 2) and quick copy/move allowed) or (mode 3 and quick rename allowed);
	 * both checks also need source and target clients of the same type.
	 */
	private boolean canQuickOperate()
	{
		return (operationMode == 1
				|| operationMode == 2) && canQuickCopyOrMove()
				|| operationMode == 3 && canQuickRename();
	}

	private boolean canQuickRename()
	{
		return getSourceClient().getClientType() == getTargetClient().getClientType() &&
				getSourceClient().canUseQuickRenameOperation();
	}

	public void hideProgress()
	{
		showProgress = false;
	}

	public void setProgressDialog(AlertDialog dialog)
	{
		progressDialog = dialog;
	}

	public void setOperationMode(int mode)
	{
		operationMode = mode;
	}

	public void confirmOverwrite()
	{
		overwriteConfirmed = true;
	}

	public void setProgressBar(ProgressBar bar)
	{
		progressBar = bar;
	}

	/**
	 * Observers are removed only when they were added, matching the showProgress check in start.
	 */
	@Override
	public void cancel()
	{
		if (showProgress)
		{
			getSourceFile().getParent().deleteObserver(this);
			getTargetFile().getParent().deleteObserver(this);
		}
		if (currentOperation != null)
		{
			currentOperation.cancel();
			currentOperation = null;
		}
		super.cancel();
	}

	@Override
	public void start(FileOperation.OperationListener listener)
	{
		super.start(listener);

		if (showProgress)
		{
			getSourceFile().getParent().addObserver(this);
			getTargetFile().getParent().addObserver(this);
		}
		// The quick path skips the source download and goes straight to the target check.
		if (canQuickOperate())
			runPreSyncStep();
		else
			runQueryStep();
	}

	@Override
	public void onResult(ErrorInfo error)
	{
		if (showProgress)
		{
			getSourceFile().getParent().deleteObserver(this);
			getTargetFile().getParent().deleteObserver(this);
		}
		super.onResult(error);
	}

	@Override
	public void complete()
	{
		if (showProgress)
		{
			getSourceFile().getParent().deleteObserver(this);
			getTargetFile().getParent().deleteObserver(this);
		}

		// Moves and renames delete the target's local file and move the local item only if the
		// source is SynNone or SynDownloaded; otherwise moveSuccess stays true and the metadata is
		// still updated.
		if (operationMode == 1 ||
				operationMode == 3)
		{
			getTargetClient().deleteLocalFile(getTargetFile());
			boolean moveSuccess = true;
			if (getSourceFile().getSyncState() == ZWMetaData.ZWSyncType.SynNone ||
					getSourceFile().getSyncState() == ZWMetaData.ZWSyncType.SynDownloaded)
			{
				moveSuccess = FileUtils2.moveItem(getSourceClient(), getSourceFile(),
						getTargetClient(), getTargetFile());
			}

			// Updates the in-memory trees: the source leaves its parent and the target joins its
			// own. A confirmed rename also drops the same-named child from the source parent, and
			// the target folder info is saved.
			if (moveSuccess)
			{
				getSourceFile().getParent().removeChild(getSourceFile());
				getTargetFile().getParent().addOrUpdateChild(getTargetFile());
				if (operationMode == 3 && overwriteConfirmed)
					getSourceFile().getParent().removeSameNamedChild(getTargetFile());
				getTargetFile().getParent().saveFolderInfo();
			}
		}
		else if (getSourceClient().getClientType() == 101 &&
				getTargetClient().getClientType() == 101 &&
				getSourceFile().getName().equalsIgnoreCase(getTargetFile().getName()))
		{
			// copying a file onto itself within client type 101 changes nothing
			super.complete();
			return;
		}
		else
		{
			// Copies replace the target's local file with a copy only when the source is available
			// locally, then list the target in its parent folder.
			getTargetClient().deleteLocalFile(getTargetFile());
			if (getSourceFile().getSyncState() == ZWMetaData.ZWSyncType.SynNone ||
					getSourceFile().getSyncState() == ZWMetaData.ZWSyncType.SynDownloaded)
			{
				FileUtils2.copyItem(getSourceClient(), getSourceFile(),
						getTargetClient(), getTargetFile());
			}
			getTargetFile().getParent().addOrUpdateChild(getTargetFile());
		}

		super.complete();
	}

	/**
	 * Returns for copies or when any of the four endpoints is null. Otherwise it posts an update
	 * that moves the recent-files entry from the source's full local path to the target's and sets
	 * ZWLatestFragment.needRefresh. Each path is the client's rootLocalPath concatenated directly
	 * with the file name.
	 */
	@Override
	public void onComplete()
	{
		if (operationMode == 2)
			return;
		if (getSourceFile() == null || getSourceClient() == null
				|| getTargetClient() == null || getTargetFile() == null)
			return;

		ZWBaseMainActivity.activityHolder.post(new Runnable()
		{
			@Override
			public void run()
			{
				ZWBaseMainActivity activity = (ZWBaseMainActivity) ZWBaseMainActivity.activityHolder.getActivity();
				if (activity == null)
					return;

				String srcPath =
						getSourceClient().rootLocalPath() + getSourceFile().getName();
				String dstPath =
						getTargetClient().rootLocalPath() + getTargetFile().getName();
				RecentDatabase recentDatabase = RecentDatabase.getInstance(activity);
				recentDatabase.updateByPath(srcPath, dstPath, getTargetClient().getDescription());
				ZWLatestFragment.needRefresh = true;
			}
		});
	}

	@Override
	public void update(Observable observable, Object o)
	{
		ZWMetaData notifier = (ZWMetaData) observable;
		if (o instanceof ZWMetaData)
		{
			ZWMetaData meta = (ZWMetaData) o;
			// each of the two transfer halves covers half of the progress
			float p = meta.getProgress() / 2.0F;
			// Only a notification from the file's own parent counts. Example: target progress 0.6
			// gives p of 0.3 and 0.8 overall, shown as 80 %.
			if (meta == getSourceFile() && notifier == getSourceFile().getParent())
				updateProgress(p);
			else if (meta == getTargetFile() && notifier == getTargetFile().getParent())
				updateProgress((float) (p + 0.5));
		}
	}
}
