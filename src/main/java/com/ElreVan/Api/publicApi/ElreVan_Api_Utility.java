/*
 * Holds screen metrics and device helpers in static fields that setContext fills: it stores the
 * context, measures the display, decides phone or pad, and on CP-version phones rewrites the app's
 * density so the shorter side spans 375 dp. The dp conversions, sizes and landscape checks read
 * the scale and sizes chosen there, and setSurfaceSize later overwrites the sizes. Other helpers
 * read locale and network state, keep flags and strings in shared preferences, change status bar
 * flags and show single-button dialogs.
 */
package com.ElreVan.Api.publicApi;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;

import com.ElreVan.Api.Jni.ZWDwgJni;

import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class ElreVan_Api_Utility {

	/**
	 * Set only by setContext; methods that dereference it throw NullPointerException before that
	 * call.
	 */
	private static Context sContext;
	private static boolean sIsPad;
	private static boolean sIsCPVersion;

	/*
	 * Base screen width in dp
	 */
	private static float sBaseWidth = 375;
	
	/*
	 * Action BAR's height
	 */public static int sActionBarHeight = 44;

	/**
	 * Filled only in the CP phone branch of setContext and stays 0 otherwise; setUserDpi applies
	 * it under the same condition.
	 */
	private static float sUserDensity;
	private static float sUserScaledDensity;

	/*
	 * Target Densityx DPI
	 */
	public static int sTargetDensityDpi;

	/**
	 * Starts as the system density from setContext and is raised to the user density when that is
	 * larger; sScale is the density that dip2px and px2dip use.
	 */
	public static float sOldScale;
	public static float sScale;
	/**
	 * Screen size in dp after setContext, but in whatever units setSurfaceSize receives once that
	 * is called.
	 */
	public static int sScreenWidth;
	public static int sScreenHeight;
	public static int sSurfaceWidth;
	public static int sSurfaceHeight;

	public static int sToolbarHeightMax = 227;
	public static int sToolbarHeightMin = 177;
	
	public static final String sIsExport = "IsExport";
	public static final String sSaveType = "SaveType";
	public static final String sExportType = "ExportType";
	public static final String sMetaDataType = "MetaDataType";
	public static final String sFilePath = "FilePath";
	public static final String sSaveVersion = "SaveVersion";
	public static final String sFileDescription = "FileDescription";
	public static final String sOperationType = "OperationType";
	public static final int sMagnifierFuction = 3;
	public static final int sSmartvoiceFuction = 4;
	private static final AtomicInteger sIdCounter = new AtomicInteger(2000);
	/**
	 * Status bar color saved by setStatusbarTranslucent and restored by resetStatusbarTranslucent;
	 * black until it is first saved.
	 */
	static int sStatusbarColor = Color.BLACK;

	/*
	 * get the preference key of a function
	 */
	private static String	getFunctionPreferenceKey(final int function)
	{
		
		// Only the two function codes have keys; any other code gives null.
		switch(function)
		{
		case	sMagnifierFuction:
			return "CP_MagnifierFuction";
		case	sSmartvoiceFuction:
			return "CP_SmartvoiceFuction";
		}
		
		return	null;
	}

	/*
	 * judge the network state
	 */
	public static boolean checkNetWorkAvailable() 
	
	{
		ConnectivityManager cm = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = cm.getActiveNetworkInfo();
		// Any active network counts; whether it is actually connected is not checked.
		return networkinfo != null;
	}

	/*
	 * DPI -> pixel
	 */
	public static int dip2px(float dp) 
	{
		// Adding 0.5 before truncation rounds the result. Example: sScale 2.88 and 10 dp give 28.8
		// + 0.5 = 29.3, so 29 px.
		return (int) (sScale * dp + 0.5f);

	}

	/*
	 *  DPI -> pixel
	 */
	public static int dip2pxInOldScale(float dp) 
	{
		// Same rounding, but with sOldScale, which on CP phones is the larger of the system and
		// user densities.
		return (int) (sOldScale * dp + 0.5f);

	}

	/*
	 * Generate a unique view id.
	 */
	public static int generateViewId() 
	{
		return View.generateViewId();
	}

	/*
	 *  Width of device
	 */
	public static int getDeviceWidth() 
	{
		Display display = ((WindowManager) sContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		display.getMetrics(mDisplayMetrics);
		// Returns the shorter side in pixels, so the value does not change with rotation.
		return Math.min(mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels);
	}

	/*
	 *  Hight of device in Pix.
	 */
	public static int getDiviceHeightPixel(Context context) 
	{
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		display.getMetrics(mDisplayMetrics);
		return mDisplayMetrics.heightPixels;
	}

	/*
	 *  Width of device in Pix.
	 */
	public static int getDiviceWidthPixel(Context context) 
	{
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		display.getMetrics(mDisplayMetrics);
		return mDisplayMetrics.widthPixels;
	}

	/*
	 * get OpenGL Extensions String
	 */
	public static String getOpenGLExtensionsString() 
	{
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(sContext);
		// Returns null when no string has been saved yet.
		return sharedPreferences.getString("OpenGL_extensions", null);
	}

	/*
	 * get Surface Height
	 */
	public static int getSurfaceHeight() 
	{
		return sSurfaceHeight;
	}

	/*
	 * get Surface Width
	 */
	public static int getSurfaceWidth() 
	{
		return sSurfaceWidth;
	}

	/*
	 * get a system service
	 */
	public static Object getSystemService(String name) {
		return sContext.getSystemService(name);
	}
	
	/*
	 * Judge the function is called.
	 * parmater function: the function. 
	 */
	public	static	boolean	isFunctionCalled(Activity activity, final int function)
	{
		final	String	key = getFunctionPreferenceKey(function);
		if(key == null)
		{
			// Unknown function codes report true, and setFuncitonCalled stores nothing for them.
			return	true;
		}
		
		return	activity.getSharedPreferences("CP_IntroductionFunction", Context.MODE_PRIVATE).getBoolean(key, false);
	}
	
	/*
	 * Judge the system is HarmonyOs.
	 */
	public static boolean isHarmonyOs() 
	{
		try 
		{
			// Looked up by reflection; if the class or method is missing, the exception is
			// swallowed and false is returned.
			Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
			Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);

			return	osBrand!= null?"harmony".equalsIgnoreCase(osBrand.toString()):false;

		} catch (Throwable e) 
		{
		}

		return false;
	}

	/*
	 * Judge the device is landscape.
	 */
	public static boolean isLandscape() 
	{
		// Compares the stored sizes; equal sides count as portrait.
		return	sScreenHeight < sScreenWidth;
	}

	/*
	 * Judge the device is pad.
	 */
	public static boolean isPad()
	{
		return sIsPad;
	}

	/*
	 * Judge the device is connect on wifi
	 */
	public static boolean isWifiConnected()
	{
		ConnectivityManager cm = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = cm.getActiveNetworkInfo();
		if (networkinfo != null) {
			if (networkinfo.getType() == ConnectivityManager.TYPE_WIFI) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/*
	 * Judge the device is Chinese mode.
	 */
	public static boolean isZhCN() 
	{
		Locale locale = Locale.getDefault();
		String language = locale.getLanguage();
		String country = locale.getCountry();
		// Example: zh_CN gives true, while a zh_CN locale with a Hant script gives false because
		// its string form contains hant.
		return "zh".equalsIgnoreCase(language) && "cn".equalsIgnoreCase(country) && locale.toString().toLowerCase().indexOf("hant") < 0;
	}

	/*
	 * Get the string of current Language.
	 */
	public static String mapLanuage()  
	{
		String lang = Locale.getDefault().getLanguage();
		if (lang.startsWith("zh_CN")) 
		{
			return "cn";
		} 
		else if (lang.startsWith("zh_TW")) 
		{
			return "hk";
		}
		// Maps the first two letters of the language to a site code: most map to themselves, ja
		// becomes jp, ko becomes kr, and unlisted languages fall back to us.
		switch (lang.substring(0, 2)) 
		{
		case "cs":
			return "cs";

		case "de":
			return "de";

		case "es":
			return "es";

		case "fr":
			return "fr";

		case "hu":
			return "hu";

		case "it":
			return "it";

		case "ja":
			return "jp";

		case "ko":
			return "kr";

		case "pl":
			return "pl";

		case "pt":
			return "pt";

		case "ru":
			return "ru";

		case "tr":
			return "tr";

		case "zh":
			
			// Chinese with country HK or TW gives hk; any other zh country gives cn.
			if (Locale.getDefault().getCountry().equalsIgnoreCase("HK") ||
					Locale.getDefault().getCountry().equalsIgnoreCase("TW"))
			{
				return	"hk";
			}
			return "cn";

		default:
			return "us";
		}
	}

	/*
	 * Merge two JSONObject.
	 */
	public static JSONObject mergeJsonObject(JSONObject jsonObject1, JSONObject jsonObject2) 
	{
		Iterator<String> it = jsonObject2.keys();
		while (it.hasNext()) 
		{
			String key = it.next();
			try 
			{
				// Keys from jsonObject2 overwrite the same keys in jsonObject1, which is changed
				// in place and returned.
				jsonObject1.putOpt(key, jsonObject2.opt(key));
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		return jsonObject1;
	}

	/*
	 * Callback of application open.
	 */
	public static void onAppStart(Context context) 
	{
		ElreVan_Api_ApplicationContext.getInstance().onAppStart(context);
	}

	/*
	 * Callback of activity pause.
	 */
	public static void onPause(Context context) 
	{
		ElreVan_Api_ApplicationContext.getInstance().onPause(context);
	}

	/*
	 * Callback of activity resume.
	 */
	public static void onResume(Context context) 
	{
		ElreVan_Api_ApplicationContext.getInstance().onResume(context);
	}

	/*
	 * pixel -> DPI
	 */
	public static int px2dip(float px) 
	{
		return (int) (px / sScale + 0.5f);
	}

	/*
	 * Reset Status bar translucent.
	 */
	public static void resetStatusbarTranslucent(Fragment fragment) 
	{
		Window w = fragment.getActivity().getWindow();
		w.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		w.setStatusBarColor(sStatusbarColor);

	}

	/*
	 * set Context attribute.
	 */
	public static void setContext(Context context) 
	{
		sContext = context;
		sIsCPVersion = ZWDwgJni.isCPVersion();
		
		Display display = ((WindowManager) sContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		display.getMetrics(mDisplayMetrics);

		// Physical diagonal in inches. Example: 1080x2400 px at 400 dpi gives sqrt(2.7² + 6²) ≈
		// 6.6, below the 9-inch pad cutoff.
		double x = Math.pow(mDisplayMetrics.widthPixels / mDisplayMetrics.xdpi, 2);
		double y = Math.pow(mDisplayMetrics.heightPixels / mDisplayMetrics.ydpi, 2);
		double screenInches = Math.sqrt(x + y);

		// Both start at the system density; only the CP phone branch changes them.
		sOldScale = sContext.getResources().getDisplayMetrics().density;
		sScale = sContext.getResources().getDisplayMetrics().density;

		String userAgent = null;
		try 
		{
			// Any failure here is ignored, and the http.agent system property is tried instead.
			userAgent = WebSettings.getDefaultUserAgent(context);
		} catch (Exception e) 
		{
		}

		if (userAgent == null) 
		{
			userAgent = System.getProperty("http.agent");
		}

		// Counts as mobile when no agent is found or the agent contains both Android and Mobile;
		// if either word is missing the device is treated as a pad.
		boolean isMobile = (userAgent == null ? true : (!userAgent.contains("Android") || !userAgent.contains("Mobile")) ? false : true);
		if (screenInches >= 9 || !isMobile) 
		{
			sIsPad = true;
		} 
		else 
		{
			sIsPad = false;
			if (sIsCPVersion)
			{
				int width = (mDisplayMetrics.widthPixels < mDisplayMetrics.heightPixels ? mDisplayMetrics.widthPixels : mDisplayMetrics.heightPixels);
				// Chooses the density that makes the short side 375 dp. Example: 1080 px gives
				// 2.88 and a target dpi of (int) 460.8 = 460.
				sUserScaledDensity = sUserDensity = width / sBaseWidth;
				sTargetDensityDpi = (int) (160 * sUserDensity);

				DisplayMetrics appDisplayMetrics = sContext.getResources().getDisplayMetrics();
				// Overwrites the application's display metrics, so code that reads them sees the
				// new density; activities get the same values through setUserDpi.
				appDisplayMetrics.density = sUserDensity;
				appDisplayMetrics.densityDpi = sTargetDensityDpi;
				appDisplayMetrics.scaledDensity = sUserScaledDensity;

				sScale = sUserScaledDensity;
				// sOldScale ends as the larger of the system density and the user density.
				if (sOldScale < sUserScaledDensity) 
				{
					sOldScale = sUserScaledDensity;
				}

				
			}
		}
		
		
		// Sizes are stored in dp; with the example above, 1080 / 2.88 gives a width of 375. The
		// surface size starts equal to the screen size.
		sScreenWidth = (int) (mDisplayMetrics.widthPixels / sScale);
		sScreenHeight = (int) (mDisplayMetrics.heightPixels / sScale);
		sSurfaceWidth = sScreenWidth;
		sSurfaceHeight = sScreenHeight;
	}
	
	/*
	 * Set the function is called.
	 * parmater function: the function. 
	 */
	public static void	setFuncitonCalled(Activity activity, int function)
	{
		
		String	key = getFunctionPreferenceKey(function);
		if(key == null)
		{
			return;
		}
		final	SharedPreferences	preferences = activity.getSharedPreferences("CP_IntroductionFunction", Context.MODE_PRIVATE);
		android.content.SharedPreferences.Editor	editor = preferences.edit();
		editor.putBoolean(key, true);
		// commit writes synchronously, so the flag is stored before this returns.
		editor.commit();
	}

	
	/*
	 * Set the OpenGL Extensions String
	 */
	public static void setOpenGLExtensionsString(String openGLExtensionsString) 
	{
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(sContext);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("OpenGL_extensions", openGLExtensionsString);
		editor.commit();
	}

	/*
	 * Set translucent status bar.
	 */
	public static void setStatusbarTranslucent(Fragment fragment) 
	{
		Window w = fragment.getActivity().getWindow();
		// Saves the current color before making the bar transparent, so resetStatusbarTranslucent
		// can restore it.
		sStatusbarColor = w.getStatusBarColor();
		w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		w.setStatusBarColor(Color.TRANSPARENT);
		w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

	}

	/*
	 * Set the surface size.
	 */
	public static void setSurfaceSize(int w, int h) 
	{
		sSurfaceWidth = w;
		sSurfaceHeight = h;
		
		// The screen size is replaced too, so isLandscape() then compares the surface dimensions.
		sScreenWidth = w;
		sScreenHeight = h;
	}

	/*
	 * Set user's dpi.
	 */
	public static void setUserDpi(Activity activity) 
	{
		// Uses the same condition under which setContext computed the user density and copies
		// those values into this activity's metrics.
		if (!sIsPad && sIsCPVersion)
		{
			DisplayMetrics activityDisplayMetrics = activity.getResources().getDisplayMetrics();
			activityDisplayMetrics.density = sUserDensity;
			activityDisplayMetrics.densityDpi = sTargetDensityDpi;
			activityDisplayMetrics.scaledDensity = sUserScaledDensity;
		}
	}
	
	/*
	 * Show the messeage of resource  in the dialog
	 */
	public	static	void	showMessage(Activity activity, int resid)
	{
		
		showMessage(activity, activity.getResources().getString(resid));
	}
	public static boolean isLandscape(Context context) {

		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		display.getMetrics(mDisplayMetrics);

		// Both sides are divided by the same density, so apart from truncation the result matches
		// a comparison of raw pixels.
		float density = sContext.getResources().getDisplayMetrics().density;
		int width = (int) (mDisplayMetrics.widthPixels / density);
		int height = (int) (mDisplayMetrics.heightPixels / density);
		return height < width;

	}
	
	/*
	 * show the messeage in the dialog
	 */
	public	static	void	showMessage(Activity activity, String message)
	{
		if(activity != null)
        {
        	Bundle  bl = new Bundle();
        	// The dialog is shown with an empty title and no cancel button.
        	bl.putBoolean("ShowCancelButton",false);
        	ElreVan_Api_DialogUtility.showNormalDialog(activity, "" , message, "" , "", 0, bl);
        }
		
	}
	
	/*
	 * show the messeage in the dialog
	 */
	public	static	void	showMessage(Activity activity, String title, String message, int textStyle)
	{
		if(activity != null)
        {
        	Bundle  bl = new Bundle();
        	bl.putBoolean("ShowCancelButton",false);
        	bl.putInt("TextStyle",textStyle);
        	ElreVan_Api_DialogUtility.showNormalDialog(activity, title , message, "" , "", 0, bl);
        }
		
	}


}
