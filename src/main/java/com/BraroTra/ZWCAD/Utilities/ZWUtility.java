/*
 * Process-wide helpers built on one Context stored by setContext: the dp-to-pixel scale, a tablet
 * check, preference-backed values, network checks, menu icon graying, JSON merging, local file
 * move and copy with thumbnails, fragment arguments, file sharing and view id generation.
 * setContext must run before any helper that reads sContext or sScale, since those fields start as
 * null and zero. Screen-size and orientation fields are public statics shared with other classes.
 */
package com.BraroTra.ZWCAD.Utilities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.BraroTra.ZWCAD.Client.ZWClient;
import com.BraroTra.ZWCAD.Client.ClientManager;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.ZWFileTypeManager.FileType;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class ZWUtility {
	/** The s context. */
	private static Context sContext = null;

	/** The s scale. */
	private static float sScale = 0.0f;
	
	/** The s is pad. */
	private static boolean sIsPad = false;
	
	/** The s screen width. */
	public static int sScreenWidth = 0;
	
	/** The s screen height. */
	public static int sScreenHeight = 0;
	
	public static int sActionBarHeight = 0;
	
	/**
	 * -1 means not yet known; ZWTouchManager.lockOrientation fills it in lazily from
	 * getNaturalOrientation.
	 */
	public static int mNaturalOrientation = -1;

	/**
	 * Counter for generateViewId on older platforms, starting at 2000.
	 */
	private static final AtomicInteger sNextGeneratedId = new AtomicInteger(2000);
	/**
	 * Sets the context.
	 * 
	 * @param context
	 *            the new context
	 */
	public static void setContext(Context context) {
		sContext = context;

		WindowManager wm = (WindowManager) sContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		//根据屏幕对角线尺寸（英寸）判断是否为平板
		double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
		if (Math.sqrt(x + y) >= 6) {
			sIsPad = true;
		} else {
			sIsPad = false;
		}
		
		// Density used by dip2px and px2dip; it stays 0 until this runs.
		sScale = sContext.getResources().getDisplayMetrics().density;
	}

	/**
	 * Checks if is pad.
	 * 
	 * @return true, if is pad
	 */
	public static boolean isPad() {
		return sIsPad;
	}
	public static final String NATURAL_ORIENTATION = "natural_orientation";
	public static int getNaturalOrientation() {
		// Returns -1 when nothing has been saved.
		return PreferenceManager.getDefaultSharedPreferences(sContext).getInt(NATURAL_ORIENTATION, -1);
	}
	
	public static void setNaturalOrientation(int orientation) {
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(sContext).edit();
		edit.putInt(NATURAL_ORIENTATION, orientation);
		// commit writes synchronously, blocking the calling thread until the preferences are
		// stored.
		edit.commit();
	}
	
	private static final String OPENGL_EXTENSIONS = "OpenGL_extensions";
	public static String getOpenGLExtensionsString() {
		// Returns null when no extensions string has been saved.
		return PreferenceManager.getDefaultSharedPreferences(sContext).getString(OPENGL_EXTENSIONS, null);
	}
	
	public static void setOpenGLExtensionsString(String extensions) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(sContext).edit();
		editor.putString(OPENGL_EXTENSIONS, extensions);
		editor.commit();
	}

	public static boolean wasAppInstalled(String packageName, String version) {
		boolean appInstalled = false;
		PackageManager pm = sContext.getPackageManager();
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		for (PackageInfo packageInfo : packages) {
	        // Only the first package whose name matches, ignoring case, is examined. With a
	        // version given, it counts only if its versionName sorts after that version as plain
	        // text, so "1.10" against "1.9" gives false because '1' precedes '9'.
	        if (!packageInfo.packageName.equalsIgnoreCase(packageName))
	        	continue;
	        
	        if (version != null && packageInfo.versionName.compareToIgnoreCase(version) <= 0)
	        	break;
	        
	        appInstalled = true;
	        break;
	    }
	    
	    return appInstalled;
	}
	
	/**
	 * Check net work available.
	 * 
	 * @return true, if successful
	 */
	public static boolean checkNetWorkAvailable() {
		ConnectivityManager connMgr = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		// Any active network info counts, without checking whether it is connected.
		if (networkInfo != null) {
			return true;
		}
		
		return false;
	}
	
	public static boolean isWifiConnected() {
		ConnectivityManager connMgr = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		// True only when the active network reports the Wi-Fi type.
		if (networkInfo != null && ConnectivityManager.TYPE_WIFI == networkInfo.getType()) {
			return true;
		}
		
		return false;
	}

	/**
	 * Gets the system service.
	 * 
	 * @param name
	 *            the name
	 * @return the system service
	 */
	public static Object getSystemService(String name) {
		return sContext.getSystemService(name);
	}

	/**
	 * Dip2px.
	 * 
	 * @param dpValue
	 *            the dp value
	 * @return the int
	 */
	public static int dip2px(float dpValue) {
		// Rounds to nearest by adding 0.5 before truncating: 3 dp at density 1.5 gives 4.5 + 0.5,
		// so 5 px.
		return (int) (dpValue * sScale + 0.5f);
	}
	
	public static int px2dip(float pxValue) {
		// Divides instead: 45 px at density 1.5 gives 30 + 0.5, truncated to 30 dp.
		return (int) (pxValue / sScale + 0.5f);
	}

	/**
	 * Enable menu item.
	 * 
	 * @param item
	 *            the item
	 * @param iconRes
	 *            the icon res
	 * @param enable
	 *            the enable
	 */
	public static void enableMenuItem(MenuItem item, int iconRes, boolean enable) {
		// A null item is ignored.
		if (item != null) {
			Drawable replaceDrawable = sContext.getResources().getDrawable(iconRes);
			if (!enable) {
				// mutate gives this drawable its own state, so the gray filter does not spread to
				// other drawables loaded from the same resource.
				replaceDrawable.mutate().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
			}
			item.setEnabled(enable);
			item.setIcon(replaceDrawable);
		}
	}
	
	public static JSONObject mergeJsonObject(JSONObject response, JSONObject userInfoResponse) {
    	Iterator<?> userInfoIterator = userInfoResponse.keys();
    	while (userInfoIterator.hasNext()) {
    		String key = (String) userInfoIterator.next();
    		try {
    			// Copies every key of userInfoResponse into response in place, overwriting values
    			// already stored under the same key; the returned object is response itself.
    			response.putOpt(key, userInfoResponse.opt(key));
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    	}
    	
    	return response;
    }
	
	public static boolean moveLocalFile(ZWClient srcClient, ZWMetaData srcMeta, ZWClient dstClient, ZWMetaData dstMeta) {
		String fromPath = ZWString.stringByAppendPathComponent(srcClient.rootLocalPath(), srcMeta.getName());
		String toPath = ZWString.stringByAppendPathComponent(dstClient.rootLocalPath(), dstMeta.getName());

		boolean isSuccess = false;
		// The modification date and thumbnail move happen only after the main file moves, and the
		// thumbnail move's outcome does not affect the result.
		if (ZWFileManager.moveItemAtPath(fromPath, toPath)) {
			ZWFileManager.setModifiedDateForPath(dstMeta.getModifyDate(), toPath);
			
			fromPath = srcClient.metaThumbImagePath(srcMeta);
			toPath = dstClient.metaThumbImagePath(dstMeta);
			ZWFileManager.moveItemAtPath(fromPath, toPath);
			
			isSuccess = true;
		}
		
		return isSuccess;
	}
	
	public static void copyLocalFile(ZWClient srcClient, ZWMetaData srcMeta, ZWClient dstClient, ZWMetaData dstMeta) {
			String fromPath = ZWString.stringByAppendPathComponent(srcClient.rootLocalPath(), srcMeta.getName());
			String toPath = ZWString.stringByAppendPathComponent(dstClient.rootLocalPath(), dstMeta.getName());
			// No step checks its result, so the date and thumbnail steps run even when this copy
			// does not succeed.
			ZWFileManager.copyItemAtPath(fromPath, toPath);
			ZWFileManager.setModifiedDateForPath(dstMeta.getModifyDate(), toPath);
			
			fromPath = srcClient.metaThumbImagePath(srcMeta);
			toPath = dstClient.metaThumbImagePath(dstMeta);
			ZWFileManager.copyItemAtPath(fromPath, toPath);
	}
	
	public static void onPause(Context context) {
		MobclickAgent.onPause(context);
	}
	
	public static void onResume(Context context) {
		MobclickAgent.onResume(context);
	}
	
	public static void onAppStart(Context context) {
		PushAgent.getInstance(context).onAppStart();
	}
	
	public static String changeStreamToString(InputStream inputStream) throws IOException {
		String result = "";
		
		if (inputStream != null) {
			Writer writer = new StringWriter();
			char[] buf = new char[1024];
			// Decodes as UTF-8 in 1024-char chunks until end of stream. The stream is not closed
			// here, so the caller still owns it; a null stream yields an empty string.
			Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			int n = 0;
			while ((n = reader.read(buf)) != -1) {
				writer.write(buf, 0, n);
			}
			result = writer.toString();
		}
		
		return result;
	}
	
	public static final String sMetaType = "MetaType";
	public static final String sClientIndex = "ClientIndex";
	public static final String sMetaPath = "MetaPath";
	public static final String sOperationType = "OperationType";
	/**
	 * Packs the client type, client index and meta path that getClientFromFragmentArgument and
	 * getMetaData read back.
	 */
	public static void setFrgamentArgument(Fragment frgament, int type, int clientIndex, String path) {
		Bundle args = new Bundle();
		args.putInt(sMetaType, type);
		args.putInt(sClientIndex, clientIndex);
		args.putString(sMetaPath, path);
		frgament.setArguments(args);
	}
	
	public static ZWClient getClientFromFragmentArgument(Fragment frgament) {
		Bundle args = frgament.getArguments();
		int type = args.getInt(sMetaType);
		ZWClient client = null;
		// Type 0 is the local client, 3 the SD card client and 4 an indexed client using the
		// stored index; any other type returns null.
		switch (type) {
		case 0:
			client = ClientManager.getInstance().getLocalClient();
			break;
		case 3:
			client = ClientManager.getInstance().getSdCardClient();
			break;
		case 4:
			int index = args.getInt(sClientIndex);
			client = ClientManager.getInstance().getClient(index);
			break;
		}
		return client;
	}
	
	public static ZWMetaData getMetaData(Fragment frgament, ZWClient client) {
		String path = frgament.getArguments().getString(sMetaPath);
		// Looks up the stored path in the given client, normally the one from
		// getClientFromFragmentArgument.
		return client.getMeta(path);
	}
	
	public static boolean isZhCN() {
		Locale locale = Locale.getDefault();
		String language = locale.getLanguage();
		String country = locale.getCountry();
		// Both language and country must match, ignoring case, so zh with TW returns false.
		return "zh".equalsIgnoreCase(language) && "cn".equalsIgnoreCase(country);
	}
	
	public static void shareFile(Activity activity, String filePath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setData(Uri.parse("mailto:"));
		// The MIME type and the subject and body strings follow the file type: DWG, image, or
		// anything else.
		intent.setType(ZWFileTypeManager.getMimeType(filePath));
		String subject, content;
		FileType type = ZWFileTypeManager.getFileType(filePath);
		if (type == FileType.DWG) {
			subject = activity.getString(R.string.ShareSubject);
			content = activity.getString(R.string.ShareContent);
		} else if (type == FileType.IMAGE) {
			subject = activity.getString(R.string.ShareImageSubject);
			content = activity.getString(R.string.ShareImageContent);
		} else {
			subject = activity.getString(R.string.ShareFileSubject);
			content = activity.getString(R.string.ShareFileContent);
		}
		// Each template takes the app name as its format argument.
		subject = String.format(subject, activity.getString(R.string.app_name));
		content = String.format(content, activity.getString(R.string.app_name));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, content);
		// The file is attached as a file Uri, and the user picks the target app from a chooser.
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.Share)));
	}
	
	public static int generateViewId() {
	    // Below API 17, ids come from the shared counter through compare-and-set, which retries
	    // when another thread changed it between get and set. Newer platforms use the system
	    // generator and never touch the counter.
	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
	        for (;;) {
	            final int result = sNextGeneratedId.get();
	            int newValue = result + 1;
	            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
	            if (sNextGeneratedId.compareAndSet(result, newValue)) {
	                return result;
	            }
	        }
	    } else {
	        return View.generateViewId();
	    }
	}
}
