package app.fileops;

import com.BraroTra.ZWCAD.Meta.ZWMetaData;

import app.error.ErrorInfo;

import java.util.ArrayList;

/**
 * Downloads everything under the source folder, subfolders included: each folder is listed from
 * the server first, then its files that are missing or not latest are fetched one at a time.
 * Observers get a DownloadProgressEvent after each file and a DownloadDoneEvent at the end. A
 * failed listing or file is skipped.
 */
public class TransferObservable extends FileOperation
{
	public static class DownloadProgressEvent
	{
	}

	public static class DownloadDoneEvent
	{
	}

	private ArrayList<ZWMetaData> pendingFolders = new ArrayList<ZWMetaData>();
	private ArrayList<ZWMetaData> pendingFiles = new ArrayList<ZWMetaData>();
	private FileOperation currentOperation;
	private int totalCount = 0;
	private int doneCount = 0;

	/**
	 * Queues the source folder. runTransfer then starts the work.
	 */
	public void startTransfer()
	{
		pendingFolders.clear();
		pendingFiles.clear();
		totalCount = 0;
		doneCount = 0;
		pendingFolders.add(getSourceFile());
	}

	public void runTransfer()
	{
		if (isCancelled())
			return;

		if (pendingFolders.size() > 0)
		{
			final ZWMetaData folder = pendingFolders.remove(0);
			currentOperation = new DownloadTask();
			currentOperation.setSourceClient(getSourceClient());
			currentOperation.setSourceFile(folder);
			currentOperation.setShowErrors(false);
			currentOperation.start(new OperationListener()
			{
				@Override
				public void onSuccess()
				{
					currentOperation = null;
					for (ZWMetaData child : folder.getChildren())
					{
						if (child.isFolder())
						{
							pendingFolders.add(child);
						}
						else if (child.getSyncState() == ZWMetaData.ZWSyncType.SynUndownload
								|| child.getSyncState() == ZWMetaData.ZWSyncType.SynNotLatest
								|| child.getSyncState() == ZWMetaData.ZWSyncType.SynFailDownload)
						{
							pendingFiles.add(child);
							totalCount++;
						}
					}
					runTransfer();
				}

				@Override
				public void onError(ErrorInfo error)
				{
					currentOperation = null;
					runTransfer();
				}
			});
			return;
		}

		if (pendingFiles.size() > 0)
		{
			ZWMetaData file = pendingFiles.remove(0);
			currentOperation = new FileDownloadOperation();
			currentOperation.setSourceClient(getSourceClient());
			currentOperation.setSourceFile(file);
			currentOperation.setShowErrors(false);
			currentOperation.start(new OperationListener()
			{
				@Override
				public void onSuccess()
				{
					fileDone();
				}

				@Override
				public void onError(ErrorInfo error)
				{
					fileDone();
				}
			});
			return;
		}

		setChanged();
		notifyObservers(new DownloadDoneEvent());
		complete();
	}

	private void fileDone()
	{
		currentOperation = null;
		doneCount++;
		setChanged();
		notifyObservers(new DownloadProgressEvent());
		runTransfer();
	}

	/**
	 * Files fetched so far against the files found so far, from 0 to 100.
	 */
	public float getProgress()
	{
		if (totalCount == 0)
			return 0.0F;
		return doneCount * 100.0F / totalCount;
	}

	@Override
	public void cancel()
	{
		super.cancel();
		if (currentOperation != null)
		{
			currentOperation.cancel();
			currentOperation = null;
		}
	}
}
