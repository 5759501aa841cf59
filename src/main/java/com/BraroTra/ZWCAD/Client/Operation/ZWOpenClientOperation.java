/*
 * Opens the source client, but first asks the user to log in again if the client needs
 * re-authorization or its session has been marked as ended. In that case a ZWReOAuthFragment that
 * cannot be cancelled is shown on the processer's activity, and the client opens only when its
 * callback fires; otherwise the client opens at once. On success the client's local root and
 * thumbnail directories are created if they are absent and its bookmark files are loaded before
 * the callback is told.
 */
package com.BraroTra.ZWCAD.Client.Operation;

import com.BraroTra.ZWCAD.Fragment.Dialog.ZWReOAuthFragment;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.ZWError;
import com.BraroTra.ZWCAD.Utilities.ZWFileManager;
import com.BraroTra.ZWCAD.Utilities.ZWRunnableProcesser;

public class ZWOpenClientOperation extends ZWNetOperation {
	/**
	 * Both branches of excute use this, so it must be set before excute is called.
	 */
	private ZWRunnableProcesser mRunnableProcesser;
	private boolean mClientSessionEnd = false;
	public void setMainRunnableProcesser(ZWRunnableProcesser runnable){
		mRunnableProcesser = runnable;
	}
	
	public void sessioEnd(){
		mClientSessionEnd = true;
	}
	@Override
	public void excute(OperationCallback callback) {
		super.excute(callback);
		// 0 means no prompt. needReOAuth wins over an ended session, and an ended session under
		// basic authentication gets the authentication-failed message.
		int resId = 0;
		if (getSrcClient().needReOAuth()) {
			resId = R.string.ClientUpgradeAndLoginAgain;
		} else if(mClientSessionEnd){
			if(getSrcClient().isBasicAuthentication()){
				resId = R.string.AuthenticateFailedAndLoginAgain;
			}else{
				resId = R.string.SessionEndAndLoginAgain;	
			}
			
		}
		if(resId != 0){
			
			final ZWReOAuthFragment fragment = new ZWReOAuthFragment();
			// Message and callback reach the fragment through its static fields, so they are set
			// before it is shown.
			ZWReOAuthFragment.sMessageId = resId;
			ZWReOAuthFragment.sCallback = new ZWReOAuthFragment.ReOAuthCallback(){

				@Override
				public void OAuth() {
					getSrcClient().openFromActivityForOperation(ZWOpenClientOperation.this, mRunnableProcesser);				}
				
			};
			// Showing the dialog is posted through the processer rather than done here.
			mRunnableProcesser.postRunnable(new Runnable(){

				@Override
				public void run() {
					fragment.setCancelable(false);
					fragment.show(mRunnableProcesser.getActivity().getFragmentManager(), null);
				}
				
			});
		}else{
			getSrcClient().openFromActivityForOperation(this, mRunnableProcesser);
		}
	}
	@Override
	public void success() {
		String path = getSrcClient().rootLocalPath();
        if(!ZWFileManager.fileExistAtPath(path))
        	ZWFileManager.createDirectoryAtPath(path);
        path = getSrcClient().thumbImageRootPath();
        if(!ZWFileManager.fileExistAtPath(path))
        	ZWFileManager.createDirectoryAtPath(path);
        // The directories and bookmarks are ready before super.success notifies the callback.
        getSrcClient().loadBookmarkFiles();
		super.success();
	}
	@Override
	public void failed(ZWError error) {
		super.failed(error);
	}

}
