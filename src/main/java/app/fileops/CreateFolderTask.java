/*
 * Creates the source folder only after a metadata load of it fails with code 8; if that load
 * succeeds, the task ends with code 7.
 */
package app.fileops;

import app.error.ErrorInfo;

public class CreateFolderTask extends FileOperation
{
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
				ErrorInfo error = ErrorInfo.fromCode(7);
				CreateFolderTask.this.onResult(error);
			}

			@Override
			public void onError(ErrorInfo error)
			{
				// Any probe error other than 8 ends the task with that error, and nothing is
				// created.
				if (error.getCode() == 8)
				{
					getSourceClient().createFolderForOperation(CreateFolderTask.this);
				}
				else
				{
					CreateFolderTask.this.onResult(error);
				}
			}
		});
	}

	@Override
	public void onResult(ErrorInfo error)
	{
		// A server that answers 6 (already there) while creating ends as success. A probe that
		// finds the folder reports 7.
		if (error.getCode() == 6)
		{
			complete();
		}
		else if (error.getCode() == 8)
		{
			// Recurses once: the code 7 then falls through to the base onResult.
			onResult(ErrorInfo.fromCode(7));
		}
		else
		{
			super.onResult(error);
		}
	}

}
