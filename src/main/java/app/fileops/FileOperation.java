/*
 * Base for asynchronous file operations: start stores the listener, subclasses do the work and
 * finish through complete() on success or onResult(error) on failure, and both report to the
 * listener unless cancel() ran since the last start. It extends Observable but sends no
 * notifications itself.
 */
package app.fileops;

import com.BraroTra.ZWCAD.Client.ClientManager;
import com.BraroTra.ZWCAD.Client.ZWClient;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;

import app.error.ErrorInfo;
import app.error.ToastHelper;

import java.util.Observable;

public class FileOperation extends Observable
{
	public interface OperationListener
	{
		void onSuccess();
		void onError(ErrorInfo errorInfo);
	}

	protected OperationListener listener;
	private ZWClient sourceClient;
	private ZWMetaData sourceFile;
	private ZWClient targetClient;
	private ZWMetaData targetFile;
	private boolean cancelled;
	private boolean showErrors = false;

	/**
	 * With the flag set and the listener dropped, later complete and onResult calls return without
	 * effect; start or setListener clear the flag again.
	 */
	public void cancel()
	{
		cancelled = true;
		listener = null;
	}

	public void start(OperationListener listener)
	{
		cancelled = false;
		this.listener = listener;
	}

	public void onResult(ErrorInfo error)
	{
		if (cancelled)
			return;

		// With showErrors off, errors go straight to the listener without a toast. Codes 3 and 5
		// skip the toast and make ClientManager report the source client as changed.
		if (showErrors && error != null)
		{
			if (error.getCode() == 3 ||
					error.getCode() == 5)
			{
				if (listener !=  null)
					listener.onError(error);
				ClientManager.getInstance().notifyClientChanged(getSourceClient());
				return;
			}

			// 1001 is reported without a message
			if (error.getCode() != 1001)
				ToastHelper.showMessageById(error.getMessageResId());
		}

		if (listener != null)
			listener.onError(error);
	}

	public ZWClient getTargetClient()
	{
		return targetClient;
	}

	public ZWMetaData getTargetFile()
	{
		return targetFile;
	}

	public ZWClient getSourceClient()
	{
		return sourceClient;
	}

	public ZWMetaData getSourceFile()
	{
		return sourceFile;
	}

	public boolean isCancelled()
	{
		return cancelled;
	}

	public void setTargetClient(ZWClient client)
	{
		targetClient = client;
	}

	public void setTargetFile(ZWMetaData file)
	{
		targetFile = file;
	}

	public void setListener(OperationListener listener)
	{
		cancelled = false;
		this.listener = listener;
	}

	public void setShowErrors(boolean showErrors)
	{
		this.showErrors = showErrors;
	}

	public void setSourceClient(ZWClient client)
	{
		sourceClient = client;
	}

	public void setSourceFile(ZWMetaData file)
	{
		sourceFile = file;
	}

	/**
	 * onComplete runs only after a listener received onSuccess, so without a listener the subclass
	 * hook is skipped as well.
	 */
	public void complete()
	{
		if (cancelled)
			return;

		if (listener != null)
		{
			listener.onSuccess();
			onComplete();
		}
	}

	public void onComplete()
	{
	}
}
