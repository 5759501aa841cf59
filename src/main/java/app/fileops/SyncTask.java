/*
 * reset builds the queue from the source folder's children: it creates local folders for
 * subfolders and queues each file that is undownloaded or not latest. resume, stop, skip and
 * cancel drive the run through mIsSyncing, and next starts the head only while that flag is set.
 * Each finished operation, success or error, is removed before next runs again, so a failed file
 * is not retried in the same run.
 */
package app.fileops;

import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.publicApi.ElreVan_Api_DwgViewerBridge;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;
import com.BraroTra.ZWCAD.Fragment.Dialog.ZWConfirmDoSomethingFragment;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;

import app.error.ErrorInfo;

import java.util.ArrayList;

/**
 * Downloads a folder's files in queue order. The head of mSyncQueue is the current operation.
 * Observers get a SyncStartEvent when a run starts, a SyncProgressEvent after each file and a
 * SyncFinishedEvent when the queue is empty.
 */
public final class SyncTask extends FileOperation
{
	public static class SyncStartEvent
	{
	}

	public static class SyncProgressEvent
	{
	}

	public static class SyncFinishedEvent
	{
	}

	private ArrayList<FileOperation> mSyncQueue;
	/**
	 * Gate read by next; while it is false, next starts nothing and leaves the queue as it is.
	 */
	private boolean mIsSyncing = false;
	/**
	 * Queue length at the last reset and the base for getProgress; skip can push the queue past
	 * it.
	 */
	private int mTotalCount = 0;

	public SyncTask()
	{
		mSyncQueue = new ArrayList<FileOperation>();
	}

	@Override
	public void cancel()
	{
		mIsSyncing = false;
		// next only ever starts the head, so the head is the one to cancel.
		if (mSyncQueue.size() > 0)
		{
			FileOperation operation = mSyncQueue.get(0);
			operation.cancel();
		}
		super.cancel();
	}

	public void reset()
	{
		String localPath = getSourceClient().rootLocalPath();
		mSyncQueue.clear();

		for (ZWMetaData meta : getSourceFile().getChildren())
		{
			if (meta.isFolder())
			{
				String folderPath = ZWString.stringByAppendPathComponent(
						localPath, meta.getName());
				if (!ElreVan_Api_FileManager.fileExistAtPath(folderPath))
				{
					ElreVan_Api_FileManager.createDirectoryAtPath(folderPath);
				}
			}
			else
			{
				// Files that are already downloaded or downloading are left out of the queue.
				if (meta.getSyncState() == ZWMetaData.ZWSyncType.SynUndownload
						|| meta.getSyncState() == ZWMetaData.ZWSyncType.SynNotLatest)
				{
					FileDownloadOperation operation = new FileDownloadOperation();
					operation.setSourceClient(getSourceClient());
					operation.setSourceFile(meta);
					operation.setShowErrors(false);
					mSyncQueue.add(operation);
				}
			}
		}
		mTotalCount = mSyncQueue.size();
	}

	public void stop()
	{
		mIsSyncing = false;
		if (mSyncQueue.size() > 0)
		{
			FileOperation operation = mSyncQueue.get(0);
			// A head that is not downloading is left alone and stays queued for resume.
			if (operation.getSourceFile().getSyncState() == ZWMetaData.ZWSyncType.SynDownloading)
			{
				operation.cancel();
			}
		}
	}

	public void resume()
	{
		mIsSyncing = true;
		setChanged();
		notifyObservers(new SyncStartEvent());
		if (mSyncQueue.size() > 0)
		{
			FileOperation operation = mSyncQueue.get(0);
			// If the head is still downloading, its listener calls next when it finishes, so it is
			// not started again here.
			if (operation.getSourceFile().getSyncState() != ZWMetaData.ZWSyncType.SynDownloading)
			{
				next();
			}
		}
		else
		{
			// An empty queue ends the run at once with SyncFinishedEvent and complete.
			finish();
		}
	}

