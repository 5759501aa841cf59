package app.fileops;

import app.error.ErrorInfo;

/**
 * Probes the target with a metadata load first. A file is created only when that load fails with
 * error code 8. The file unit selects the blank template that the clients upload.
 */
public class CreateFileOperation extends FileOperation
{
	private int mFileUnit = 1;
	@Override
	public void start(OperationListener listener)
	{
		super.start(listener);
		DownloadTask operation = new DownloadTask();
		operation.setSourceClient(getSourceClient());
		operation.setSourceFile(getSourceFile());
		operation.setShowErrors(false);
		operation.start(new OperationListener()
		{
			@Override
			public void onSuccess()
			{
				// The target already resolves, so creation is reported as failed with error type
				// 6.
				ErrorInfo error = ErrorInfo.fromCode(6);
				CreateFileOperation.this.onResult(error);
			}

			@Override
			public void onError(ErrorInfo error)
			{
				if (error.getCode() == 8)
				{
					getSourceClient().createFileForOperation(CreateFileOperation.this);
				}
				else
				{
					CreateFileOperation.this.onResult(error);
				}
			}
		});
	}

	// The clients read the unit under these names.
	public int getFileType()
	{
		return mFileUnit;
	}

	public int getFilePath()
	{
		return mFileUnit;
	}

	public int getTemplate()
	{
		return mFileUnit;
	}

	public int getTemplateName()
	{
		return mFileUnit;
	}

}
