/*
 * Refreshes a team folder through a DownloadTask and reports the outcome to a
 * MetaTask.SyncListener.
 */
package com.BraroTra.ZWCAD.Client.Task;

import com.BraroTra.ZWCAD.Utilities.ServerError;

import app.error.ErrorInfo;
import app.fileops.DownloadTask;
import app.fileops.FileOperation;

/**
 * Lists a team folder of the vendor's cloud again. Unless forced, a folder listed before is taken
 * as it is.
 */
public class CooperateTask extends MetaTask {
	private DownloadTask operation;

	@Override
	public void start(final SyncListener listener) {
		// A folder with children is reused unless forced; an empty one is always fetched again,
		// because emptiness is read as never listed.
		if (!force && !meta.getChildren().isEmpty()) {
			listener.onSuccess();
			return;
		}
		operation = new DownloadTask();
		operation.setSourceClient(client);
		operation.setSourceFile(meta);
		operation.setShowErrors(!silent);
		operation.start(new FileOperation.OperationListener() {
			@Override
			public void onSuccess() {
				operation = null;
				listener.onSuccess();
			}

			@Override
			public void onError(ErrorInfo error) {
				operation = null;
				// Both callbacks get the same error, since a listener overrides only the one it
				// uses and the other does nothing.
				ServerError serverError = error == null ? null : new ServerError(error.getCode(), error.getMessageResId());
				listener.onFailure(serverError);
				listener.onError(serverError);
			}
		});
	}

	@Override
	public void cancel() {
		if (operation != null) {
			operation.cancel();
			operation = null;
		}
	}
}
