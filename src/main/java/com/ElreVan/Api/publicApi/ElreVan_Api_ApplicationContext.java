/*
 * Central app-wide context that sets up the native drawing engine and routes file opening to the
 * viewer activity. init hands the Android Context to the helper classes, starts ZWDwgJni and
 * unlocks it with the app key, the app secret and the signing-certificate fingerprint; finit tears
 * this down. openFile, createNewFile, openCurrentFile and openNextFile all reach launchFile, which
 * pushes paths onto fileStack and starts the viewer once any previous file has been closed. The
 * opening flag, read and written under synchronized(this), turns away new requests while a launch
 * or its retries are pending. Many members return fixed values or do nothing.
 */
package com.ElreVan.Api.publicApi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.ElreVan.Api.Activity.ZWDwgViewerActivity;
import com.ElreVan.Api.Jni.ZWDwgJni;
import com.ElreVan.Api.R;
import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.Utilities.ZcPaletteManager;

import app.error.IconLoader;
import app.error.ResourceStrings;
import app.error.ToastHelper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Stack;

public class ElreVan_Api_ApplicationContext {
	/**
	 * Stored by setInstance and returned by getInstance; null until setInstance has been called.
	 */
	public static ElreVan_Api_ApplicationContext s_instance;
	/**
	 * One pending file: its path plus the metadata type that was passed along with it. Both fields
	 * are set only in the constructor.
	 */
	private class FileEntry{
		private String filePath;
		private int metaDataType;
		public FileEntry(String filePath, int metaDataType){
			this.filePath = filePath;
			this.metaDataType = metaDataType;
		}
		public String getFilePath(){
			return this.filePath;
		}
		public int getMetaDataType(){
			return this.metaDataType;
		}
	};
	//return null: can't open
	//the returned class should be inherit from Activity
	public Class<?> activityForFile(String filePath){
		// Only DWG and DWF files map to an activity. Required resources are checked before the
		// viewer class is returned, and any other type yields null.
		ElreVan_Api_FileTypeManager.FileType fileType = ElreVan_Api_FileTypeManager.fileType(filePath);
		if(fileType == ElreVan_Api_FileTypeManager.FileType.DWG || fileType == ElreVan_Api_FileTypeManager.FileType.DWF){
			ElreVan_Api_CopyFileManager.checkNessasaryResource();
			return ZWDwgViewerActivity.class; 
		}
		return null;
	}

	public int supportSharePlatformCount(String filePath){
		return 0;
	}
	public static class ZWPermissionInfo{
		public int mPromtStringId;
		public int mReasonId;
	}
	public boolean requestPermission(Context context, int platform, String strPermission, ElreVan_Api_PermissionResultCallback callback){
		return false;
	}
	//get strPermission from platform enum
	public String getPermissionFromRequestCode(int platform){
		return "";
	}
	//get some tips info for requesting permission dialog
	public boolean getPermissionInfo(int platform, ZWPermissionInfo info){
		return false;
	}
	//return null: not support
	public Drawable getShareButtonNormalImage(Context context, int platform){
		return null;
	}
	//return null: not support
	public Drawable getShareButtonHighlightImage(Context context, int platform){
		return null;
	}
	//return null: not support
	public String getShareButtonTex(Context context, int platform){
		return null;
	}
	
	public interface CompressFileResultCallback{
		void onResult(String srcFileName);
	}
	
	/**
	 * Compresses nothing; the callback is invoked at once, on the caller's thread, with null.
	 */
	public void compressFiles(String preferFileName, String files[], CompressFileResultCallback callback){
		callback.onResult(null);
	}
	
	public static boolean isInnerSo(){
		return true;
	}
	
	public static boolean isHuaweiPreInsVersion(){
		return false;
	}
	
