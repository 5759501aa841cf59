package com.BraroTra.ZWCAD.Client.Task;

import com.BraroTra.ZWCAD.Client.ZWClient;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.BraroTra.ZWCAD.Utilities.ServerError;

/**
 * Brings a folder of a client up to date with its server.
 */
public abstract class MetaTask {
	/**
	 * The team screens name the failure either way; a listener overrides the one it uses.
	 */
	public interface SyncListener {
		void onSuccess();

		default void onFailure(ServerError error) {
		}

		default void onError(ServerError error) {
		}
	}

	protected ZWClient client;
	protected ZWMetaData meta;
	protected boolean force;
	protected boolean silent = true;

	public void setClient(ZWClient client) {
		this.client = client;
	}

	public void setMeta(ZWMetaData meta) {
		this.meta = meta;
	}

	public void setForce(boolean force) {
		this.force = force;
	}

	public void setForceRefresh(boolean force) {
		this.force = force;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	/**
	 * Starts the sync with this listener.
	 */
	public void setSyncListener(SyncListener listener) {
		start(listener);
	}

	public abstract void start(SyncListener listener);

	public abstract void cancel();
}
