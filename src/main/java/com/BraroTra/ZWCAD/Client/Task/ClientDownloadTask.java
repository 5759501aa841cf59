package com.BraroTra.ZWCAD.Client.Task;

import app.fileops.FileOperation;
import app.fileops.FileDownloadOperation;

/**
 * Fetches the file from its client into the local copy.
 */
public class ClientDownloadTask extends BackgroundTask {
	@Override
	protected FileOperation createOperation() {
		return new FileDownloadOperation();
	}
}