	//do the real share action or sent file to eMail
	public void shareFile(Activity activity, String filePathName, int platform){
		// The file is copied to a public cache so the receiving app can read it through the
		// returned Uri.
		Uri uriFile = ElreVan_Api_FileManager.copyFileToPublicCache(filePathName, ZWString.lastPathComponent(filePathName), activity);

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setData(Uri.parse("mailto:"));
		//set type, usually it return correct type according to path name
		String mime = ElreVan_Api_FileTypeManager.mimeType(filePathName);
		intent.setType(mime);
		//add file to intent
		intent.putExtra(Intent.EXTRA_STREAM, uriFile);
		
		//grant the receiver read access to the shared file
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);   
		//start such intent
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.Share)));
	}

	public void ignoreAppLockOnce(Activity activity) {
	}
	public void addFilePahtToSP(Activity activity, String pathName) {
	}

	/**
	 * Stack of files waiting to be opened; the top entry is the current file that the peek-based
	 * getters return.
	 */
	private Stack<FileEntry> fileStack = new Stack<FileEntry>();
	
	protected ElreVan_Api_DwgViewerBridge mDwgViewerBridge = null;
	
	public ElreVan_Api_DwgViewerBridge getDwgViewerBridge(){
		return mDwgViewerBridge;
	}
	
	public void setDwgViewerBridge(ElreVan_Api_DwgViewerBridge dwgViewerBridge){
		mDwgViewerBridge = dwgViewerBridge;
	}

	public boolean isApkInDebug(Context context){
		return true;
	}
	
	/**
	 * Renders each byte as two uppercase hex digits joined by colons. Integer.toHexString
	 * sign-extends negative bytes, so -1 gives "ffffffff" and only its last two characters are
	 * kept; 10 gives "a" and is padded to "0a". For example, {10, -1} becomes "0A:FF".
	 */
	private String toColonHex(byte[] bytes) {
	    StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			String str = Integer.toHexString(bytes[i]);
			int length = str.length();
			if (length == 1) { str = "0" + str; }
			if (length > 2) { str = str.substring(length - 2, length); }
			sb.append(str.toUpperCase());
			if (i < bytes.length - 1) { sb.append(':'); }
		}
		return sb.toString();
	}
	
	/**
	 * Fingerprint of the first signing certificate: the certificate is parsed as X.509, and the
	 * SHA-1 digest of its full encoding is formatted by toColonHex. Despite the variable's name,
	 * the digest covers the whole certificate. Returns null if the digest algorithm or the
	 * certificate encoding fails.
	 */
	private String getSignatureSha1(Context context) {
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		int flags = PackageManager.GET_SIGNATURES;
		PackageInfo packageInfo = null;
		try {
			packageInfo = pm.getPackageInfo(packageName,flags);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Signature[] signatures = packageInfo.signatures;
		byte[] cert = signatures[0].toByteArray();
		InputStream input = new ByteArrayInputStream(cert);
		CertificateFactory cf = null;
		try {
			cf = CertificateFactory.getInstance("X509");
		} catch (Exception e) {
			e.printStackTrace();
		}
		X509Certificate c = null;
		try {
			c = (X509Certificate) cf.generateCertificate(input);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			MessageDigest md = MessageDigest.getInstance("SHA1");
			byte[] publicKey = md.digest(c.getEncoded());
			return toColonHex(publicKey);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (CertificateEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Must run before any file is opened. The file managers get their context before
	 * checkNessasaryResource runs, and the engine is initialised before unlock.
	 */
	public void init(Context context, String appKey, String appSecret){
		ElreVan_Api_FileManager.setContext(context);
		ElreVan_Api_CopyFileManager.setContext(context);
		ElreVan_Api_CopyFileManager.checkNessasaryResource();
		
		ZWDwgJni.init();
		// The engine unlock receives the key, the secret and this app's certificate fingerprint.
		ZWDwgJni.unlock(appKey, appSecret, getSignatureSha1(context));
		
		ResourceStrings.setContext(context);
		IconLoader.setContext(context);
		ElreVan_Api_Utility.setContext(context);
		ToastHelper.setAppContext(context);
		ZcPaletteManager.setAppContext(context);
		ZWDwgJni.setContext(context);
		
		// The folder paths come from ElreVan_Api_FileManager, whose context was set at the top of
		// this method.
		ZWDwgJni.setFontFolderPath(ElreVan_Api_FileManager.getFontDirectory());
		ZWDwgJni.setPlotStyleFolderPath(ElreVan_Api_FileManager.getPlotStyleDirectory());
		ZWDwgJni.setResourcesFolderPath(ElreVan_Api_FileManager.getResourcesDirectory());
	}

	public boolean openFile(Activity env, String filePath, int metaDataType){
		return tryOpenFile(env, filePath, metaDataType, false);
	}
	
	/**
	 * Does nothing while another launch is pending. Otherwise it opens the template for the stored
	 * default drawing unit, calling launchFile directly so that canOpenFile and activityForFile
	 * are skipped.
	 */
	public void createNewFile(Activity activity){
		synchronized(this){
			if(opening)
				return;
		}
		ElreVan_Api_CopyFileManager.checkNessasaryResource();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		// The fallback unit is 0 when isZhCN is true and 1 otherwise; a unit saved in preferences
		// takes precedence.
		int defaultUnit = !ElreVan_Api_Utility.isZhCN() ? 1 : 0;
		//open the drawing template matching the default drawing unit
		launchFile(activity, ElreVan_Api_FileManager.getDwtFilePath(preferences.getInt(activity.getString(R.string.ZWDefaultDrawingUnitKey), defaultUnit)), 4, ZWDwgViewerActivity.class, false);
	}
	
	/**
	 * Returns false for a null path, an unsupported file, a type with no activity, or a launch
	 * already in progress. Otherwise it starts launchFile and returns true.
	 */
	private final boolean tryOpenFile(Activity env, final String filePath, final int metaDataType, final boolean internal){
		if(filePath == null || !ElreVan_Api_FileTypeManager.canOpenFile(filePath))
			return false;
		final Class<?> clazz = activityForFile(filePath);
		if(clazz == null) //failed to find target activity to open
			return false;
		synchronized(this){
			if(opening)
				return false;
		}
		launchFile(env, filePath, metaDataType, clazz, internal);
		return true;
	}

	/**
	 * Set at the start of launchFile and cleared once an intent path finishes. It stays true
	 * across the delayed retries, so other open requests keep being turned away until then.
	 */
	boolean opening = false;
	/**
	 * Three outcomes. If a viewer activity is alive or the call is internal, the file is pushed
	 * and the viewer started at once. If checkAndExitPreFile succeeds, pending viewer tasks are
	 * drained with true before the same start. Otherwise they are drained with false and the whole
	 * call is retried 100 ms later.
	 */
	private final void launchFile(final Activity env, final String filePath, final int metaDataType, final Class<?> clazz, final boolean internal){
		synchronized(this){
			opening = true;
			if(ZWDwgViewerActivity.activityHolder.getActivity() != null || internal){
				ZWDwgJni.sIgnoreAllRunnalbe = false;
				// A null path means the caller already pushed the file, as openNextFile does;
				// pushNewFile also drops a repeat of the top entry.
				if(filePath != null)
					pushNewFile(filePath, metaDataType);
				if(hasNewFile()){
					// The intent carries no extras; the file to open exists only on fileStack.
					final Intent intent = new Intent(env, clazz);
					env.startActivity(intent);
				}
				opening = false;
				return;
			}
			
			// sIgnoreAllRunnalbe is true only while drainTasks drops the viewer's pending tasks and
			// is reset right after in both branches.
			if(ZWDwgJni.checkAndExitPreFile()){
				ZWDwgJni.sIgnoreAllRunnalbe = true;
				ZWDwgViewerActivity.activityHolder.drainTasks(true);
				ZWDwgJni.sIgnoreAllRunnalbe = false;
				if(filePath != null)
					pushNewFile(filePath, metaDataType);
				if(hasNewFile()){
					final Intent intent = new Intent(env, clazz);
					env.startActivity(intent);
				}
				opening = false;
			}else{
				ZWDwgJni.sIgnoreAllRunnalbe = true;
				ZWDwgViewerActivity.activityHolder.drainTasks(false);
				ZWDwgJni.sIgnoreAllRunnalbe = false;
				//retry until the previous file has been closed
				new Handler().postDelayed(new Runnable(){
					public void run(){
						ElreVan_Api_ApplicationContext.this.launchFile(env, filePath, metaDataType, clazz, internal);
				    }
				}, 100); 
			}
		}
	}
	
	/**
	 *set all jni resources free while try to quit Application 
	 */
	public void finit(){
		// Shuts the native engine down first, then clears every context that init set.
		ZWDwgJni.finit();
		ZWDwgJni.setContext(null);
		ElreVan_Api_CopyFileManager.setContext(null);
		ElreVan_Api_FileManager.setContext(null);
		
		ResourceStrings.setContext(null);
		IconLoader.setContext(null);
		ElreVan_Api_Utility.setContext(null);
		ToastHelper.setAppContext(null);
		ZcPaletteManager.setAppContext(null);
	}
	/**
	 * The top entry is popped before tryOpenFile runs, and launchFile pushes it back. For example,
	 * with stack [a.dwg], a.dwg is popped, the stack is empty, and launchFile pushes a.dwg again
	 * before starting the viewer.
	 */
	public boolean openCurrentFile(Activity env, boolean internal){
		if(!hasNewFile())
			return false;
		String filePath = getCurrentFilePath();
		int metaDataType = getCurrentFileMetaDataType();
		popCurrentFile();
		return tryOpenFile(env, filePath, metaDataType, internal);
	}
	
	public boolean supportHelpMenu(){
		return false;
	}
	
	public void showHelpActivity(Activity env){
	}
	
	public boolean supportMultiFileSwitcher() {
		return false;
	}
	
	public ElreVan_Api_PaletteManager getPaletteMangerInstance() {
		return null;
	}
	
	public ElreVan_Api_FeatureManager getFeatureManager() {
		return null;
	}
	
	public ElreVan_Api_FileManager getFileManager(){
		return null;
	}
	
	public ElreVan_Api_User getUserInstance(){
		return null;
	}
	
	public ElreVan_Api_TrackingManager getTrackingManager(){
		return null;
	}
	
	
	
	//singleton
	public static ElreVan_Api_ApplicationContext getInstance(){
		return s_instance;
	}
	
	public static void setInstance(ElreVan_Api_ApplicationContext instance){
		s_instance = instance;
	}
	
	
	public void pushNewFile(String filePath, int metaDataType){
		
		// A path equal to the current top, ignoring case, is not pushed again; "A.DWG" after
		// "a.dwg" is skipped. A path that matches only a deeper entry is still pushed.
		if(fileStack.size() != 0 && getCurrentFilePath().equalsIgnoreCase(filePath)){
			return;
		}
		
		fileStack.push(new FileEntry(filePath, metaDataType));
	}
	
	public void popCurrentFile(){
		// Stack.pop and peek throw EmptyStackException on an empty stack, so callers check
		// hasNewFile first.
		this.fileStack.pop();
	}
	
	public boolean hasNewFile(){
		return this.fileStack.size() != 0;
	}
	
	public String getCurrentFilePath(){
		return this.fileStack.peek().getFilePath();
	}
	
	public int getCurrentFileMetaDataType(){
		return this.fileStack.peek().getMetaDataType();
	}

	public void recordLatestFile(Context context, String appKey, String appSecret, String fileName) { }
	
	public void recordEffiecialData(String appKey, String appSecret, String keyID, String value) { }

	public void logClickEvent(String actionName) { }
	
	public void logEvent(String category, String action, HashMap<String, String> params) { }
	
	public void logJniEvent(String jniFunctionName) { }
	
	public boolean supportShareFileWithCompress(){
		return false;
	}
	
	public void onAppStart(Context context) { }
	public void onResume(Context context) { }
	public void onPause(Context context) { }
	public void needReInit(Context context) { }
	
	/**
	 * Shows the text as a short toast in the given context.
	 */
	public void showMessage(Context context, String message) { Toast.makeText(context, message, Toast.LENGTH_SHORT).show(); }
	
	public boolean needSetPermissionCalled(int file_doc_flag) {
		return false;
	}

	/**
	 * Takes the next file from the multi-file manager, pushes it onto the singleton's stack and
	 * clears it from the manager. If a launch is already in progress, it returns false and the
	 * entry stays on the stack. Otherwise it calls launchFile with a null path and internal set to
	 * true, so the pushed entry is opened without the canOpenFile check.
	 */
	public boolean openNextFile(Activity env) {
		ElreVan_Api_MultiFileManager manager = ElreVan_Api_MultiFileManager.shareInstance();
		String filePath = manager.getFileToOpen();
		int metaType = manager.getMetaDataTypeToOpen();
		ElreVan_Api_ApplicationContext.getInstance().pushNewFile(filePath, metaType);
		manager.clearFileToOpen();
		synchronized(this) {
			if(opening)
				return false;
		}
		launchFile(env, null, 0, ElreVan_Api_ApplicationContext.getInstance().activityForFile(filePath), true); 
		return true;
	}
}
