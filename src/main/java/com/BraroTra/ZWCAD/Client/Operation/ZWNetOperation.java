/*
 * Base class for client operations. A caller sets the source and destination client and metadata,
 * then calls excute with a callback, and the operation's later work reports through success or
 * failed, which pass the result to the callback. Once cancel has been called, neither method
 * passes anything on. When prompts are on, failed with error code 3 or 5 notifies the callback and
 * then asks the client list to re-authorize the source client; any other non-null error shows a
 * toast before the callback hears of it.
 */
package com.BraroTra.ZWCAD.Client.Operation;

import com.BraroTra.ZWCAD.Client.ZWClient;
import com.BraroTra.ZWCAD.Client.ZWClientList;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.BraroTra.ZWCAD.Utilities.ZWError;
import com.BraroTra.ZWCAD.Utilities.ZWMessageToast;

public class ZWNetOperation {
	public static interface OperationCallback{
		public void operationSuccess();
		public void operationFailed(ZWError error);
	}
	protected OperationCallback mCallback;
	private boolean mIsCancel;
	private boolean mShowPromt = false;
	private ZWClient mSrcClient;
	private ZWMetaData mSrcMeta;
	private ZWClient mDestClient;
	private ZWMetaData mDestMeta;
	/**
	 * The base version only clears the cancel flag and stores the callback; subclasses call it
	 * first and then start their own work.
	 */
	public void excute(OperationCallback callback){
		mIsCancel = false;
		mCallback = callback;
	}
	/**
	 * Has the same effect as excute, so it also clears any earlier cancel.
	 */
	public void setOpeartionCallback(OperationCallback callback){
		mIsCancel = false;
		mCallback = callback;
	}
	/**
	 * Dropping the callback as well as setting the flag keeps a late success or failure from
	 * reaching it.
	 */
	public void cancel(){
		mIsCancel = true;
		mCallback = null;
	}
	public boolean isCancel(){
		return mIsCancel;
	}
	public void success(){
		if(!mIsCancel){
			if(mCallback != null)
				mCallback.operationSuccess();
		}
	}
	public void failed(ZWError error){
		if(!mIsCancel){
			if(mShowPromt){
				if(error != null){
					// codes 3 and 5 mean the client has to authorize again
					if((error.getCode() == 3)
							||(error.getCode() == 5)
							){
						if(mCallback != null)
							mCallback.operationFailed(error);
						// The callback has already been told, and the return skips the second
						// notification below.
						ZWClientList.getInstance().clientNeedReOAuth(getSrcClient());
						return;
					}else{
						ZWMessageToast.showMessage(error.getDescriptionId());
					}
				}
			}
			if(mCallback != null)
				mCallback.operationFailed(error);
		}
	}
	public ZWMetaData getSrcMeta() {
		return mSrcMeta;
	}
	public void setSrcMeta(ZWMetaData srcMeta) {
		mSrcMeta = srcMeta;
	}
	public ZWClient getSrcClient() {
		return mSrcClient;
	}
	public void setSrcClient(ZWClient srcClient) {
		mSrcClient = srcClient;
	}
	public ZWMetaData getDestMeta() {
		return mDestMeta;
	}
	public void setDestMeta(ZWMetaData destMeta) {
		mDestMeta = destMeta;
	}
	public ZWClient getDestClient() {
		return mDestClient;
	}
	public void setDestClient(ZWClient destClient) {
		mDestClient = destClient;
	}
	public void setShowPromt(boolean flag){
		mShowPromt = flag;
	}
}
