/*
 * Application base for the SDK. initSdk passes itself to ApplicationHelper.a, starts the native
 * library, unlocks it with the app name, licence code and a hash of the signing certificate, and
 * gives the application context to the utility managers; onTerminate clears them again. The
 * interface callbacks count created, started, paused and stopped activities, and b(Activity) also
 * keeps a weak reference to the last started activity, which the static helpers read. A stack of
 * path/index entries records opened files. Most other public methods are empty hooks or return
 * null.
 */
package com.BraroTra.CPSDK;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;

import com.BraroTra.CPSDK.Activity.ZWDwgViewerActivity;
import com.BraroTra.CPSDK.Jni.ZWDwgJni;
import com.BraroTra.CPSDK.Utilities.Analytics;
import com.BraroTra.CPSDK.Utilities.CacheManager;
import com.BraroTra.CPSDK.Utilities.Config;
import com.BraroTra.CPSDK.Utilities.ExportLicense;
import com.BraroTra.CPSDK.Utilities.FileUtils;
import com.BraroTra.CPSDK.Utilities.FontManager;
import com.BraroTra.CPSDK.Utilities.LocaleManager;
import com.BraroTra.CPSDK.Utilities.ResourceManager;
import com.BraroTra.CPSDK.Utilities.ScreenUtils;
import com.BraroTra.CPSDK.Utilities.SettingsManager;
import com.BraroTra.CPSDK.Utilities.ZWFileTypeManager;
import com.BraroTra.CPSDK.Utilities.ZcPaletteManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Stack;

import org.jraf.android.util.activitylifecyclecallbackscompat.ActivityLifecycleCallbacksCompat;
import org.jraf.android.util.activitylifecyclecallbackscompat.ApplicationHelper;
import org.json.JSONObject;

public class CPSDKApplication extends MultiDexApplication implements ActivityLifecycleCallbacksCompat {
	/**
	 * These static counters are only ever incremented, never reset or decremented, so they hold
	 * totals since the process started.
	 */
	private static int startedCount;
	private static int pausedCount;
	private static int createdCount;
	private static int stoppedCount;
	/**
	 * Held weakly, so get() returns null once the activity has been collected.
	 */
	public static WeakReference<Activity> currentActivity = new WeakReference<>(null);
	/**
	 * The top entry is the current file. peek and pop on an empty java.util.Stack throw
	 * EmptyStackException, so callers check hasOpenFile first.
	 */
	private Stack<FileEntry> fileStack = new Stack<>();

	private class FileEntry{
		private String path;
		private int index;

		public FileEntry(String path, int index){
			this.path = path;
			this.index = index;
		}

		public String getPath() {
			return path;
		}

		public int getIndex() {
			return index;
		}
	}

	public void initSdk(String appName, String licenseCode){
		ApplicationHelper.a(this, this);
		// init runs before unlock. The folder paths below are read from FileUtils only after its
		// context has been set.
		ZWDwgJni.init();
		ZWDwgJni.unlock(appName, licenseCode, getSignatureHash(this));
		Analytics.setAppContext(this);
		ExportLicense.setAppContext(this);
		SettingsManager.setAppContext(this);
		CacheManager.setAppContext(this);
		FileUtils.setAppContext(this);
		FontManager.setAppContext(this);
		ResourceManager.setAppContext(this);
		ScreenUtils.setAppContext(this);
		LocaleManager.setAppContext(this);
		ZcPaletteManager.setAppContext(this);
		ZWDwgJni.setContext(this);
		ZWDwgJni.setFontFolderPath(FileUtils.getFontFolderPath());
		ZWDwgJni.setPlotStyleFolderPath(FileUtils.getPlotStyleFolderPath());
		ZWDwgJni.setResourcesFolderPath(FileUtils.getResourcesFolderPath());
	}

	@Override
	public void onTerminate(){
		super.onTerminate();
		ZWDwgJni.finit();
		ZWDwgJni.setContext(null);
		Analytics.setAppContext((Context) null);
		ExportLicense.setAppContext((Context) null);
		SettingsManager.setAppContext((Context) null);
		CacheManager.setAppContext((Context) null);
		FileUtils.setAppContext((Context) null);
		FontManager.setAppContext(null);
		ResourceManager.setAppContext((Context) null);
		ScreenUtils.setAppContext((Context) null);
		LocaleManager.setAppContext((Context) null);
		ZcPaletteManager.setAppContext((Context) null);
	}

