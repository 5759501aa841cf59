package app.fileops;

import app.error.ErrorInfo;

/**
 * Sends the file at the local path to the source client, stored as the source file.
 */
public class LocalCopyOperation extends FileOperation
{
	private String mLocalFilePath;

	@Override
	public void start(OperationListener listener)
	{
		super.start(listener);
		getSourceClient().uploadFileForOperationFromPath(this, mLocalFilePath);
	}

	@Override
	public void cancel()
	{
		super.cancel();
		// Cancelling and failing both recheck the meta's sync state after the transfer stops.
		getSourceClient().cancelUploadFileForOperation(this);
		getSourceClient().checkFileSyncState(getSourceFile());
	}

	@Override
	public void onResult(ErrorInfo error)
	{
		getSourceClient().checkFileSyncState(getSourceFile());
		super.onResult(error);
	}

	/**
	 * Must be set before start, which uploads from this path.
	 */
	public void setLocalPath(String localFilePath)
	{
		mLocalFilePath = localFilePath;
	}

}
