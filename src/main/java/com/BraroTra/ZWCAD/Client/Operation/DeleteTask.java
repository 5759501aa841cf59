package com.BraroTra.ZWCAD.Client.Operation;

import app.fileops.DeleteFileOperation;
import app.fileops.FileOperation;

/**
 * Deletes the file on its client.
 */
public class DeleteTask extends BackgroundTask {
	@Override
	protected FileOperation createOperation() {
		return new DeleteFileOperation();
	}
}
