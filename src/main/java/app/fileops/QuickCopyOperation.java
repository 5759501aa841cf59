package app.fileops;

/**
 * Lets a client that supports it copy, move or rename the source to the target on its server.
 * Mode 1 moves, 2 copies and 3 renames, as in SingleFileOperation.
 */
public class QuickCopyOperation extends FileOperation
{
	private int operationMode;
	private boolean overwriteConfirmed = false;

	@Override
	public void start(OperationListener listener)
	{
		super.start(listener);
		if (operationMode == 3)
			getSourceClient().quickRenameOperation(this);
		else
			getSourceClient().quickCopyOrMoveOperation(this, operationMode, overwriteConfirmed);
	}

	public void setOperationMode(int mode)
	{
		operationMode = mode;
	}

	public void setOverwriteConfirmed(boolean overwrite)
	{
		overwriteConfirmed = overwrite;
	}
}
