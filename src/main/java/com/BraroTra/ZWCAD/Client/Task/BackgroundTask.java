package com.BraroTra.ZWCAD.Client.Task;

import com.BraroTra.ZWCAD.Meta.ZWMetaData;

/**
 * The side menus' file step under the names the recent-files menu uses.
 */
public abstract class BackgroundTask extends com.BraroTra.ZWCAD.Client.Operation.BackgroundTask {
	public void setMeta(ZWMetaData meta) {
		setMetaData(meta);
	}

	/**
	 * A task that shows its progress has the user wait for it, as a blocking one does.
	 */
	public void setShowProgress(boolean showProgress) {
		setBlocking(showProgress);
	}

	public void execute(TaskCallback callback) {
		startWithCallback(callback);
	}
}
