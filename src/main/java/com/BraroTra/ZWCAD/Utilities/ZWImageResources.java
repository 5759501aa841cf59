/*
 * Resolves bundled image file names to drawable resource ids and loads resources through a context
 * stored by setContext. getImageId builds its name table on first use and keeps it only through a
 * weak reference, so after garbage collection the next lookup rebuilds an identical table.
 * getBitmapById and openRawResource read the stored context, so setContext must be called before
 * either of them.
 */
package com.BraroTra.ZWCAD.Utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.BraroTra.ZWCAD.R;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public final class ZWImageResources {
	private static Context sContext = null;
	
	/**
	 * Starts empty so the first getImageId call fills it; a cleared reference just triggers
	 * another build.
	 */
	private static WeakReference<HashMap<String, Integer>> s_imageMap = new WeakReference<HashMap<String, Integer>>(null);
	
	public static void setContext(Context context) {
		sContext = context;
	}
	
	public static int getImageId(String fileName) {
		// The referent is read once into a local strong reference, so the table cannot be
		// collected between the null test and the lookup below.
		HashMap<String, Integer> map = s_imageMap.get();
		if (map == null) {
			map = new HashMap<String, Integer>();
			map.put("LastPoint1.png", R.drawable.lastpoint1);
			map.put("LastPoint2.png", R.drawable.lastpoint2);
			map.put("LastPoint3.png", R.drawable.lastpoint3);
			
			map.put("Dimension_Point.png", R.drawable.dimension_point);
			
			map.put("MagnifierMask.png", R.drawable.magnifiermask);
			map.put("MagnifierGlass.png", R.drawable.magnifierglass);
			map.put("ScreenOSnap.png", R.drawable.screenosnap);
			map.put("OSnap_Cross.png", R.drawable.osnap_cross);
			map.put("OSnap_EndPoint.png", R.drawable.osnap_endpoint);
			map.put("OSnap_MidPoint.png", R.drawable.osnap_midpoint);
			map.put("OSnap_CenterPoint.png", R.drawable.osnap_centerpoint);
			map.put("OSnap_NodePoint.png", R.drawable.osnap_nodepoint);
			map.put("OSnap_QuadPoint.png", R.drawable.osnap_quadpoint);
			map.put("OSnap_IntersectPoint.png", R.drawable.osnap_intersectpoint);
			map.put("OSnap_InsPoint.png", R.drawable.osnap_inspoint);
			map.put("OSnap_PerpPoint.png", R.drawable.osnap_perppoint);
			map.put("OSnap_TanPoint.png", R.drawable.osnap_tanpoint);
			map.put("OSnap_NearPoint.png", R.drawable.osnap_nearpoint);
			map.put("OSnap_ParPoint.png", R.drawable.osnap_parpoint);

			map.put("MagnifierCross.png", R.drawable.magnifiercross);
			
			map.put("PopMenuBackground.png", R.drawable.popmenubackground);
			
			map.put("SelectionSetGrip.png", R.drawable.selection_set_grip);
			map.put("SelectionSetRotate.png", R.drawable.selection_set_rotate);
			map.put("SelectionSetCenter.png", R.drawable.selection_set_center);
			
			s_imageMap = new WeakReference<HashMap<String, Integer>>(map);
		}
		
		// Keys match exactly, including case and the .png suffix: "OSnap_Cross.png" gives its id,
		// while "osnap_cross.png" falls through to 0.
		if (map.containsKey(fileName)) {
			return map.get(fileName);
		}
		
		return 0;
	}
	
	public static Bitmap getBitmapById(int resId) {
		return BitmapFactory.decodeResource(sContext.getResources(), resId);
	}
	
	public static InputStream openRawResource(int resId) {
		return sContext.getResources().openRawResource(resId);
	}
}
