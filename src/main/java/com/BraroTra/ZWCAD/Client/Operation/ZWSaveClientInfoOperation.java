/*
 * Stores the callback, then passes this operation to the source client's saveForOperation.
 */
package com.BraroTra.ZWCAD.Client.Operation;

public class ZWSaveClientInfoOperation extends ZWNetOperation{
	public void excute(OperationCallback callback) {
		super.excute(callback);
		getSrcClient().saveForOperation(this);
	}
}
