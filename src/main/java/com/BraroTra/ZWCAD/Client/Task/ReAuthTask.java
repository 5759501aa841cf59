/*
 * Wraps an OpenFileOperation on the client's root folder, hosted by the given ActivityTaskQueue.
 */
package com.BraroTra.ZWCAD.Client.Task;

import app.error.ActivityTaskQueue;
import app.fileops.FileOperation;
import app.fileops.OpenFileOperation;

/**
 * Opens a client that has to sign in again; an interactive one asks the user first.
 */
public class ReAuthTask extends BackgroundTask {
	private ActivityTaskQueue activityHolder;
	private boolean interactive;

	public void setActivityHolder(ActivityTaskQueue activityHolder) {
		this.activityHolder = activityHolder;
	}

	public void setInteractive(boolean interactive) {
		this.interactive = interactive;
	}

	@Override
	protected FileOperation createOperation() {
		OpenFileOperation operation = new OpenFileOperation();
		operation.setHost(activityHolder);
		if (interactive) {
			// requestReAuth is called only for an interactive task; a non-interactive one runs the
			// operation without it.
			operation.requestReAuth();
		}
		return operation;
	}

	public void start(Callback callback) {
		// The root folder is the target, so setClient must come before start; any meta set earlier
		// is overwritten here.
		setMetaData(client.getRootMeta());
		startWithCallback(callback);
	}
}
