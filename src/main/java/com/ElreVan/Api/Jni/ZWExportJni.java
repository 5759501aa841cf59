package com.ElreVan.Api.Jni;

import android.util.Log;

/**
 * Java side of the export natives in libZWDwgJni. Each export works on a native object that
 * newExportUtils creates and deleteExportUtils frees; every other call takes that handle.
 */
public class ZWExportJni {

	static {
		// As in ZWDwgJni, a failed load is only logged, and every native method then throws
		// UnsatisfiedLinkError when called.
		try {
			System.loadLibrary("ZWDwgJni");
		} catch (UnsatisfiedLinkError e) {
			Log.e("JNI", "WARNING: Could not load libZWDwgJni.so");
		}
	}

	public static native long newExportUtils();

	public static native void deleteExportUtils(long handle);

	/**
	 * Prepares an export of the drawing that is open in the viewer.
	 */
	public static native void perpareForExport(long handle);

	/**
	 * Prepares an export of the drawing file docFile; false when it cannot be read.
	 */
	public static native boolean perpareForExportFile(long handle, String docFile);

	public static native void cancel(long handle);

	public static native void cleanup(long handle);

	/**
	 * The papers (model and layouts) that imageFormat can export, as a String[].
	 */
	public static native Object[] getExportPaperList(long handle, int imageFormat);

	/**
	 * Writes the paper to a temporary file and returns its path, or null on failure.
	 */
	public static native String exportToFile(long handle, int imageFormat, int paperIndex,
			int red, int green, int blue);

	/**
	 * Renders a preview no larger than maxSize pixels and returns its path; null or empty when
	 * nothing was rendered.
	 */
	public static native String exportForPreview(long handle, int maxSize);

	public static native double getImageWidth(long handle);

	public static native double getImageHeight(long handle);

	public static native float getLeftMargin(long handle);

	public static native float getTopMargin(long handle);
}
