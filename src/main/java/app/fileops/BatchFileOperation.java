/*
 * Runs a move or copy of several files one after another, each through its own
 * SingleFileOperation, into the folder held as the target file. pendingItems works as a queue
 * whose head is always the file in progress; each outcome removes the head and calls scheduleNext,
 * which re-enters processNextFile after 100 ms until the queue is empty and complete() posts a
 * summary. A target-exists error (code 6) leaves the head in place and asks through dialogs
 * attached to the target fragment. The public methods onConflictResponse, applyRename,
 * overwriteCurrent, skipCurrent, skipCurrentConflict and cancelRemaining then continue the same
 * queue from its head. Counters shared by every path feed the final summary.
 */
package app.fileops;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Handler;
import android.widget.ProgressBar;

import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.BraroTra.ZWCAD.Activity.ZWBaseMainActivity;
import com.BraroTra.ZWCAD.Fragment.Dialog.ZWFileConflictFragment;
import com.BraroTra.ZWCAD.Fragment.Dialog.ZWFileOverwriteFragment;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.BraroTra.ZWCAD.Utilities.AppConfig;

import app.error.ErrorInfo;
import app.error.ToastHelper;
import app.file.AppStrings;
import app.file.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public final class BatchFileOperation extends FileOperation
{
	/**
	 * Size of the queue when setPendingItems ran; used as the denominator of the progress title.
	 */
	private int totalCount = 0;
	/**
	 * successCount, doneCount, skippedCount and cancelledCount each become one summary line in
	 * complete(); doneCount is reported with the failed-count text.
	 */
	private int successCount = 0;
	private int doneCount = 0;
	private int skippedCount = 0;
	private int cancelledCount = 0;
	/**
	 * Set by an over-size file for client type 99 or by error code 10; makes complete() append the
	 * size-limit text and use showToast instead of showMessage2.
	 */
	private boolean hasError = false;
	/**
	 * Stays -1 until start(); start moves it to 0 and processNextFile adds one per file, so the
	 * first file shows as 1 of totalCount. resetProgress and updateTitle do nothing while it is
	 * negative.
	 */
	private int currentIndex = -1;
	// 1: apply conflictAction to every conflict without asking
	private int pendingAction = 2;
	// 1: overwrite, 2: rename, 3: skip
	private int conflictAction = 1;

	private int operationType;
	private ZWMetaData currentFile;
	private ZWMetaData currentTarget;
	/**
	 * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
	 * created this object; scheduleNext posts here and cancel() clears it.
	 */
	private Handler handler = new Handler();
	private SingleFileOperation currentTask;
	/**
	 * Collects the source names of files that succeeded, in order, and is handed to
	 * completionCallback.
	 */
	private List<String> failedPaths = new ArrayList<>();
	private CompletionCallback completionCallback;
	private Fragment targetFragment;
	private ArrayList<ZWMetaData> pendingItems;
	private FileOperation.OperationListener callback;
	private AlertDialog progressDialog;
	private ProgressBar progressBar;
	/**
	 * Set by enableAutoConfirm; each new SingleFileOperation is then confirmed for overwrite
	 * before it starts.
	 */
	private boolean autoConfirm;
	private boolean finished;

	private Fragment getTargetFragment()
	{
		return targetFragment;
	}

	/**
	 * Takes the queue head, builds its target metadata under getTargetFile() and starts a
	 * SingleFileOperation whose listener decides what happens next. Every path either removes the
	 * head and calls scheduleNext, or leaves the head in place while a dialog waits for an answer.
	 * An empty queue ends the batch here.
	 */
	private void processNextFile()
	{
		if (currentTask != null)
			currentTask = null;
		if (pendingItems.size() == 0)
		{
			complete();
			return;
		}

		// The head is read but not removed; it stays until its outcome is known so later handlers
		// can still use index 0.
		currentFile = pendingItems.get(0);
		currentIndex++;
		resetProgress();
		updateTitle();
		// client type 99 does not accept files above the size limit
		if (getTargetClient().getClientType() == 99 &&
				currentFile.getContentLength() > AppConfig.maxUploadSize)
		{
			// The file is dropped without any transfer and counted with the failures.
			hasError = true;
			doneCount++;
			pendingItems.remove(0);
			scheduleNext();
			return;
		}

		currentTarget = new ZWMetaData();
		// The target name joins the target folder's name with the last path component of the
		// source name.
		String fileName = ZWString.lastPathComponent(currentFile.getName());
		currentTarget.setName(ZWString.stringByAppendPathComponent(getTargetFile().getName(), fileName));
		currentTarget.setType(currentFile.getType());
		currentTarget.setContentType(currentFile.getContentType());
		currentTarget.setSyncState(ZWMetaData.ZWSyncType.SynNotQuery);
		currentTarget.setParent(getTargetFile());
		if (getTargetClient().getClientType() == 101)
			currentTarget.setSortMode(0);

		currentTask = new SingleFileOperation();
		currentTask.setSourceClient(getSourceClient());
		currentTask.setSourceFile(currentFile);
		currentTask.setTargetClient(getTargetClient());
		currentTask.setTargetFile(currentTarget);
		currentTask.setOperationMode(operationType);
		currentTask.setProgressDialog(progressDialog);
		currentTask.setProgressBar(progressBar);
		// The batch reports its own summary, so the child does not toast per-file errors.
		currentTask.setShowErrors(false);
		if (autoConfirm)
			currentTask.confirmOverwrite();
		currentTask.start(new FileOperation.OperationListener()
		{
			@Override
			public void onError(ErrorInfo error)
			{
				int code = error.getCode();
				// 6: the target file already exists
				if (code == 6)
				{
					// With pendingAction 1 the stored conflictAction is applied without asking;
					// without a target fragment no dialog can be shown, so the file is counted as
					// skipped.
					if (pendingAction == 1)
					{
						applyConflictAction();
					}
					else if (getTargetFragment() == null)
					{
						skippedCount++;
						pendingItems.remove(0);
						scheduleNext();
					}
					else
					{
						// The queue pauses here: the head stays and nothing is scheduled until one
						// of the public answer methods runs.
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								ZWFileConflictFragment fragment = ZWFileConflictFragment.newInstance(ZWString.lastPathComponent(currentFile.getName()));
								// Request code 1 marks the conflict dialog for the target
								// fragment; the overwrite dialog uses 2.
								fragment.setTargetFragment(getTargetFragment(), 1);
								fragment.setCancelable(false);
								showDialog(getTargetFragment().getFragmentManager(), fragment);
							}
						});
					}
					return;
				}

				// Every other error counts as a failure; code 10 also adds the size-limit line to
				// the summary.
				if (code == 10)
					hasError = true;
				doneCount++;
				pendingItems.remove(0);
				scheduleNext();
			}

			@Override
			public void onSuccess()
			{
				successCount++;
				// Records the head's source name before removing it.
				failedPaths.add(pendingItems.get(0).getName());
				pendingItems.remove(0);
				scheduleNext();
			}
		});
	}

	/**
	 * Acts on conflictAction for the head: 1 restarts the same task with overwrite confirmed, 2
	 * opens the rename dialog, 3 counts the file as skipped.
	 */
	private void applyConflictAction()
	{
		switch(conflictAction)
		{
			case 1:
				currentTask.confirmOverwrite();
				currentTask.start(new FileOperation.OperationListener()
				{
					@Override
					public void onError(ErrorInfo error)
					{
						doneCount++;
						pendingItems.remove(0);
						scheduleNext();
					}

					@Override
					public void onSuccess()
					{
						successCount++;
						failedPaths.add(pendingItems.get(0).getName());
						pendingItems.remove(0);
						scheduleNext();
					}
				});
				break;
			case 2:
				// The name offered is the target's file name without its extension; applyRename
				// adds the content type back as the extension.
				String defaultName = ZWString.deletePathExtension(ZWString.lastPathComponent(currentTarget.getName()));
				showRenameDialog(defaultName);
				break;
			case 3:
				skippedCount++;
				pendingItems.remove(0);
				scheduleNext();
				break;
		}
	}

	/**
	 * Used when a renamed target still collides; request code 2 tells the target fragment this is
	 * the overwrite question.
	 */
	private void showOverwriteDialog()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				ZWFileOverwriteFragment fragment = new ZWFileOverwriteFragment();
				fragment.setTargetFragment(getTargetFragment(), 2);
				fragment.setCancelable(false);
				showDialog(getTargetFragment().getFragmentManager(), fragment);
			}
		});
	}

	/**
	 * Every queue step goes through this 100 ms delayed post instead of calling processNextFile
	 * directly, so the next file starts after the current callback has returned; cancel() removes
	 * these pending posts.
	 */
	private void scheduleNext()
	{
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				processNextFile();
			}
		}, 100L);
	}

	/**
	 * Posts through ZWBaseMainActivity.activityHolder; used for every dialog and for the summary
	 * message.
	 */
	private static void runOnUiThread(Runnable runnable)
	{
		ZWBaseMainActivity.activityHolder.post(runnable);
	}

	private void resetProgress()
	{
		if (currentIndex < 0)
			return;

		progressBar.setProgress(0);
		// %% is the format escape for a literal percent sign, so the message reads as the file
		// name followed by (0 %).
		progressDialog.setMessage(String.format("%s(0 %%)", ZWString.lastPathComponent(currentFile.getName())));
	}

	private void updateTitle()
	{
		if (currentIndex < 0)
			return;

		String title;
		if (operationType == 1)
			title = AppStrings.getMoveTitle();
		else
			title = AppStrings.getCopyTitle();
		// Example: the third file of five gives the title followed by (3/5).
		progressDialog.setTitle(String.format("%s(%d/%d)", title, currentIndex, totalCount));
	}

	/**
	 * Restarts the current task after a rename; a further target-exists error now shows the
	 * overwrite dialog instead of the conflict dialog.
	 */
	private void listenForCompletion()
	{
		currentTask.start(new FileOperation.OperationListener()
		{
			@Override
			public void onError(ErrorInfo error)
			{
				if (error.getCode() == 6)
				{
					showOverwriteDialog();
					return;
				}

				doneCount++;
				pendingItems.remove(0);
				scheduleNext();
			}

			@Override
			public void onSuccess()
			{
				successCount++;
				failedPaths.add(pendingItems.get(0).getName());
				pendingItems.remove(0);
				scheduleNext();
			}
		});
	}

	private static void showDialog(FragmentManager fm, DialogFragment frag)
	{
		frag.show(fm, null);
	}

	/**
	 * Counts the head as cancelled, not skipped.
	 */
	public void skipCurrent()
	{
		cancelledCount++;
		pendingItems.remove(0);
		scheduleNext();
	}

	/**
	 * Also sets conflictAction to 3, so that when pendingAction is 1 later conflicts are skipped
	 * too.
	 */
	public void skipCurrentConflict()
	{
		skippedCount++;
		pendingItems.remove(0);
		conflictAction = 3;
		scheduleNext();
	}

	/**
	 * Empties the queue; the scheduled processNextFile then finds it empty and calls complete().
	 */
	public void cancelRemaining()
	{
		cancelledCount += pendingItems.size();
		pendingItems.clear();
		scheduleNext();
	}

	public int getOperationType()
	{
		return operationType;
	}

	public boolean isFinished()
	{
		return finished;
	}

	/**
	 * Answers the overwrite dialog: reruns the same task with overwrite confirmed and counts any
	 * error as a failure.
	 */
	public void overwriteCurrent()
	{
		currentTask.confirmOverwrite();
		currentTask.start(new FileOperation.OperationListener()
		{
			@Override
			public void onError(ErrorInfo error)
			{
				doneCount++;
				pendingItems.remove(0);
				scheduleNext();
			}

			@Override
			public void onSuccess()
			{
				successCount++;
				failedPaths.add(pendingItems.get(0).getName());
				pendingItems.remove(0);
				scheduleNext();
			}
		});
	}

	public void showRenameDialog(final String defaultName)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				DialogHelper.showFilePathInputDialog(getTargetFragment(), defaultName);
			}
		});
	}

	/**
	 * Clears pending posts, cancels the running task, counts every queued file as cancelled and
	 * calls processNextFile at once, which finds the queue empty and runs complete(). The summary
	 * and callbacks there still run; only the base complete() returns early because super.cancel()
	 * set the cancelled flag.
	 */
	@Override
	public void cancel()
	{
		super.cancel();
		handler.removeCallbacksAndMessages(null);
		if (currentTask != null)
			currentTask.cancel();
		cancelledCount += pendingItems.size();
		pendingItems.clear();
		processNextFile();
	}

	/**
	 * The currentIndex check starts the queue only on the first call; later calls just replace the
	 * listener and reset finished.
	 */
	@Override
	public void start(FileOperation.OperationListener listener)
	{
		super.start(listener);
		finished = false;
		if (currentIndex < 0)
		{
			currentIndex++;
			processNextFile();
		}
	}

	/**
	 * Renames the head's target to its parent path plus the new name, with the content type as
	 * extension, and clears its identifier; an empty name keeps the old target name. The task
	 * still holds currentTarget, so the restart through listenForCompletion uses the new name.
	 */
	public void applyRename(String newNameNoExt)
	{
		if (!newNameNoExt.isEmpty())
		{
			String parentPath = currentTarget.getParent().getName();
			String fullPath = ZWString.stringByAppendPathComponent(parentPath, newNameNoExt);
			String fullPathWithExt = ZWString.stringByAppendPathExtension(fullPath, currentTarget.getContentType());
			currentTarget.setName(fullPathWithExt);
			currentTarget.setIdentifier(null);
		}
		listenForCompletion();
	}

	/**
	 * enableOverwriteAll of 1 sets pendingAction to 1, so later conflicts reuse this action
	 * without a dialog.
	 */
	public void onConflictResponse(int action, int enableOverwriteAll)
	{
		if (enableOverwriteAll == 1)
			pendingAction = 1;
		conflictAction = action;
		applyConflictAction();
	}

	public void setProgressDialog(AlertDialog dialog)
	{
		progressDialog = dialog;
	}

	public void setCallback(FileOperation.OperationListener listener)
	{
		callback = listener;
	}

	public void setTargetFragment(Fragment fragment)
	{
		targetFragment = fragment;
	}

	/**
	 * Copies the items so removing heads leaves the caller's list unchanged; totalCount is fixed
	 * here.
	 */
	public void setPendingItems(ArrayList<ZWMetaData> items)
	{
		pendingItems = new ArrayList<>();
		for (ZWMetaData item : items)
			pendingItems.add(item);
		totalCount = pendingItems.size();
	}

	public void setCompletionCallback(CompletionCallback callback)
	{
		completionCallback = callback;
	}

	public void setOperationType(int type)
	{
		operationType = type;
	}

	/**
	 * Must run before start to affect the first file, because autoConfirm is read as each task is
	 * created.
	 */
	public void enableAutoConfirm()
	{
		pendingAction = 1;
		conflictAction = 1;
		autoConfirm = true;
	}

	/**
	 * Can be called during the batch: hands the dialog and bar to the running task and redraws
	 * title and progress, both of which are skipped before start.
	 */
	public void setProgressBar(ProgressBar bar)
	{
		progressBar = bar;
		if (currentTask != null)
		{
			currentTask.setProgressDialog(progressDialog);
			currentTask.setProgressBar(progressBar);
		}
		updateTitle();
		resetProgress();
	}

	/**
	 * Posts a summary with one line per non-zero counter in the order succeeded, skipped,
	 * cancelled, failed; for example 3 moved and 1 failed give two lines. callback and
	 * completionCallback are called only when at least one file succeeded, and the base complete()
	 * runs last.
	 */
	@Override
	public void complete()
	{
		finished = true;
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				String message = "";

				if (successCount != 0)
				{
					String template = null;
					// operationType 1 picks the moved-count text and 2 the copied-count text.
					switch (operationType)
					{
						case 1:
							template = AppStrings.getMovedCountFormat();
							break;
						case 2:
							template = AppStrings.getCopiedCountFormat();
							break;
					}

					message = message + String.format(template, successCount);
				}

				if (skippedCount != 0)
				{
					if (!message.isEmpty())
						message = message + "\n";
					message = message + String.format(AppStrings.getSkippedCountFormat(), skippedCount);
				}
				if (cancelledCount != 0)
				{
					if (!message.isEmpty())
						message = message + "\n";
					message = message + String.format(AppStrings.getCancelledCountFormat(), cancelledCount);
				}
				if (doneCount != 0)
				{
					if (!message.isEmpty())
						message = message + "\n";
					message = message + String.format(AppStrings.getFailedCountFormat(), doneCount);
				}

				if (hasError)
				{
					if (!message.isEmpty())
						message = message + "\n";
					message = message + AppStrings.getSizeLimitMessage();
					ToastHelper.showToast(message);
				}
				else
					ToastHelper.showMessage2(message);
			}
		});

		if (callback != null && successCount > 0)
			callback.onSuccess();
		if (completionCallback != null && successCount > 0)
			completionCallback.onCompleted(failedPaths);
		super.complete();
	}

	public static abstract interface CompletionCallback
	{
		public abstract void onCompleted(List<String> paths);
	}
}
