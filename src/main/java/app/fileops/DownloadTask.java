/*
 * Hands the load of the source file to its source client.
 */
package app.fileops;

public class DownloadTask extends FileOperation
{

	@Override
	public void start(OperationListener listener)
	{
		super.start(listener);
		getSourceClient().loadForOperation(this);
	}

}
