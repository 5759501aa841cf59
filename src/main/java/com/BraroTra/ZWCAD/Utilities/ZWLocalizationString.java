/*
 * Returns localized UI text from the app's string resources through a context stored by
 * setContext. getStringById resolves any id, and each remaining accessor returns one fixed string
 * for storage places, cloud folders and services, dialog buttons, transfer states and move, copy
 * or delete tips. Every method reads the same static context, so setContext must run before the
 * first lookup, and the language follows that context's resources.
 */
package com.BraroTra.ZWCAD.Utilities;

import android.content.Context;

import com.BraroTra.ZWCAD.R;

public final class ZWLocalizationString {
	/**
	 * Shared by all methods; whatever context is passed to setContext stays referenced by this
	 * class until it is replaced.
	 */
	private static Context sContext = null;
	
	public static void setContext(Context context) {
		sContext = context;
	}
	
	/**
	 * Used by ZWStringResources.getString for translated prompts; an id absent from the resources
	 * makes getString throw Resources.NotFoundException.
	 */
	public static String getStringById(int stringId) {
		return sContext.getString(stringId);
	}
	
	public static String localDrawings() {
		return sContext.getString(R.string.LocalDrawings);
	}
	
	public static String localResources() {
		return sContext.getString(R.string.LocalResources);
	}
	
	public static String sampleDrawings() {
		return sContext.getString(R.string.SampleDrawings);
	}

	/**
	 * Plural accessor name, singular resource: this reads R.string.Font.
	 */
	public static String fonts() {
		return sContext.getString(R.string.Font);
	}

	public static String kuaiPan() {
		return sContext.getString(R.string.KuaiPan);
	}

	public static String baiduPan() {
		return sContext.getString(R.string.BaiduPan);
	}


	public static String cloudFolders() {
		return sContext.getString(R.string.CloudFolders);
	}


	/**
	 * Reads R.string.AddService, not a plural resource.
	 */
	public static String addServices() {
		return sContext.getString(R.string.AddService);
	}
	
	public static String OK() {
		return sContext.getString(R.string.OK);
	}
	
	public static String cancel() {
		return sContext.getString(R.string.Cancel);
	}
	
	public static String uploadingProgress() {
		return sContext.getString(R.string.UploadingProgress);
	}
	
	public static String rename() {
		return sContext.getString(R.string.Rename);
	}
	
	public static String downloaded() {
		return sContext.getString(R.string.Downloaded);
	}
	
	public static String uploaded() {
		return sContext.getString(R.string.Uploaded);
	}
	
	public static String notDownloaded() {
		return sContext.getString(R.string.NotDownloaded);
	}
	
	/**
	 * One of several transfer-state labels; each state has its own resource, so adding a state
	 * means adding both a resource and an accessor.
	 */
	public static String notLatest() {
		return sContext.getString(R.string.NotLatest);
	}
	
	public static String downloading() {
		return sContext.getString(R.string.Downloading);
	}
	
	public static String uploading() {
		return sContext.getString(R.string.Uploading);
	}
	
	public static String failedDownload() {
		return sContext.getString(R.string.FailedDownload);
	}
	
	public static String failedUpload() {
		return sContext.getString(R.string.FailedUpload);
	}
	
	public static String inputFolderName() {
		return sContext.getString(R.string.InputFolderName);
	}
	
	public static String readOnly() {
		return sContext.getString(R.string.ReadOnly);
	}
	
	public static String choose() {
		return sContext.getString(R.string.Choose);
	}
	
	public static String conflict() {
		return sContext.getString(R.string.Conflict);
	}
	
	public static String moving() {
		return sContext.getString(R.string.Moving);
	}
	
	public static String copying() {
		return sContext.getString(R.string.Copying);
	}
	
	public static String moveTip() {
		return sContext.getString(R.string.MoveTip);
	}
	
	public static String copyTip() {
		return sContext.getString(R.string.CopyTip);
	}
	
	/**
	 * Accessor name and resource name differ: deletedTip returns R.string.DeleteTip.
	 */
	public static String deletedTip() {
		return sContext.getString(R.string.DeleteTip);
	}
	
	public static String failTip() {
		return sContext.getString(R.string.FailTip);
	}
	
	public static String skipTip() {
		return sContext.getString(R.string.SkipTip);
	}
	
	public static String cancelTip() {
		return sContext.getString(R.string.CancelTip);
	}
}