	/**
	 * Share of the queue built by reset that is done, from 0 to 100.
	 */
	public float getProgress()
	{
		if (mTotalCount == 0)
		{
			return 100.0F;
		}
		// Example: 10 queued at reset with 4 left gives 60. min keeps the result from going below
		// 0 when skip has grown the queue past the total.
		return (mTotalCount - Math.min(mSyncQueue.size(), mTotalCount)) * 100.0F / mTotalCount;
	}

	public void skip(ZWMetaData meta)
	{
		FileOperation curOperation = null;
		if (mSyncQueue.size() > 0)
		{
			curOperation = mSyncQueue.get(0);
		}
		if (curOperation != null)
		{
			// The current file was chosen: if it is not downloading, next starts or drops it.
			// Either way mIsSyncing ends false, so the run halts after this file.
			if (meta == curOperation.getSourceFile())
			{
				if (meta.getSyncState() != ZWMetaData.ZWSyncType.SynDownloading)
				{
					mIsSyncing = true;
					next();
				}
				mIsSyncing = false;
				return;
			}
			// Another file was asked for, so a running head download is cancelled; that operation
			// stays queued behind the new one.
			if (curOperation.getSourceFile().getSyncState() == ZWMetaData.ZWSyncType.SynDownloading)
			{
				curOperation.cancel();
			}
		}
		if (meta.getSyncState() != ZWMetaData.ZWSyncType.SynDownloaded)
		{
			// On a network that is up but not Wi-Fi, a not-latest file is not fetched here unless
			// the do-not-remind flag or the update confirmation is set.
			if (ElreVan_Api_Utility.checkNetWorkAvailable()
					&& !ElreVan_Api_Utility.isWifiConnected() && !ZWConfirmDoSomethingFragment.doNotRemind
					&& meta.getSyncState() == ZWMetaData.ZWSyncType.SynNotLatest
					&& !ElreVan_Api_DwgViewerBridge.sConfirmUpdateNotLatest)
			{
				mIsSyncing = false;
				return;
			}
			FileDownloadOperation operation = new FileDownloadOperation();
			operation.setSourceClient(getSourceClient());
			operation.setSourceFile(meta);
			operation.setShowErrors(false);
			// The chosen file goes to the head so that next starts it at once.
			mSyncQueue.add(0, operation);
			mIsSyncing = true;
			next();
		}
		// Every path through skip leaves mIsSyncing false, so once the chosen file finishes, the
		// queue waits for resume.
		mIsSyncing = false;
	}

	private void finish()
	{
		setChanged();
		notifyObservers(new SyncFinishedEvent());
		complete();
	}

	private void next()
	{
		if (mSyncQueue.size() == 0)
		{
			finish();
		}
		else
		{
			if (mIsSyncing)
			{
				final FileOperation operation = mSyncQueue.get(0);
				ZWMetaData meta = operation.getSourceFile();
				// A head that is already downloading is left to its own listener.
				if (meta.getSyncState() != ZWMetaData.ZWSyncType.SynDownloading)
				{
					// A file that was downloaded in the meantime is dropped without starting its
					// operation.
					if (meta.getSyncState() == ZWMetaData.ZWSyncType.SynDownloaded)
					{
						if (mSyncQueue.size() > 0)
						{
							mSyncQueue.remove(0);
						}
						next();
					}
					else
					{
						operation.start(new OperationListener()
						{
							@Override
							public void onSuccess()
							{
								if (mSyncQueue.size() > 0)
								{
									mSyncQueue.remove(0);
								}
								setChanged();
								notifyObservers(new SyncProgressEvent());
								next();
							}

							@Override
							public void onError(ErrorInfo error)
							{
								// An error counts as progress too: the file is dropped, not
								// retried, and the run goes on.
								if (mSyncQueue.size() > 0)
								{
									mSyncQueue.remove(0);
								}
								setChanged();
								notifyObservers(new SyncProgressEvent());
								next();
							}
						});
					}
				}
			}
		}
	}
}
