package com.BraroTra.ZWCAD.Client.Operation;

import com.BraroTra.ZWCAD.Client.ZWClient;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.BraroTra.ZWCAD.Utilities.OAuthError;

import app.error.ErrorInfo;
import app.fileops.FileOperation;

/**
 * One file step of the side menus on a client's file: the subclass names the operation, this class
 * runs it and reports through a callback.
 */
public abstract class BackgroundTask {
	public interface TaskCallback {
		void onSuccess();

		void onFailure(OAuthError error);
	}

	public interface Callback extends TaskCallback {
	}

	protected ZWClient client;
	protected ZWMetaData metaData;
	/**
	 * A blocking task has the user wait for it, so its errors are shown.
	 */
	protected boolean blocking;
	private FileOperation operation;

	protected abstract FileOperation createOperation();

	public void setClient(ZWClient client) {
		this.client = client;
	}

	public void setMetaData(ZWMetaData metaData) {
		this.metaData = metaData;
	}

	public void setBlocking(boolean blocking) {
		this.blocking = blocking;
	}

	public void startWithCallback(final TaskCallback callback) {
		operation = createOperation();
		operation.setSourceClient(client);
		operation.setSourceFile(metaData);
		operation.setShowErrors(blocking);
		operation.start(new FileOperation.OperationListener() {
			@Override
			public void onSuccess() {
				operation = null;
				callback.onSuccess();
			}

			@Override
			public void onError(ErrorInfo error) {
				operation = null;
				callback.onFailure(error == null ? null : OAuthError.from(error));
			}
		});
	}

	public void cancel() {
		if (operation != null) {
			operation.cancel();
			operation = null;
		}
	}
}
