/*
 * STAND-IN for the export natives of libZWDwgJni (not part of this project): Robolectric shadow
 * of the natives of ZWExportJni. See the class comment for what it answers.
 */
package com.ElreVan.Api.Jni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the export part of the native engine libZWDwgJni: a Robolectric shadow of the
 * natives of ZWExportJni. It keeps the export objects and the drawing each one was prepared for,
 * lists the model as the only paper, and renders nothing: previews and exports give no file.
 */
@Implements(ZWExportJni.class)
public class ShadowZWExportJni {

	private static long nextHandle = 1;
	private static final Map<Long, String> prepared = new HashMap<Long, String>();

	@Implementation
	protected static synchronized long newExportUtils() {
		long handle = nextHandle++;
		prepared.put(handle, null);
		return handle;
	}

	@Implementation
	protected static synchronized void deleteExportUtils(long handle) {
		prepared.remove(handle);
	}

	@Implementation
	protected static synchronized void perpareForExport(long handle) {
		if (prepared.containsKey(handle)) {
			prepared.put(handle, "");
		}
	}

	@Implementation
	protected static synchronized boolean perpareForExportFile(long handle, String docFile) {
		if (!prepared.containsKey(handle) || docFile == null || !new File(docFile).isFile()) {
			return false;
		}
		prepared.put(handle, docFile);
		return true;
	}

	@Implementation
	protected static void cancel(long handle) {
	}

	@Implementation
	protected static synchronized void cleanup(long handle) {
		if (prepared.containsKey(handle)) {
			prepared.put(handle, null);
		}
	}

	@Implementation
	protected static synchronized Object[] getExportPaperList(long handle, int imageFormat) {
		return prepared.get(handle) == null ? new String[0] : new String[] {"Model"};
	}

	@Implementation
	protected static String exportToFile(long handle, int imageFormat, int paperIndex, int red, int green, int blue) {
		return null;
	}

	@Implementation
	protected static String exportForPreview(long handle, int maxSize) {
		return null;
	}

	@Implementation
	protected static double getImageWidth(long handle) {
		return 0;
	}

	@Implementation
	protected static double getImageHeight(long handle) {
		return 0;
	}

	@Implementation
	protected static float getLeftMargin(long handle) {
		return 0;
	}

	@Implementation
	protected static float getTopMargin(long handle) {
		return 0;
	}
}