	public void onSdkReady(){

	}

	public boolean hasOpenFile(){
		return fileStack.size() != 0;
	}

	public String getCurrentFilePath(){
		return fileStack.peek().getPath();
	}

	/**
	 * Returns the index of the top entry; CPSDKOpenFileActivity pushes 0 here.
	 */
	public int getCurrentFileIndex(){
		return fileStack.peek().getIndex();
	}

	public void pushFile(String filePath, int index){
		fileStack.push(new FileEntry(filePath, index));
	}

	public void popFile(){
		fileStack.pop();
	}

	@Override
	public void a(Activity activity) {
		createdCount++;
	}

	@Override
	public void a(Activity activity, Bundle bundle) {

	}

	@Override
	public void b(Activity activity) {
		startedCount++;
		// Each start replaces the reference, so it always points at the most recently started
		// activity.
		currentActivity = new WeakReference<Activity>(activity);
	}

	@Override
	public void b(Activity activity, Bundle bundle) {

	}

	@Override
	public void c(Activity activity) {
		pausedCount++;
	}

	@Override
	public void d(Activity activity) {
		stoppedCount++;
	}

	@Override
	public void e(Activity activity) {

	}


	/**
	 * Returns whether more activities have been counted as started than as paused.
	 */
	public static boolean isInForeground() {
		// Example: 3 starts and 2 pauses give true; a third pause makes it false.
		return startedCount > pausedCount;
	}

	/**
	 * Returns whether the current activity is still referenced.
	 */
	public static boolean hasCurrentActivity(){
		return (currentActivity != null && currentActivity.get() != null);
	}

	public static Activity getCurrentActivity(){
		return currentActivity.get();
	}

	public static boolean isDebugBuild() {
		return false;
	}

	protected Config config = null;
	public Config getConfig(){
		return config;
	}
	public void setConfig(Config config){
		this.config = config;
	}

	public void onJsonEvent(String action, JSONObject json){

	}

	public void onFileEvent(String event, String from, String to){

	}

	/***
	 * Use the file path to identify which class to start if you want to use viewing
	 */
	public Class<?> getViewerClass(String filePath){
		// Returns null for any path that ZWFileTypeManager.canOpen rejects.
		if (ZWFileTypeManager.canOpen(filePath))
			return ZWDwgViewerActivity.class;
		else
			return null;
	}

	public void onPathChanged(String localePath){

	}

	public void onContextAttached(Context context){

	}

	public void onContextDetached(Context context){

	}

	public void onContextReleased(Context context){

	}

	public void onActivityTitle(Activity activity, String title){

	}

	public void onActivityHidden(Activity activity){}

	// use below method for getting top level function managers
	public ExportLicense getStorageManager(){ return null;};
	public FileUtils getPathManager(){return null;};
	public SettingsManager getSettingsManager(){return null;};
	public CacheManager getCacheManager(){return null;};
	public String getLocaleName(){return null;};

	/**
	 * Takes the first signing certificate, parses it as X.509, digests its full encoding with
	 * SHA-1 and formats the result as hex. Exceptions are printed and execution continues; if the
	 * digest or encoding step throws, the method returns null.
	 */
	private String getSignatureHash(Context context) {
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
		String hexString = null;
		try {
			MessageDigest md = MessageDigest.getInstance("SHA1");
			// The digest covers the whole encoded certificate, not only its key, and yields 20
			// bytes.
			byte[] publicKey = md.digest(c.getEncoded());
			hexString = toHexString(publicKey);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		catch (CertificateEncodingException e) {
			e.printStackTrace();
		}

		return hexString;
	}
	/**
	 * Formats each byte as two uppercase hex digits joined by colons. For example, {0x0A, 0xFF}
	 * gives "0A:FF", and 20 bytes give 59 characters.
	 */
	private String toHexString(byte[] block) {
		StringBuilder buf = new StringBuilder(2 * block.length);
		for (int i = 0; i < block.length; i++) {
			// Masking with 0xFF maps negative bytes into 0..255, so -1 becomes "ff" rather than a
			// sign-extended value.
			String hex = Integer.toHexString(0xFF & block[i]);
			int length = hex.length();
			if (1 == length) hex = '0' + hex;
			if (2 < length) hex = hex.substring(length - 2, length);
			buf.append(hex.toUpperCase());
			if (i < (block.length -1)) buf.append(':');
		}
		return buf.toString();
	}
}
