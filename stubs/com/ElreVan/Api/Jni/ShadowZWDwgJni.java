/*
 * STAND-IN for the native drawing engine libZWDwgJni (not part of this project): Robolectric
 * shadow of the natives of ZWDwgJni. See the class comment for what it answers.
 */
package com.ElreVan.Api.Jni;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

/**
 * STAND-IN for the native drawing engine libZWDwgJni, which is not part of this project: a
 * Robolectric shadow of the natives of ZWDwgJni (listed under "shadows" in
 * src/test/resources/robolectric.properties), so that the viewer's Java side runs on a JVM.
 * <p>
 * It renders nothing and reads no drawing geometry. It keeps the state the Java side asks back
 * (the open drawing, modified flag, running command, undo steps, layers, settings and editor
 * values) and answers everything else with plain values. Like the engine, it reports through the
 * Java static callbacks of ZWDwgJni, from its own engine thread: a load (willLoadFile, then
 * didLoadFile or failWithLoadFile), a save (willStartSave, saveAndUploadFile, didFinishSave or
 * failWithSaveFile; autoSaveResult for an autosave), an exit (didFinishViewFile), commands
 * (commandWillStart, commandDidEnd, commandDidFailed) and a change to the layers
 * (layerStateChange). "Saving" writes the loaded drawing file to the temp path the viewer uploads
 * from, in the version asked for. An export writes a blank
 * page or image of the asked type and size there. The licence unlock grants nothing: the engine stays
 * an unlicensed trial, neither standard nor CP edition, and its expiry check answers "expired".
 */
@Implements(ZWDwgJni.class)
public class ShadowZWDwgJni {

	private static final String TAG = "ZWDwgJni stand-in";

