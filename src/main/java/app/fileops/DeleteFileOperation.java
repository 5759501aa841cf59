/*
 * Hands deletion of the source file to its source client.
 */
package app.fileops;

public class DeleteFileOperation extends FileOperation
{
	@Override
	public void start(OperationListener listener)
	{
		super.start(listener);
		getSourceClient().deleteFileForOperation(this);
	}
}
