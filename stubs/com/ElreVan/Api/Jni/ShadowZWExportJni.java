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
 * lists the model as the only paper, and renders nothing: a preview is a blank image of the
 * page or picture the export options ask for, fitted into the asked size; exports give no file.
 */
@Implements(ZWExportJni.class)
public class ShadowZWExportJni {

	private static long nextHandle = 1;
	private static final Map<Long, String> prepared = new HashMap<Long, String>();
	private static final Map<Long, int[]> previewSizes = new HashMap<Long, int[]>();

	@Implementation
	protected static synchronized long newExportUtils() {
		long handle = nextHandle++;
		prepared.put(handle, null);
		return handle;
	}

	@Implementation
	protected static synchronized void deleteExportUtils(long handle) {
		prepared.remove(handle);
		previewSizes.remove(handle);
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
	protected static synchronized String exportForPreview(long handle, int maxSize) {
		if (prepared.get(handle) == null) {
			return null;
		}
		int[] size = ShadowZWDwgJni.exportSize(ShadowZWDwgJni.exportOptions);
		double scale = Math.max(maxSize, 1) / (double) Math.max(size[0], size[1]);
		int[] preview = {Math.max(1, (int) (size[0] * scale)), Math.max(1, (int) (size[1] * scale))};
		String path = ZWDwgJni.getTempFilePath() + ".preview.png";
		if (!ShadowZWDwgJni.writeImage(path, "png", preview[0], preview[1])) {
			return null;
		}
		previewSizes.put(handle, preview);
		return path;
	}

	@Implementation
	protected static synchronized double getImageWidth(long handle) {
		int[] size = previewSizes.get(handle);
		return size == null ? 0 : size[0];
	}

	@Implementation
	protected static synchronized double getImageHeight(long handle) {
		int[] size = previewSizes.get(handle);
		return size == null ? 0 : size[1];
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