	private static final ExecutorService engineThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "ZWDwgJni engine");
			thread.setDaemon(true);
			return thread;
		}
	});

	private static class Layer {
		String name;
		boolean on = true;
		int colorIndex = 7;

		Layer(String name) {
			this.name = name;
		}
	}

	private static String document;
	private static String filePath;
	private static boolean expired = true;
	private static boolean modified;
	private static int command;
	private static int lastCommand;
	private static int undoSteps;
	private static int redoSteps;
	private static boolean fastViewMode = true;
	private static boolean showLweight;
	private static int viewMode;
	private static int ceColorIndex = 256;
	private static int pendingColorLayer = -1;
	private static double ltScale = 1.0;
	private static double ceLtScale = 1.0;
	private static String ceLinetype = "ByLayer";
	private static int unitPrecision = 2;
	private static int layoutIndex;
	private static int openedLayer;
	private static int currentLayer;
	private static List<Layer> layers = new ArrayList<Layer>();
	static int[] exportOptions = new int[7];
	private static final Map<Integer, Double> doubleValues = new HashMap<Integer, Double>();
	private static final Map<Integer, Integer> intValues = new HashMap<Integer, Integer>();
	private static final Map<Integer, String> stringValues = new HashMap<Integer, String>();
	private static final List<String> calls = new ArrayList<String>();

	/**
	 * The values the viewer handed the engine (background colour, typed numbers and texts), each
	 * as "name value", oldest first; a test reads them to see what a control sent.
	 */
	public static List<String> getCalls() {
		return calls;
	}

	/**
	 * The command the engine last started through excuteCmd, 0 before any; the stand-in keeps it
	 * for a test to see which command a button ran.
	 */
	public static int getLastCommand() {
		return lastCommand;
	}

	private static void onEngineThread(Runnable task) {
		engineThread.execute(task);
	}

	// ---- Setup ----

	@Implementation
	protected static void init() {
		document = null;
		filePath = null;
		modified = false;
		command = 0;
		lastCommand = 0;
		undoSteps = 0;
		redoSteps = 0;
		fastViewMode = true;
		viewMode = 0;
		layoutIndex = 0;
		layers = new ArrayList<Layer>();
		layers.add(new Layer("0"));
		openedLayer = 0;
		currentLayer = 0;
		doubleValues.clear();
		intValues.clear();
		stringValues.clear();
		calls.clear();
	}

	@Implementation
	protected static void finit() {
		document = null;
	}

	/**
	 * No licence is granted by the stand-in, whatever key is given.
	 */
	@Implementation
	protected static void unlock(String companyName, String productName, String authCode) {
		Log.i(TAG, "unlock: no licence granted");
	}

	/**
	 * The engine's expiry check stays in force: the stand-in answers "expired" until a test's own
	 * call sets it otherwise.
	 */
	@Implementation
	protected static boolean isExpired() {
		return expired;
	}

	public static void setExpiredForTest(boolean value) {
		expired = value;
	}

	@Resetter
	public static void reset() {
		expired = true;
	}

	@Implementation
	protected static boolean isBasicVersion() {
		return true;
	}

	@Implementation
	protected static boolean isStandardVersion() {
		return false;
	}

	@Implementation
	protected static boolean isCPVersion() {
		return false;
	}

	@Implementation
	protected static boolean isTrialVersion() {
		return true;
	}

	@Implementation
	protected static void appIncludeFont(boolean flag) {
	}

	@Implementation
	protected static void setCrashFilePath(String fileName) {
	}

	@Implementation
	protected static void setResourcesFolderPath(String path) {
	}

	@Implementation
	protected static void setFontFolderPath(String path) {
	}

	@Implementation
	protected static void setPlotStyleFolderPath(String mlocaAppFolder) {
	}

	// ---- Rendering: there is no renderer ----

	@Implementation
	protected static void resize() {
	}

	@Implementation
	protected static void pauseUpdate() {
	}

	@Implementation
	protected static void resumeUpdate() {
	}

	@Implementation
	protected static void needRedraw() {
	}

	@Implementation
	protected static void destoryTexture() {
	}

	@Implementation
	protected static void createTexture() {
	}

	@Implementation
	protected static void createSurface(int w, int h) {
	}

	@Implementation
	protected static void destorySurface() {
	}

	@Implementation
	protected static void drawFrame() {
	}

	@Implementation
	protected static boolean drawSnapshot(String path) {
		return false;
	}

	@Implementation
	protected static boolean createThumbnailImage() {
		return false;
	}

	@Implementation
	protected static boolean exportImageNative(String path, int format, boolean canClip, long pixelLimit) {
		return false;
	}

	@Implementation
	protected static String dwgThumb(String path) {
		return null;
	}

	@Implementation
	protected static void brushVertexArray(float[] vertex) {
	}

	@Implementation
	protected static boolean isLightBackground(long color) {
		// Colours are 0x00BBGGRR; light means a luminance above one half.
		double luminance = 0.299 * (color & 0xff) + 0.587 * ((color >> 8) & 0xff) + 0.114 * ((color >> 16) & 0xff);
		return luminance > 127.5;
	}

	// ---- Gestures and view ----

	@Implementation
	protected static void tapOther(double dx, double dy, double speed) {
	}

	@Implementation
	protected static void longPressOther(double dx, double dy, double strength) {
	}

	@Implementation
	protected static void doubleTap(double dx, double dy) {
	}

	@Implementation
	protected static void longPress(double x, double y) {
	}

	@Implementation
	protected static void exitLongPress() {
	}

	@Implementation
	protected static void tap(double x, double y) {
	}

	@Implementation
	protected static void zoom(double x, double y, double scale) {
	}

	@Implementation
	protected static void exitPanZoom() {
	}

	@Implementation
	protected static void dolly(double x, double y) {
	}

	@Implementation
	protected static void dolly3d(double x, double y) {
	}

	@Implementation
	protected static void dollyEye(double x, double y, double z) {
	}

	@Implementation
	protected static void orbit3d(double x, double y) {
	}

	@Implementation
	protected static void rotate3d(double x, double y, double z) {
	}

	@Implementation
	protected static void zoomEye(double x, double y, double z, double scale) {
	}

	@Implementation
	protected static void zoom3d(double x, double y, double z) {
	}

	@Implementation
	protected static void addBrushPoint(double x, double y, double z) {
	}

	@Implementation
	protected static boolean isDragging() {
		return false;
	}

	@Implementation
	protected static boolean shouldBeginDrag(double screenX, double screenY) {
		return false;
	}

	@Implementation
	protected static void beginDrag(double gamma, double beta, double alpha) {
	}

	@Implementation
	protected static void exitDragMode() {
	}

	@Implementation
	protected static void zoomExtents() {
	}

	@Implementation
	protected static void regen(int color) {
	}

	@Implementation
	protected static void changeViewDirection(int direction) {
	}

	@Implementation
	protected static void changeViewMode(int mode) {
		viewMode = mode;
	}

	@Implementation
	protected static int getCurrentViewMode() {
		return viewMode;
	}

	@Implementation
	protected static boolean isFastViewMode() {
		return fastViewMode;
	}

	@Implementation
	protected static void setFastViewMode(boolean enable) {
		fastViewMode = enable;
	}

	@Implementation
	protected static void setViewMode(boolean simpleMode) {
	}

	@Implementation
	protected static void setSimulateMouseEnabled(boolean enable) {
	}

	@Implementation
	protected static void changeSunlightMode(boolean open) {
	}

	@Implementation
	protected static void setSunlightMode(boolean open) {
	}

	@Implementation
	protected static void updateLwDisplaySystemVar(boolean show) {
		showLweight = show;
	}

	@Implementation
	protected static void setShowLweight(boolean show) {
		showLweight = show;
	}

	@Implementation
	protected static boolean isShowLweight() {
		return showLweight;
	}

	@Implementation
	protected static void setSnapMode(int mode) {
	}

	@Implementation
	protected static void setPolarTracker(boolean enal) {
	}

	@Implementation
	protected static void setOrthoMode(boolean enable) {
	}

	@Implementation
	protected static void setOSnap(boolean enable) {
	}

	@Implementation
	protected static void setPositionViewVisible(boolean flag) {
	}

	@Implementation
	protected static boolean canShowMagnifier() {
		return false;
	}

	@Implementation
	protected static void showMagnifier() {
	}

	@Implementation
	protected static boolean isShowMagnifier() {
		return false;
	}

	@Implementation
	protected static boolean isInModelView() {
		return layoutIndex == 0;
	}

	@Implementation
	protected static void changeBgColorIndex(int nIndex) {
		calls.add("changeBgColorIndex " + nIndex);
	}

	@Implementation
	protected static long getBgColorAtIndex(int index) {
		// 1 black, 2 white, other indexes a mid grey; colours are 0x00BBGGRR.
		return index == 1 ? 0x000000L : index == 2 ? 0xFFFFFFL : 0x808080L;
	}

	@Implementation
	protected static double[] wcs2Vdc(double a1, double a2, double a3, boolean a4) {
		return new double[] {a1, a2};
	}

	@Implementation
	protected static double[] vdc2Wcs(double a1, double a2, boolean a3) {
		return new double[] {a1, a2, 0};
	}

	// ---- The drawing ----

	/**
	 * Opens displayName: the engine reports willLoadFile, then didLoadFile for a readable file or
	 * failWithLoadFile.
	 */
	@Implementation
	protected static void updateRoutine(final String displayName, float width, int state, int writeToDrawing) {
		onEngineThread(new Runnable() {
			@Override
			public void run() {
				ZWDwgJni.willLoadFile();
				File file = displayName == null ? null : new File(displayName);
				if (file == null || !file.isFile() || !file.canRead()) {
					document = null;
					ZWDwgJni.failWithLoadFile();
					return;
				}
				document = displayName;
				if (filePath == null) {
					filePath = displayName;
				}
				modified = false;
				command = 0;
				undoSteps = 0;
				redoSteps = 0;
				ZWDwgJni.didLoadFile();
			}
		});
	}

	/**
	 * The engine closes the previous drawing if one is still open, so that the next can load.
	 */
	@Implementation
	protected static boolean checkAndExitPreFile() {
		document = null;
		command = 0;
		return true;
	}

	@Implementation
	protected static void exit() {
		onEngineThread(new Runnable() {
			@Override
			public void run() {
				document = null;
				filePath = null;
				command = 0;
				modified = false;
				ZWDwgJni.didFinishViewFile();
			}
		});
	}

	@Implementation
	protected static boolean readyForCommand() {
		return document != null;
	}

	@Implementation
	protected static void setFilePath(String fileName) {
		filePath = fileName;
	}

	@Implementation
	protected static void setOriginalFilePath(String fileName) {
	}

	@Implementation
	protected static boolean isModified() {
		return modified;
	}

	@Implementation
	protected static void setModified() {
		modified = true;
	}

	@Implementation
	protected static boolean isDwfFile() {
		return document != null && document.toLowerCase().endsWith(".dwf");
	}

	@Implementation
	protected static String getFileTypeString() {
		if (document == null) {
			return "";
		}
		int dot = document.lastIndexOf('.');
		return dot < 0 ? "" : document.substring(dot + 1).toUpperCase();
	}

	/**
	 * Read from the version string that opens a DWG file, e.g. AC1032 for the 2018 format.
	 */
	@Implementation
	protected static String getFileVersionString() {
		if (document == null) {
			return "";
		}
		byte[] head = new byte[6];
		try (InputStream in = new FileInputStream(document)) {
			if (in.read(head) != head.length) {
				return "";
			}
		} catch (IOException e) {
			return "";
		}
		String version = new String(head);
		String[][] versions = {{"AC1015", "2000"}, {"AC1018", "2004"}, {"AC1021", "2007"},
				{"AC1024", "2010"}, {"AC1027", "2013"}, {"AC1032", "2018"}};
		for (String[] v : versions) {
			if (v[0].equals(version)) {
				return v[1];
			}
		}
		return "";
	}

	@Implementation
	protected static int getInsUnits() {
		return 4;
	}

	@Implementation
	protected static boolean isMetricDrawing() {
		return true;
	}

	@Implementation
	protected static String getUnfoundFontsString() {
		return "";
	}

	@Implementation
	protected static String getUnfoundXrefsString() {
		return "";
	}

	@Implementation
	protected static String createGuid() {
		return java.util.UUID.randomUUID().toString();
	}

	@Implementation
	protected static String makeRelativePath(String sInFileAbsPath, String sXRefResPath, String str) {
		// The folder of the drawing, the folder of the file and its name: the path of the file as
		// seen from the drawing's folder.
		String from = sInFileAbsPath.endsWith("/") ? sInFileAbsPath : sInFileAbsPath + "/";
		String to = sXRefResPath.endsWith("/") ? sXRefResPath : sXRefResPath + "/";
		if (to.startsWith(from)) {
			return to.substring(from.length()) + str;
		}
		return to + str;
	}

	@Implementation
	protected static String findImageFile(String path) {
		return new File(path).isFile() ? path : null;
	}

	// ---- Save, export, share ----

	/**
	 * The DWG versions a drawing can be saved in (23 for 2000 ... 33 for 2018) and the version
	 * string that opens such a file; any other number keeps the drawing's own version.
	 */
	private static final Map<Integer, String> saveVersions = new HashMap<Integer, String>();

	static {
		String[] headers = {"AC1015", "AC1018", "AC1021", "AC1024", "AC1027", "AC1032"};
		for (int i = 0; i < headers.length; i++) {
			saveVersions.put(23 + 2 * i, headers[i]);
		}
	}

	/**
	 * Saves the drawing to fileName in the given DWG version; a null fileName is an autosave. The
	 * drawing is written to the temp path, which the viewer then stores (uploads) under fileName.
	 */
	@Implementation
	protected static void save(final String fileName, final int version, int versionType, String basePath, int paperIndex,
			boolean isModel, int lineWeightRatio, int colorIndex, int screenSize) {
		onEngineThread(new Runnable() {
			@Override
			public void run() {
				ZWDwgJni.willStartSave();
				boolean written = document != null && copy(document, ZWDwgJni.getTempFilePath())
						&& writeVersion(ZWDwgJni.getTempFilePath(), saveVersions.get(version));
				if (fileName == null) {
					ZWDwgJni.autoSaveResult(written);
					return;
				}
				if (!written) {
					ZWDwgJni.failWithSaveFile();
					return;
				}
				modified = false;
				ZWDwgJni.saveAndUploadFile(new String[0]);
				ZWDwgJni.didFinishSave(fileName, "");
			}
		});
	}

	private static boolean copy(String from, String to) {
		File target = new File(to);
		if (target.getParentFile() != null) {
			target.getParentFile().mkdirs();
		}
		try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(target)) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static boolean writeVersion(String path, String header) {
		if (header == null) {
			return true;
		}
		try (java.io.RandomAccessFile file = new java.io.RandomAccessFile(path, "rw")) {
			file.write(header.getBytes("US-ASCII"));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Implementation
	protected static void saveExportParameterOption(int[] pOptions) {
		exportOptions = pOptions.clone();
	}

	/**
	 * Exports with the options last set (type, plot style, size, area, orientation): the stand-in
	 * draws nothing, it writes a blank JPG image or one blank PDF page of the chosen size to the
	 * temp path the viewer takes the export from. Other types fail.
	 */
	@Implementation
	protected static void cmdExportFile(final boolean save) {
		final int[] options = exportOptions.clone();
		onEngineThread(new Runnable() {
			@Override
			public void run() {
				int[] size = exportSize(options);
				if (document != null && writeBlank(ZWDwgJni.getTempFilePath(), options[0], size[0], size[1])) {
					ZWDwgJni.exportSuccessed(options[0], save);
				} else {
					ZWDwgJni.exportFailed(options[0], save);
				}
			}
		});
	}

	/** Image sizes in pixels, offered for image export. */
	private static final int[][] resolutions = {{640, 480}, {800, 600}, {1024, 768}, {1600, 1200}};

	/**
	 * The size the options ask for: an image's resolution in pixels, or the A4 page in points
	 * (1/72 inch), turned for the landscape orientation.
	 */
	static int[] exportSize(int[] options) {
		if (options[0] == 0) {
			return resolutions[Math.max(0, Math.min(options[4], resolutions.length - 1))];
		}
		return options[6] == 1 ? new int[] {842, 595} : new int[] {595, 842};
	}

	/**
	 * Writes a blank white file of the export type (0 JPG, 2 PDF) and size.
	 */
	static boolean writeBlank(String path, int type, int width, int height) {
		if (type == 0) {
			return writeImage(path, "jpg", width, height);
		}
		if (type != 2) {
			return false;
		}
		String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + width + " " + height + "] >>"};
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 4\n0000000000 65535 f \n");
		for (int i = 0; i < objects.length; i++) {
			xref.append(String.format("%010d 00000 n \n", pdf.length()));
			pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int start = pdf.length();
		pdf.append(xref).append("trailer\n<< /Size 4 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%EOF\n");
		try (OutputStream out = new FileOutputStream(path)) {
			out.write(pdf.toString().getBytes("US-ASCII"));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Writes a blank white image in the format ("jpg", "png") and size.
	 */
	static boolean writeImage(String path, String format, int width, int height) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = image.getGraphics();
		g.setColor(java.awt.Color.WHITE);
		g.fillRect(0, 0, width, height);
		g.dispose();
		try {
			return ImageIO.write(image, format, new File(path));
		} catch (IOException e) {
			return false;
		}
	}

	@Implementation
	protected static void cmdExportScreen() {
		onEngineThread(new Runnable() {
			@Override
			public void run() {
				ZWDwgJni.exportFailed(0, true);
			}
		});
	}

	@Implementation
	protected static void selectPlotArea(boolean current, int index) {
	}

	/**
	 * The drawing has no files beside it to share with it.
	 */
	@Implementation
	protected static void cmdShare() {
		onEngineThread(new Runnable() {
			@Override
			public void run() {
				ZWDwgJni.shareCurrentDwg(new String[0]);
			}
		});
	}

	@Implementation
	protected static Object[] getPaperList(boolean modelState) {
		if (modelState) {
			String[] sizes = new String[resolutions.length];
			for (int i = 0; i < sizes.length; i++) {
				sizes[i] = resolutions[i][0] + " x " + resolutions[i][1];
			}
			return sizes;
		}
		return new String[] {"ISO A4 (210.00 x 297.00 MM)"};
	}

	@Implementation
	protected static Object[] getLayoutList() {
		return new String[] {"Model", "Layout1"};
	}

	@Implementation
	protected static Object[] getPlotStyleList() {
		return new String[] {"monochrome.ctb"};
	}

	@Implementation
	protected static Object[] getDeviceList() {
		return new String[] {"JPG", "DWF", "PDF"};
	}

	@Implementation
	protected static void switchLayoutToIndex(int index) {
		layoutIndex = index;
	}

	@Implementation
	protected static int getOldAcivityLayoutIndex() {
		return layoutIndex;
	}

	@Implementation
	protected static boolean isAutoSaveEnabled() {
		return document != null && modified;
	}

	// ---- Commands ----

	@Implementation
	protected static void excuteCmd(final int cmd) {
		if (document == null) {
			return;
		}
		command = cmd;
		lastCommand = cmd;
		onEngineThread(new Runnable() {
			@Override
			public void run() {
				ZWDwgJni.commandWillStart(cmd);
				// The commands that need input from the viewer ask for it.
				if (cmd == ZWDwgJni.cmdInsertBlock) {
					ZWDwgJni.pickBlock();
				} else if (cmd == ZWDwgJni.cmdInsertImage || cmd == ZWDwgJni.cmdAnnotationImage) {
					ZWDwgJni.pickImage(false);
				} else if (cmd == ZWDwgJni.cmdText || cmd == ZWDwgJni.cmdRemarkText) {
					ZWDwgJni.getTextString("", cmd == ZWDwgJni.cmdRemarkText);
				} else if (cmd == ZWDwgJni.cmdLine) {
					// the length of the line's first segment
					ZWDwgJni.refreshUnitView(0, 0);
				}
			}
		});
	}

	@Implementation
	protected static boolean isInCommand() {
		return command != 0;
	}

	/**
	 * Ends the running command: it counts as one change of the drawing.
	 */
	@Implementation
	protected static void done() {
		final int cmd = command;
		if (cmd == 0) {
			return;
		}
		command = 0;
		modified = true;
		undoSteps++;
		redoSteps = 0;
		onEngineThread(new Runnable() {
			@Override
			public void run() {
				ZWDwgJni.commandDidEnd(cmd);
				ZWDwgJni.fileModified();
				ZWDwgJni.refreshUndoRedo();
			}
		});
	}

	@Implementation
	protected static void cancel() {
		final int cmd = command;
		if (cmd == 0) {
			return;
		}
		command = 0;
		onEngineThread(new Runnable() {
			@Override
			public void run() {
				ZWDwgJni.commandDidFailed(cmd);
			}
		});
	}

	@Implementation
	protected static void clearAllCurrentCommand() {
		command = 0;
	}

	@Implementation
	protected static boolean handleBackPressed() {
		if (command != 0) {
			cancel();
			return true;
		}
		return false;
	}

	@Implementation
	protected static void cmdUndo() {
		if (undoSteps > 0) {
			undoSteps--;
			redoSteps++;
			modified = true;
		}
		onEngineThread(new Runnable() {
			@Override
			public void run() {
				ZWDwgJni.refreshUndoRedo();
			}
		});
	}

	@Implementation
	protected static void cmdRedo() {
		if (redoSteps > 0) {
			redoSteps--;
			undoSteps++;
			modified = true;
		}
		onEngineThread(new Runnable() {
			@Override
			public void run() {
				ZWDwgJni.refreshUndoRedo();
			}
		});
	}

	@Implementation
	protected static boolean hasUndo() {
		return undoSteps > 0;
	}

	@Implementation
	protected static boolean hasRedo() {
		return redoSteps > 0;
	}

	@Implementation
	protected static boolean canUndoInCommand() {
		return false;
	}

	@Implementation
	protected static boolean hasUndoInCommand() {
		return false;
	}

	@Implementation
	protected static void switchCmdMethod(int nIndex) {
	}

	@Implementation
	protected static void fetchInputType(int inputtype) {
	}

	@Implementation
	protected static void pickPoint() {
	}

	@Implementation
	protected static void clearPickFirst() {
	}

	@Implementation
	protected static boolean isPickFistEmpty() {
		return true;
	}

	@Implementation
	protected static int pickFirstCount() {
		return 0;
	}

	@Implementation
	protected static int getPickFirstColorIndex() {
		return ceColorIndex;
	}

	@Implementation
	protected static long getPickFirstColorRGB() {
		return getColorAtPaletteIndex(ceColorIndex);
	}

	@Implementation
	protected static boolean isInRemarkTextCmd() {
		return command == ZWDwgJni.cmdRemarkText;
	}

	@Implementation
	protected static void newReal(double value, int nInstringtype) {
		calls.add("newReal " + value);
	}

	/**
	 * The text a text command (or an annotation image's note) asked for: an empty one cancels the
	 * command, any other ends it.
	 */
	@Implementation
	protected static void newString(String value) {
		calls.add("newString " + value);
		if (command == ZWDwgJni.cmdText || command == ZWDwgJni.cmdRemarkText || command == ZWDwgJni.cmdAnnotationImage) {
			if (value.isEmpty()) {
				cancel();
			} else {
				done();
			}
		}
	}

	@Implementation
	protected static boolean isUnitEditable() {
		return true;
	}

	@Implementation
	protected static void unitEditorDone() {
	}

	@Implementation
	protected static int getUnitType(int nInstringtype) {
		return 0;
	}

	@Implementation
	protected static int getValueCount() {
		return 1;
	}

	@Implementation
	protected static void setUnitPrecision(int precision) {
		unitPrecision = precision;
	}

	// Values of the native editors behind the option bars.

	@Implementation
	protected static void setEditorNewDoubleValue(int index, double value) {
		doubleValues.put(index, value);
	}

	@Implementation
	protected static void setEditorNewFloatValue(int index, float value) {
		doubleValues.put(index, (double) value);
	}

	@Implementation
	protected static void setEditorNewIntValue(int index, int value) {
		intValues.put(index, value);
	}

	@Implementation
	protected static void setEditorNewStringValue(int index, String value) {
		stringValues.put(index, value);
	}

	@Implementation
	protected static double getEditorNewDoubleValue(int index) {
		Double value = doubleValues.get(index);
		return value == null ? 0 : value;
	}

	@Implementation
	protected static float getEditorNewFloatValue(int index) {
		Double value = doubleValues.get(index);
		return value == null ? 0 : value.floatValue();
	}

	@Implementation
	protected static int getEditorNewIntValue(int index) {
		Integer value = intValues.get(index);
		return value == null ? 0 : value;
	}

	@Implementation
	protected static String getEditorNewStringValue(int index) {
		String value = stringValues.get(index);
		return value == null ? "" : value;
	}

	@Implementation
	protected static void search(String path, boolean needReverseSS, boolean efred) {
		// There are no texts to find in the stand-in's drawing.
		onEngineThread(new Runnable() {
			@Override
			public void run() {
				ZWDwgJni.sendMessage("{\"type\":\"search\",\"value\":{\"index\":0,\"count\":0}}");
			}
		});
	}

	@Implementation
	protected static void searchNext(boolean down) {
	}

	// ---- Layers, colours, linetypes ----

	@Implementation
	protected static void fillLayerList() {
	}

	@Implementation
	protected static int getLayerNum() {
		return layers.size();
	}

	@Implementation
	protected static void openLayer(int nOpenLayerIndex) {
		openedLayer = nOpenLayerIndex;
	}

	@Implementation
	protected static String getLayerName() {
		return layers.get(openedLayer).name;
	}

	@Implementation
	protected static boolean getLayerState() {
		return layers.get(openedLayer).on;
	}

	@Implementation
	protected static long getLayerColor() {
		return getColorAtPaletteIndex(layers.get(openedLayer).colorIndex);
	}

	@Implementation
	protected static int getCLayerIndex() {
		return currentLayer;
	}

	/**
	 * Layer 0 can be neither renamed nor deleted, nor can the current layer be deleted.
	 */
	@Implementation
	protected static boolean canRenameLayer() {
		return openedLayer != 0;
	}

	@Implementation
	protected static boolean canDeleteLayer() {
		return openedLayer != 0 && openedLayer != currentLayer;
	}

	@Implementation
	protected static boolean canSetCLayer() {
		return openedLayer != currentLayer;
	}

	@Implementation
	protected static boolean canEditLayerList() {
		return document != null;
	}

	@Implementation
	protected static boolean isLayerNameExist(String name) {
		for (Layer layer : layers) {
			if (layer.name.equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Tells the viewer, as the engine does, that the layer at the index came, went or changed, so
	 * that the open layer bar lists the layers anew.
	 */
	private static void layerChanged(final int index) {
		onEngineThread(new Runnable() {
			@Override
			public void run() {
				ZWDwgJni.layerStateChange(index);
			}
		});
	}

	@Implementation
	protected static void createLayer(String name) {
		layers.add(new Layer(name));
		modified = true;
		layerChanged(layers.size() - 1);
	}

	@Implementation
	protected static void changeLayerNameByIndex(int index, String sNewLayerName) {
		layers.get(index).name = sNewLayerName;
		modified = true;
		layerChanged(index);
	}

	@Implementation
	protected static void changeLayerStateByIndex(int index) {
		layers.get(index).on = !layers.get(index).on;
		modified = true;
		layerChanged(index);
	}

	/**
	 * The new colour is asked from the viewer's colour picker and arrives through pickColor.
	 */
	@Implementation
	protected static void changeLayerColorByIndex(int index) {
		pendingColorLayer = index;
		final int colorIndex = layers.get(index).colorIndex;
		onEngineThread(new Runnable() {
			@Override
			public void run() {
				ZWDwgJni.getColor(-colorIndex);
			}
		});
	}

	@Implementation
	protected static boolean deleteLayerByIndex(int index) {
		if (index == 0 || index == currentLayer || index >= layers.size()) {
			return false;
		}
		layers.remove(index);
		if (currentLayer > index) {
			currentLayer--;
		}
		modified = true;
		layerChanged(index);
		return true;
	}

	@Implementation
	protected static void changeCLayerByIndex(final int index) {
		final int old = currentLayer;
		currentLayer = index;
		onEngineThread(new Runnable() {
			@Override
			public void run() {
				ZWDwgJni.currentLayerWillChange(old);
				ZWDwgJni.currentLayerChanged(index);
			}
		});
	}

	@Implementation
	protected static void pickColor(int index) {
		if (pendingColorLayer >= 0 && pendingColorLayer < layers.size()) {
			layers.get(pendingColorLayer).colorIndex = index;
			modified = true;
			layerChanged(pendingColorLayer);
		} else {
			ceColorIndex = index;
		}
		pendingColorLayer = -1;
	}

	@Implementation
	protected static int getCeColorIndex() {
		return ceColorIndex;
	}

	@Implementation
	protected static void switchCeColorByIndex(int index) {
		ceColorIndex = index;
		onEngineThread(new Runnable() {
			@Override
			public void run() {
				ZWDwgJni.ceColorChanged();
			}
		});
	}

	@Implementation
	protected static long getCeColorRGB() {
		return getColorAtPaletteIndex(ceColorIndex);
	}

	/**
	 * The seven named colours of the index palette, as 0x00BBGGRR; any other index is grey.
	 */
	@Implementation
	protected static long getColorAtPaletteIndex(int index) {
		long[] named = {0x0000FF, 0x00FFFF, 0x00FF00, 0xFFFF00, 0xFF0000, 0xFF00FF, 0xFFFFFF};
		return index >= 1 && index <= 7 ? named[index - 1] : 0x808080L;
	}

	@Implementation
	protected static void setLTScale(double ltscale) {
		ltScale = ltscale;
	}

	@Implementation
	protected static double getLTScale() {
		return ltScale;
	}

	@Implementation
	protected static void setCeLTScale(double ltscale) {
		ceLtScale = ltscale;
	}

	@Implementation
	protected static double getCeLTScale() {
		return ceLtScale;
	}

	@Implementation
	protected static void setCurrentLType(String lineTypeName) {
		ceLinetype = lineTypeName;
	}

	@Implementation
	protected static String getCLtypeName() {
		return ceLinetype;
	}

	@Implementation
	protected static int getLinetypeNum() {
		return 3;
	}

	@Implementation
	protected static Object[] getLTNameAndDesc(int nIndex) {
		String[][] linetypes = {{"ByLayer", ""}, {"ByBlock", ""}, {"Continuous", "Solid line"}};
		return linetypes[Math.max(0, Math.min(nIndex, linetypes.length - 1))];
	}

	@Implementation
	protected static Object[] loadLineTypeFromFile(String fileName) {
		return new String[0];
	}

	@Implementation
	protected static boolean importLineType(String destfile, String mLTSCFilePath) {
		return false;
	}

	// ---- Blocks, palettes, images, attributes ----

	/**
	 * Writes the new palette drawing, named shortName, into the temp folder: a copy of the given
	 * drawing, or else of the template, and returns its path.
	 */
	@Implementation
	protected static String createPalette(String shortName, String fileName, String desc) {
		String source = fileName != null && new File(fileName).isFile() ? fileName : desc;
		File palette = new File(new File(ZWDwgJni.getTempFilePath()).getParentFile(), shortName);
		return source != null && copy(source, palette.getPath()) ? palette.getPath() : null;
	}

	@Implementation
	protected static boolean openPalette(String filename) {
		return new File(filename).isFile();
	}

	@Implementation
	protected static void closePalette() {
	}

	@Implementation
	protected static void selectPaletteBlock(int index, String path) {
	}

	@Implementation
	protected static void selectBlock(int index) {
	}

	@Implementation
	protected static String deletBlock(int index) {
		return null;
	}

	@Implementation
	protected static int getBlockDefCount(int nIndex) {
		return 0;
	}

	@Implementation
	protected static String getBlockDefNameByIndex(int nIndex, int index) {
		return null;
	}

	@Implementation
	protected static String getBlockThumbWithBlockIndex(int nIndex, int index, int size) {
		return null;
	}

	@Implementation
	protected static String getSelectBlockName() {
		return null;
	}

	@Implementation
	protected static int getInsertBlockResult() {
		return 0;
	}

	@Implementation
	protected static String insertBlockIntoPalette(String filePath, String blockName) {
		return null;
	}

	/**
	 * The image picked for an annotation image: the engine asks for its note.
	 */
	@Implementation
	protected static void selectImageFilePath(final String path) {
		if (command == ZWDwgJni.cmdAnnotationImage) {
			onEngineThread(new Runnable() {
				@Override
				public void run() {
					ZWDwgJni.getImageAnnotationString("", path);
				}
			});
		}
	}

	@Implementation
	protected static void storeCurrentImageInfo(float x, float y, float w, float h, boolean flag) {
	}

	@Implementation
	protected static void imageEditFinish(String vernedLetterImagePath) {
	}

	@Implementation
	protected static void cleanImageInfo() {
	}

	@Implementation
	protected static void addImageInfo(int index) {
	}

	@Implementation
	protected static void deleteImageInfo(int type, int count) {
	}

	@Implementation
	protected static float[] getImageInfo() {
		return new float[0];
	}

	@Implementation
	protected static int getAnnotaionImageCount() {
		return 0;
	}

	@Implementation
	protected static int getAnnotaionImageInfoCount() {
		return 0;
	}

	@Implementation
	protected static String getAnnotationImageInfoFilePath(int index) {
		return null;
	}

	@Implementation
	protected static String getAnnotationImageInfoDescription(int index) {
		return null;
	}

	@Implementation
	protected static float[] getAnnotationImageLocation(int index) {
		return new float[4];
	}

	@Implementation
	protected static boolean openAnnotationImage(int index) {
		return false;
	}

	@Implementation
	protected static void updateAnnotationImageDescription(int index, int type, String description) {
	}

	@Implementation
	protected static void openAttribute(int SelectIndex, boolean isBatch) {
	}

	@Implementation
	protected static int getAttributeObjectCount() {
		return 0;
	}

	@Implementation
	protected static Object[] getAttributeDefaultTexts(boolean forAddButton) {
		return new String[0];
	}

	@Implementation
	protected static String getCurrentAttributeTag() {
		return "";
	}

	@Implementation
	protected static String getCurrentAttributePrompt() {
		return "";
	}

	@Implementation
	protected static void newAttributeStrings(String[] attriTexts) {
	}

	@Implementation
	protected static boolean isCurrentAttributeEditable() {
		return false;
	}

	@Implementation
	protected static boolean isMtextAttribute(int blockType, boolean outBoolean) {
		return false;
	}

	@Implementation
	protected static void finishRecordAudio() {
	}

	@Implementation
	protected static void finishPlayAudio() {
	}

	@Implementation
	protected static void refreshRecordingTime(double time) {
	}
}
