package com.ElreVan.Api.publicApi;

import android.app.Activity;

import app.error.TaskQueueProvider;

import java.util.Observable;

public class ElreVan_Api_User extends Observable 
{

	private static transient ElreVan_Api_User sInstance = null;

	/**
	 * Pending activity and runnables for the bind flow. They are posted at most once and then
	 * cleared.
	 */
	protected Activity mZWRunnableInterfaceActivity;
	protected Runnable mBindSuccessRunnable;
	protected Runnable mBindFailRunnable;

	public static final int sBindFromNormal = 1;
	public static final int sBindFromPay = 2;
	public static final int sBindFromBlock = 3;

	public interface ChangeSyncStateCallback 
	{
		void onComplete(boolean open, boolean success);
	}
	
	/*
	 * get the share instance of user 
	 */
	public static ElreVan_Api_User shareInstance() 
	{
		synchronized (ElreVan_Api_User.class) 
		{
			if (sInstance == null) 
			{
				if (sInstance == null) 
				{
					// The application context may supply a subclass that overrides the feature and
					// bind checks. Otherwise a default user is created.
					sInstance = ElreVan_Api_ApplicationContext.getInstance().getUserInstance();
				}

				if (sInstance == null) 
				{
					sInstance = new ElreVan_Api_User();
				}
			}
		}

		return sInstance;
	}

	/*
	 * judge can use bind feature
	 */
	public boolean canUseBindFeature(int bindFrom) {
		return true;
	}

	/*
	 * judge can use Premium feature
	 */
	public boolean canUsePremiumFeature() {
		return true;
	}

	/*
	 * change Sync Palette state
	 */
	public void changeSyncPalette(ChangeSyncStateCallback callback) {
		if (callback != null) {
			callback.onComplete(false, false);
		}
	}

	/*
	 * run the success runnable if the bind feature is usable, else show the bind detail
	 */
	public final void checkBindFeatureAndRun(Activity activity, int bindFrom, Runnable	rSuccess, Runnable rFailed, Runnable	rClose) {
		// The default user allows every bind feature, so rSuccess is queued directly and the other
		// runnables go only to the detail screen.
		if (!canUseBindFeature(bindFrom)) {
			showBindDetailFromActivity(activity, bindFrom, rSuccess, rFailed, rClose);
			return;
		}

		postRunnable(activity, "", rSuccess);
	}

	/*
	 * run the runnable if the feature is usable, else show the premium version detail
	 */
	public void checkPremiumFeatureAndRun(Activity activity, String featureTag, Runnable runnable) {
		// The premium screen appears only when the user lacks premium and the tag names a pro
		// feature. Anything else runs at once.
		if (!canUsePremiumFeature() && ElreVan_Api_FeatureManager.shareInstance().isProFeature(featureTag)) {

			showPremiumVersionDetailFromActivity(activity, featureTag, runnable);
			return;
		}

		postRunnable(activity, featureTag, runnable);
	}

	/*
	 * run the fail runnable
	 */
	public void executeBindFailRunnable() {
		if (mZWRunnableInterfaceActivity != null && mBindFailRunnable != null) {
			postRunnable(mZWRunnableInterfaceActivity, "", mBindFailRunnable);
			// Clearing the activity also disables executeBindSuccessRunnable until a new bind flow
			// stores one again.
			mZWRunnableInterfaceActivity = null;
			mBindFailRunnable = null;
		}
	}

	/*
	 * run the success runnable
	 */
	public void executeBindSuccessRunnable() {
		if (mZWRunnableInterfaceActivity != null && mBindSuccessRunnable != null) {
			postRunnable(mZWRunnableInterfaceActivity, "", mBindSuccessRunnable);
			mZWRunnableInterfaceActivity = null;
			mBindSuccessRunnable = null;
		}
	}

	/*
	 * get Database Id
	 */
	public String getDatebaseId() 
	{
		// The default user always reports the fixed guest id.
		return "Guest";
	}

	/*
	 * judge the user has login
	 */
	public boolean isLogined() 
	{
		return true;
	}

	/*
	 * run the Runnable
	 */
	public final void postRunnable(final Activity activity, final String featureTag, final Runnable runnable) 
	{
		// The runnable is queued, not run inline. If the activity has no task queue or the
		// runnable is null, nothing happens.
		if ((activity instanceof TaskQueueProvider) && (runnable != null)) 
		{
			((TaskQueueProvider) activity).getTaskQueue().enqueue(runnable);
		}
	}

	/*
	 * get Sync Palette state
	 */
	public boolean getSyncPaletteState() {
		return false;
	}

	/*
	 * show the bind detail activity
	 */
	public void showBindDetailFromActivity(Activity activity, int bindFrom, Runnable rSuccess, Runnable rFailed, Runnable rClose) {

	}

	/*
	 * show the PremiumVersion Detail from Activity
	 */
	public void showPremiumVersionDetailFromActivity(Activity activity, String context, Runnable runnable) {

	}
}
