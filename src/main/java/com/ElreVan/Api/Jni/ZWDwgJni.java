/*
 * Connects a native drawing engine, loaded from libZWDwgJni, to the Android viewer activity. The
 * native declarations are the calls into the engine. The plain static methods either build bitmaps
 * for the engine or forward events to the activity on its thread. Events go through the activity
 * holder in one of two ways: UiThreadTask posts and returns at once, while UiThreadWaitTask posts
 * and blocks the caller until the task notifies. Shared static state includes the Context set by
 * setContext, three reusable direct ByteBuffers, and a few result flags written by waiting tasks.
 * The byte buffers must be sized through the get...ByteBuffer methods before DrawImageBuf or
 * createMaskImage reads or writes them.
 */
package com.ElreVan.Api.Jni;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ElreVan.Api.Activity.ZWDwgViewerActivity;
import com.ElreVan.Api.R;
import com.ElreVan.Api.Utilities.ZcPaletteManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_ApplicationContext;
import com.ElreVan.Api.publicApi.ElreVan_Api_DialogUtility;
import com.ElreVan.Api.publicApi.ElreVan_Api_DwgViewerBridge;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;

import app.error.DwgRenderer;
import app.error.IconLoader;
import app.error.PromptTranslator;
import app.error.ToastHelper;

import java.nio.ByteBuffer;
import java.util.Date;

public class ZWDwgJni {

	// File Types
	public static final int kZWSaveType_DWG = 0; // A DWG drawing (*.dwg)
	public static final int kZWSaveType_DXF = 1; // A DXF drawing (*.dxf)
	public static final int kZWSaveType_DXB = 2; // A binary DXF drawing(*.dxb)
	public static final int kZWSaveType_Unknown = -1; // Unknown file type

	// Versions
	public static final int kZWSaveVersion_2000 = 23; // AutoCAD 2000
	public static final int kZWSaveVersion_2004 = 25; // AutoCAD 2004
	public static final int kZWSaveVersion_2007 = 27; // AutoCAD 2007
	public static final int kZWSaveVersion_2010 = 29; // AutoCAD 2010
	public static final int kZWSaveVersion_2013 = 31; // AutoCAD 2013
	public static final int kZWSaveVersion_2018 = 33; // AutoCAD 2018
	/**
	 * Marks a version that is not recognised; its value sits apart from the odd-numbered sequence
	 * used by the known versions above.
	 */
	public static final int kZWSaveVersion_Unknown = 254;



	// Command actions for Toolbars
	public static final int cmdCircle = 101;
	/**
	 * Command codes are grouped by range: 101–110 for drawing, 201–203 for measuring, 301–306 for
	 * dimensions, 1001–1016 for editing, and 900–905 plus 601 for annotation and voice.
	 */
	public static final int cmdPolyline = 102;
	public static final int cmdLine = 103;
	public static final int cmdRectangle = 104;
	public static final int cmdArc = 105;
	public static final int cmdInsertBlock = 106;
	public static final int cmdText = 107;
	public static final int cmdMleader = 108;
	public static final int cmdSmartPen = 109;
	public static final int cmdInsertImage = 110;

	/**
	 * The measuring group starts at 201.
	 */
	public static final int cmdArea = 201;
	public static final int cmdDistance = 202;
	public static final int cmdCoordiationShow = 203;

	/**
	 * The dimension group starts at 301.
	 */
	public static final int cmdAlignedDimension = 301;
	public static final int cmdRadialDimension = 302;
	public static final int cmdThreePointAngularDimension = 303;
	public static final int cmdRotatedDimension = 304;
	public static final int cmdArcDimension = 305;
	public static final int cmdOrdinateDimension = 306;

	/**
	 * The modify group starts at 1001; the mirror variants follow at 1007–1009.
	 */
	public static final int cmdMove = 1001;
	public static final int cmdCopy = 1002;
	public static final int cmdArray = 1003;
	public static final int cmdRotate = 1004;
	public static final int cmdScale = 1005;
	public static final int cmdErase = 1006;
	public static final int cmdMirror = 1007;
	public static final int cmdMirrorHor = 1008;
	public static final int cmdMirrorVer = 1009;

	/**
	 * Property editing codes continue the modify range from 1010.
	 */
	public static final int cmdAlign = 1010;
	public static final int cmdEditLayer = 1011;
	public static final int cmdEditColor = 1012;
	public static final int cmdEditBlock = 1013;
	public static final int cmdEditText = 1014;
	public static final int cmdEditDimStyle = 1015;
	public static final int cmdEditLinType = 1016;

	/**
	 * The voice and markup codes are 900–905; CmdDeleteVoice uses 601, outside that range.
	 */
	public static final int cmdRecordSmartVoice = 900;
	public static final int CmdDeleteVoice = 601;
	public static final int cmdAnnotationImage = 901;
	public static final int cmdRemarkText = 902;
	public static final int cmdBrush = 903;
	public static final int cmdCloud = 904;
	public static final int cmdArrow = 905;

	/**
	 * Stays null until setContext runs. snapshot, getAvailableMemorySize and the background-colour
	 * methods fall back to 0 or do nothing while it is null, but getString dereferences it
	 * directly.
	 */
	private static Context sContext;
	/**
	 * This key and the next are the SharedPreferences keys for the model and layout background
	 * colour index. Both are read and written only by get/setDefaultBackGroundColorIndex.
	 */
	private static final String sModelDefaultColor = "ModelDefaultColor";
	private static final String sLayoutefaultColor = "LayoutefaultColor";
	/**
	 * Written on the activity's thread inside didLoadFileWithStream's waiting task. It is read
	 * only after that wait returns.
	 */
	private static boolean mLoadAutosaveFile = false;
	/**
	 * Set by startRecordTime and cleared by endRecordTime, so one start pairs with one end.
	 */
	private static Date sRecordDate;

	static {
		// A failed load is only logged, so the class still initialises. Any later call to a native
		// method then throws UnsatisfiedLinkError.
		try {
			System.loadLibrary("ZWDwgJni");
		} catch (UnsatisfiedLinkError e) {
			// Logs under the "JNI" tag and carries on without the library.
			Log.e("JNI", "WARNING: Could not load libZWDwgJni.so");
		}
	}

	/**
	 * When true, a UiThreadWaitTask that finds no activity wakes its waiting caller without
	 * running execute. When false, the task keeps reposting itself and the caller keeps waiting.
	 */
	public static boolean sIgnoreAllRunnalbe = false;

	public static native void init();

	public static native void appIncludeFont(boolean flag);

	public static native void resize();

	public static native void pauseUpdate();

	public static native void resumeUpdate();

	public static native void needRedraw();

	public static native void finit();
	
	public static native void destoryTexture();
	
	public static native void createTexture();
	
	public static native void createSurface(int w, int h);

	public static native void destorySurface();

	public static native void tapOther(double dx, double dy, double speed);

	public static native boolean isFastViewMode();

	public static native void setFastViewMode(boolean enable);

	public static native void setSimulateMouseEnabled(boolean enable);

	public static native void changeSunlightMode(boolean open);

	public static native void setSunlightMode(boolean open);

	public static native void setViewMode(boolean simpleMode);

	public static native void updateLwDisplaySystemVar(boolean show);

	public static native void setShowLweight(boolean show);

	public static native boolean isShowLweight();

	public static native void setSnapMode(int mode);

	public static native void zoomExtents();

	public static native void longPressOther(double dx, double dy,
			double strength);

	public static native void doubleTap(double dx, double dy);

	public static native void changeViewDirection(int direction);

	public static native void changeViewMode(int mode);

	public static native int getCurrentViewMode();

	public static native void fetchInputType(int inputtype);
	
	public static native void pickPoint();

	public static native void pickColor(int index);

	public static native void storeCurrentImageInfo(float x, float y, float w,
			float h, boolean flag);

	public static native void imageEditFinish(String vernedLetterImagePath);

	public static native void openAttribute(int SelectIndex, boolean isBatch);

	public static native int getAttributeObjectCount();

	public static native Object[] getAttributeDefaultTexts(boolean forAddButton);

	public static native String getCurrentAttributeTag();

	public static native String getCurrentAttributePrompt();

	public static native void newAttributeStrings(String[] attriTexts);

	public static native boolean isCurrentAttributeEditable();

	public static native void save(String fileName, int fileType,
			int versionType, String basePath, int paperIndex, boolean isModel,
			int lineWeightRatio, int colorIndex, int screenSize);

	public static native void saveExportParameterOption(int[] pOptions);

	public static native String getSelectBlockName();

	public static native void cleanImageInfo();

	public static native void addImageInfo(int index);


	public static native void deleteImageInfo(int type, int count);

	public static native void excuteCmd(int cmdPickScale);

	public static native void clearPickFirst();

	public static native void selectImageFilePath(String path);

	public static native boolean drawSnapshot(String filePath);

	public static native void setFilePath(String fileName);

	public static native void setOriginalFilePath(String fileName);

	public static native void setCrashFilePath(String fileName);
	
	public static native void setResourcesFolderPath(String path);
	
	public static native void setFontFolderPath(String path);
	
	public static native String createPalette(String shortName, String fileName, String desc);
	public static native boolean openPalette(String filename);

    public static native void closePalette();
    
    public static native void selectPaletteBlock(int index, String path);
    
    public static native void selectBlock(int index);

    public static native String deletBlock(int index);
    
    public static native void selectPlotArea(boolean current, int index);
    
    public static native Object[] getPaperList(boolean modelState);
    public static native Object[] getLayoutList();
    public static native Object[] getPlotStyleList();
    
    public static native String createGuid();
    public static native boolean createThumbnailImage();
    
    public static native void unlock(String companyName, String productName, String authCode);
    public static native boolean isExpired();
    public static native boolean isBasicVersion();
    public static native boolean isStandardVersion();
    public static native boolean isCPVersion();
    public static native boolean isTrialVersion();
    
    public static native void setEditorNewDoubleValue(int index, double value);
    public static native void setEditorNewFloatValue(int index, float value);
    public static native void setEditorNewIntValue(int index, int value);
    public static native void setEditorNewStringValue(int index, String value);
    public static native double getEditorNewDoubleValue(int index);
    public static native float getEditorNewFloatValue(int index);
    public static native int getEditorNewIntValue(int index);
    public static native String getEditorNewStringValue(int index);
    public static native boolean isDragging();
    public static native boolean shouldBeginDrag(double screenX, double screenY);
    public static native void beginDrag(double gamma, double beta, double alpha);
    public static native boolean handleBackPressed();
    
    public static native void regen(int color);

    public static native void longPress(double x, double y);

    public static native void exitPanZoom();
    public static native void zoom(double x, double y, double scale);

    public static native void exitDragMode();

    public static native void dolly3d(double x, double y);
    public static native void dollyEye(double x, double y, double z);
    public static native void dolly(double x, double y);

    public static native void orbit3d(double x, double y);

    public static native void rotate3d(double x, double y, double z);

    public static native void zoomEye(double x, double y, double z, double scale);
    public static native void zoom3d(double x, double y, double z);
    public static native void tap(double x, double y);

    public static native void drawFrame();

    public static native void addBrushPoint(double x, double y, double z);

    public static native void cancel();

    public static native void done();
    public static native void exit();
    public static native boolean isModified();

    public static native void setModified();

    public static native boolean canUndoInCommand();

    public static native void clearAllCurrentCommand();

    public static native boolean hasUndo();

    public static native boolean hasUndoInCommand();

    public static native boolean hasRedo();
    public static native boolean isLayerNameExist(String name);
    public static native void createLayer(String name);
    public static native void changeLayerNameByIndex(int index, String sNewLayerName);
    public static native void changeLayerStateByIndex(int index);
    public static native void changeLayerColorByIndex(int index);
    public static native boolean deleteLayerByIndex(int index);
    public static native boolean canDeleteLayer();
    public static native int getCLayerIndex();
    public static native void changeCLayerByIndex(int index);
    public static native boolean canEditLayerList();
    public static native boolean canSetCLayer();
    public static native boolean canRenameLayer();

    public static native int getLayerNum();

    public static native boolean getLayerState();

    public static native long getLayerColor();

    public static native String getLayerName();
   public static native void fillLayerList();

    public static native boolean checkAndExitPreFile();
    public static native void openLayer(int nOpenLayerIndex);
    public static native int getCeColorIndex();
    public static native void switchCeColorByIndex(int index);
    public static native void updateRoutine(String displayName, float width, int state, int writeToDrawing);
    public static native void setLTScale(double ltscale);
    public static native int getLinetypeNum();

    public static native Object[] loadLineTypeFromFile(String fileName);

    public static native void setCeLTScale(double ltscale);

    public static native void setCurrentLType(String lineTypeName);

    public static native double getCeLTScale();

    public static native long getCeColorRGB();

    public static native String getCLtypeName();
    public static native boolean isMetricDrawing();
    public static native void setUnitPrecision(int precision);
    public static native void unitEditorDone();

    public static native int getUnitType(int nInstringtype);

    public static native int getValueCount();

    public static native int getInsUnits();

    public static native String getUnfoundFontsString();

    public static native String getUnfoundXrefsString();

    public static native String getFileVersionString();

    public static native String getFileTypeString();

    public static native float[] getImageInfo();

    public static native int getPickFirstColorIndex();

    public static native long getPickFirstColorRGB();
    
    public static native int pickFirstCount();
    public static native void cmdUndo();

    public static native void cmdRedo();

    public static native void cmdShare();

    public static native boolean exportImageNative(String path, int format, boolean canClip, long pixelLimit);
    public static native String dwgThumb(String path);

    public static native int getAnnotaionImageCount();
    
    public static native int getAnnotaionImageInfoCount();
    
    public static native String getAnnotationImageInfoFilePath(int index);
    
    public static native String getAnnotationImageInfoDescription(int index);
    
    public static native float[] getAnnotationImageLocation(int index);
    
    public static native boolean openAnnotationImage(int index);

    public static native void updateAnnotationImageDescription(int index, int type, String description);

    public static native void cmdExportFile(boolean save);

    public static native boolean readyForCommand();
    public static native void switchCmdMethod(int nIndex);
    public static native void changeBgColorIndex(int nIndex);
    public static native int getInsertBlockResult();

    public static native long getBgColorAtIndex(int index);

    public static native long getColorAtPaletteIndex(int index);
    public static native void setPositionViewVisible(boolean flag);
    public static native String insertBlockIntoPalette(String filePath, String blockName);
    public static native boolean isInCommand();
    public static native void switchLayoutToIndex(int index);
    public static native void cmdExportScreen();
    
    public static native int getOldAcivityLayoutIndex();
    public static native boolean isMtextAttribute(int blockType, boolean outBoolean);
    public static native boolean isInRemarkTextCmd();
    public static native int getBlockDefCount(int nIndex);
    public static native String getBlockDefNameByIndex(int nIndex, int index);
    public static native String getBlockThumbWithBlockIndex(int nIndex, int index, int size);
    public static native boolean isDwfFile();
    
    public static native Object[] getLTNameAndDesc(int nIndex);
    public static native double[] wcs2Vdc(double a1, double a2, double a3, boolean a4);
    public static native double[] vdc2Wcs(double a1, double a2, boolean a3);

    public static native String findImageFile(String path);

    public static native void finishRecordAudio();
    public static native void finishPlayAudio();
    public static native double getLTScale();
    public static native void refreshRecordingTime(double cmdRecordSmartVoice);

    public static native boolean canShowMagnifier();

    public static native boolean isAutoSaveEnabled();

    public static native void showMagnifier();

    public static native boolean isUnitEditable();

    public static native void newReal(double cmdCadPen, int nInstringtype);

    public static native void newString(String cmdMleader);

    public static native boolean isShowMagnifier();

    public static native boolean isPickFistEmpty();

    public static native boolean isInModelView();

    public static native void setPolarTracker(boolean enal);

    public static native void setOrthoMode(boolean enable);

    public static native void setOSnap(boolean enable);

    public static native boolean importLineType(String destfile, String mLTSCFilePath);

    public static native void search(String path, boolean needReverseSS, boolean efred);

    public static native void searchNext(boolean down);

    public static native Object[] getDeviceList();

	/**
	 * A fire-and-forget task: the poster never waits for it. Subclasses override execute with the
	 * work that needs the activity.
	 */
	private static class UiThreadTask implements Runnable {
		@Override
		public void run() {
			// With no activity present, the task reposts itself through a new Handler on the
			// current thread's Looper every 100 ms. It retries until an activity appears.
			if (getActivity() == null) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						runOnUiThread(UiThreadTask.this);
					}
				}, 100);
				return;
			}
			// A NullPointerException from execute is caught and dropped. A task whose activity
			// disappears mid-run, or one that never overrode execute, ends silently.
			try {
				execute();
			} catch (NullPointerException e) {

			}
		}

		/**
		 * The default throws so that run's catch turns an un-overridden task into a no-op.
		 */
		public void execute() {
			throw new NullPointerException();
		}
	};

	/**
	 * Only posts the task to the activity holder; the caller continues at once.
	 */
	private static void runOnUiThread(UiThreadTask task) {
		ZWDwgViewerActivity.activityHolder.post(task);
	}

	/**
	 * Posting overload for waiting tasks. The waiting itself is done by
	 * runOnUiThreadWaitUntilDone, not here.
	 */
	private static void runOnUiThread(UiThreadWaitTask task) {
		ZWDwgViewerActivity.activityHolder.post(task);
	}

	/**
	 * A task whose poster blocks on the task's monitor until notify is called. skipNotify true
	 * hands the duty to notify over to the code inside execute.
	 */
	private static class UiThreadWaitTask implements Runnable {
		private boolean skipNotify;

		/**
		 * Pass true only when execute arranges its own later notify on this task; otherwise the
		 * waiting caller is never released.
		 */
		public UiThreadWaitTask(boolean skipNotify) {
			this.skipNotify = skipNotify;
		}

		@Override
		public void run() {
			// With no activity, the task either releases the waiter without running execute (when
			// sIgnoreAllRunnalbe is set) or reposts itself at once with no delay. The second path
			// keeps the caller blocked.
			if (getActivity() == null) {
				if (sIgnoreAllRunnalbe) {
					synchronized (this) {
						notify();
					}
				} else {
					runOnUiThread(this);
				}
				return;
			}
			// The notify below runs only after execute returns normally. It holds this task's
			// monitor, as notify requires.
			execute();
			if (!skipNotify) {
				synchronized (this) {
					notify();
				}
			}
		}

		/**
		 * The default throws and run does not catch it, so every subclass must override execute.
		 */
		public void execute() {
			throw new NullPointerException();
		}
	};

	/**
	 * Run the target code to UI thread and wait until finish
	 */
	private static void runOnUiThreadWaitUntilDone(UiThreadWaitTask task) {
		// The task's monitor is held across the post and the wait, so the task cannot notify
		// before this thread is waiting. wait releases the monitor and takes it back on wake-up.
		synchronized (task) {
			runOnUiThread(task);
			try {
				// An interruption ends the wait early. The method then returns even though the
				// task may not have run yet.
				task.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * May return null when no viewer activity is held. The run methods above check for this before
	 * calling execute.
	 */
	private static ZWDwgViewerActivity getActivity() {
		return ((ZWDwgViewerActivity) ZWDwgViewerActivity.activityHolder.getActivity());
	}

	/**
	 * Delegates straight to the renderer; the returned int is whatever DwgRenderer.exportImage
	 * reports.
	 */
	public static int exportImage(String path, int downSamplingFactor, boolean clip, long miniPixels) {
		return DwgRenderer.getInstance().exportImage(path, downSamplingFactor, clip, miniPixels);
	}

	/**
	 * Returns 0 without touching the renderer if setContext has not supplied a Context yet.
	 */
	public static int snapshot(String path) {
		if (sContext == null) {
			return 0;
		}
		return DwgRenderer.getInstance().saveSnapshot(sContext, path);
	}

	public static void UninitOpenGLES() {
		DwgRenderer.getInstance().release();
	}

	/**
	 * Renders first, then blocks until the activity has run refreshView, so the caller returns
	 * only after the view update.
	 */
	public static void requestDraw(boolean immediate) {
		DwgRenderer.getInstance().render(immediate);
		runOnUiThreadWaitUntilDone(new UiThreadWaitTask(false) {

			@Override
			public void execute() {
				getActivity().refreshView();
			}
		});
	}

	public static int drawThumbnailImage() {
		return DwgRenderer.getInstance().createThumbnail();
	}
	
	/**
	 * Always reports true; nothing here varies it.
	 */
	public static boolean isFourPointFour(){
		return true;
	}

	public static boolean needHideSubBar() {
		// Preset to true so that, if the waiting task is released without running (no activity and
		// sIgnoreAllRunnalbe set), the method answers true.
		mNeedHideSubBar = true;
		runOnUiThreadWaitUntilDone(new UiThreadWaitTask(false) {
			@Override
			public void execute() {
				mNeedHideSubBar = getActivity().isSubBarHidden();
			}
		});
		// Read after the wait, so it holds the activity's answer when the task ran.
		return mNeedHideSubBar;
	}

	/**
	 * Scratch result written by needHideSubBar's task on the activity's thread.
	 */
	private static boolean mNeedHideSubBar = false;

	/**
	 * Composes a source image onto a destination image, both stored in the shared byte buffers,
	 * and writes the result back into the destination buffer. Both buffers must hold at least
	 * width × height × 4 bytes of ARGB_8888 data. coords is an optional clip polygon, and angle is
	 * in degrees.
	 */
	public static boolean DrawImageBuf(int dstWidth, int dstHeight,
			int srcWidth, int srcHeight, float x, float y, double scaleH,
			double scaleV, double angle, boolean mirror, double[] coords) {
		// Java名 ：Bitmap - public static Bitmap
		// createBitmap(int width, int height, Bitmap.Config config)
		// 功能 ：创建一个高度为height, 宽度为width的矩形图片
		// 参数 ：width : > 0的一个整数，bitmap的宽度 height：>
		// 0的一个整数，bitmap的高度 config：枚举， bitmap的配置类型
		Bitmap bToDrawBitmap = Bitmap.createBitmap(dstWidth, dstHeight,
				Bitmap.Config.ARGB_8888);
		// Reads from the destination buffer's current position. getDstByteBuffer leaves it at 0,
		// and copyPixelsFromBuffer advances it.
		bToDrawBitmap.copyPixelsFromBuffer(s_globalDstByteBuffer);

		Bitmap img = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
		// The source buffer must already hold srcWidth × srcHeight pixels; a shorter buffer makes
		// copyPixelsFromBuffer throw.
		img.copyPixelsFromBuffer(s_globalSrcByteBuffer);

		Canvas acanvas = new Canvas(bToDrawBitmap);
		// 设置裁剪区域
		if (coords.length > 2) {
			// coords is read as x,y pairs. For 8 values, pair 0 starts the path and pairs 1 to 3
			// are joined by lines, giving a closed quadrilateral. A trailing odd value is ignored,
			// and 2 or fewer values mean no clipping.
			Path clipPath = new Path();
			clipPath.moveTo((float) coords[0], (float) coords[1]);
			for (int i = 1; i < coords.length / 2; i++) {
				clipPath.lineTo((float) coords[i * 2], (float) coords[i * 2 + 1]);
			}
			clipPath.close();
			acanvas.clipPath(clipPath);
		}
		// 沿x, y翻转
		acanvas.scale(1, -1);
		// scale(1,-1) followed by translate(0,-dstHeight) maps y to dstHeight − y, so later
		// coordinates count upward from the bottom. With dstHeight 100, y = 10 lands on row 90.
		acanvas.translate(0, -dstHeight);
		// The image origin moves to (x, y) in the flipped space before rotating, so rotation and
		// scaling pivot on that point.
		acanvas.translate(x, y);
		// Mirroring rotates by 180 − angle and negates the horizontal scale. For angle 30 that
		// gives a 150° rotation and scale(−scaleH, scaleV); without mirroring it is −30° and
		// scale(scaleH, scaleV).
		if (mirror) {
			acanvas.rotate(180 - (float) angle);
		} else {
			acanvas.rotate((float) (-angle));
		}

		if (mirror) {
			acanvas.scale(-(float) scaleH, (float) scaleV);
		} else {
			acanvas.scale((float) scaleH, (float) scaleV);
		}
		// Draws the source at the transformed origin, inside the clip path if one was set.
		acanvas.drawBitmap(img, 0, 0, new Paint());
		// The earlier read left the position at the end of the data. It is rewound so the composed
		// pixels overwrite the buffer from the start.
		s_globalDstByteBuffer.position(0);
		bToDrawBitmap.copyPixelsToBuffer(s_globalDstByteBuffer);
		// Both bitmaps are recycled here; the result lives on only in the destination buffer.
		bToDrawBitmap.recycle();
		img.recycle();
		// Returns true on every path that completes.
		return true;
	}

	public static Bitmap loadTextureFromFile(String name) {
		return IconLoader.getIconBitmap(name);
	}

	/**
	 * Builds a text bitmap drawn upside down, either sized to the text or drawn over a background
	 * icon. colorValue packs red in its low byte, green in the next and blue in the third, and
	 * alpha is forced to 255. For example, 0x0000FF gives opaque red.
	 */
	public static Bitmap drawStringToTexture(String strInfo, long colorValue,
			float textSize, String fileName, boolean isTextBtn) {
		if (isTextBtn) {
			// The comparison uses the untranslated key, so the fixed size 27 applies whatever
			// language "Done" is translated to.
			if (strInfo.equalsIgnoreCase("Done")) {
				textSize = 27;
			}
			strInfo = PromptTranslator.translate(strInfo);
		}
		// Paint 用于保存颜色，样式等设置
		Paint p = new Paint();
		// 设置抗锯齿
		p.setAntiAlias(true);
		// 设置线宽
		p.setStrokeWidth(3f);
		// 设置颜色
		p.setARGB(255, (int) (colorValue & 0xff),
				(int) ((colorValue & 0xff00) >> 8),
				(int) ((colorValue & 0xff0000) >> 16));
		// 笔触为圆形
		p.setStrokeCap(Paint.Cap.ROUND);
		// 设置字体大小
		p.setTextSize(textSize);
		p.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
		Rect rect = new Rect();
		p.getTextBounds(strInfo, 0, strInfo.length(), rect);
		// Height is 20% more than the tight text bounds. The baseline below sits at 1.1·h/1.2:
		// bounds of 20 px give h = 24 and a baseline of 22, which leaves room for descenders.
		int h = (int) (rect.height() * 1.2);
		// Width is the advance width from measureText, not the tight bounds width.
		int w = (int) (p.measureText(strInfo));
        //绘图流程
        Bitmap tempbmp = null;
        // 位图资源
        if (fileName.isEmpty()) {
            // 根据文字的宽度 创建位图
        	tempbmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            // 画布 画布的尺寸必须和位图相同
            Canvas canvas = new Canvas(tempbmp);
            // 翻转上下
            canvas.scale(1, -1);
            // Flips vertically, as in DrawImageBuf, so the text comes out inverted in Canvas
            // terms.
            canvas.translate(0, -h);
            // 绘制文字
            canvas.drawText(strInfo, 0, 1.1f * h / 1.2f, p);
		} else {
			// The icon must exist; its size sets the bitmap size, and a null result would fail on
			// getWidth.
			Bitmap bg = loadTextureFromFile(fileName);
			int bw = bg.getWidth();
			int bh = bg.getHeight();
			tempbmp = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(tempbmp);
			canvas.drawBitmap(bg, 0, 0, p);
			// Centres the text horizontally and offsets it vertically. With bw = 100, w = 60, bh =
			// 40 and h = 24, the text starts at x = 20 and y = (54 − 24)/2 = 15 before the flip.
			float tx = (bw - w) / 2.f;
			canvas.translate(tx, (1.35f * bh - h) / 2.f);
            canvas.scale(1, -1);
            canvas.translate(0, -h);
            canvas.drawText(strInfo, 0, 1.1f * h / 1.2f, p);
		}
		// 返回位图
		return tempbmp;
	}

	/**
	 * These three direct buffers are reused across calls and only grow. didFinishViewFile drops
	 * all three so that the next request allocates fresh ones.
	 */
	private static ByteBuffer s_globalSrcByteBuffer = null;
	private static ByteBuffer s_globalDstByteBuffer = null;
	private static ByteBuffer s_globalMaskByteBuffer = null;

	/**
	 * Keeps the current buffer when its capacity covers the request and otherwise allocates a
	 * larger direct buffer. With capacity 4000, a request for 3000 returns the same buffer and a
	 * request for 5000 gets a new one. Old contents are not cleared; only the position is reset to
	 * 0.
	 */
	public static ByteBuffer getSrcByteBuffer(int bufferSize) {
		if (s_globalSrcByteBuffer != null) {
			if (s_globalSrcByteBuffer.capacity() < bufferSize) {
				s_globalSrcByteBuffer = null;
			}
		}
		if (s_globalSrcByteBuffer == null) {
			s_globalSrcByteBuffer = ByteBuffer.allocateDirect(bufferSize);
		}
		s_globalSrcByteBuffer.position(0);
		return s_globalSrcByteBuffer;
	}

	/**
	 * Same grow-only rule as getSrcByteBuffer, applied to the destination buffer that DrawImageBuf
	 * reads and then writes.
	 */
	public static ByteBuffer getDstByteBuffer(int bufferSize) {
		if (s_globalDstByteBuffer != null) {
			if (s_globalDstByteBuffer.capacity() < bufferSize) {
				s_globalDstByteBuffer = null;
			}
		}
		if (s_globalDstByteBuffer == null) {
			s_globalDstByteBuffer = ByteBuffer.allocateDirect(bufferSize);
		}
		s_globalDstByteBuffer.position(0);
		return s_globalDstByteBuffer;
	}

	/**
	 * Same grow-only rule, applied to the one-byte-per-pixel buffer that createMaskImage fills.
	 */
	public static ByteBuffer getMaskByteBuffer(int bufferSize) {
		if (s_globalMaskByteBuffer != null) {
			if (s_globalMaskByteBuffer.capacity() < bufferSize) {
				s_globalMaskByteBuffer = null;
			}
		}
		if (s_globalMaskByteBuffer == null) {
			s_globalMaskByteBuffer = ByteBuffer.allocateDirect(bufferSize);
		}
		s_globalMaskByteBuffer.position(0);
		return s_globalMaskByteBuffer;
	}

	/**
	 * Rasterises closed polygons into an 8-bit alpha mask and leaves the mask in the shared mask
	 * buffer. Each entry of pointCounts counts coordinates, not vertices, and should be even. For
	 * example, {6, 8} fills a triangle from points[0..5] and then a quadrilateral from
	 * points[6..13].
	 */
	public static boolean createMaskImage(int maskWidth, int maskHeight,
			int[] pointCounts, double[] points) {

		// 创建一个空白的位图，ALPHA_8的像素都占用一个Byte
		Bitmap bitmap = Bitmap.createBitmap(maskWidth, maskHeight,
				Bitmap.Config.ALPHA_8);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		// 初始化为全透明
		paint.setAlpha(0);
		canvas.drawRect(0, 0, maskWidth, maskHeight, paint);
		// paint用来画不透明的路径
		paint.setAlpha(255);

		// 当前点集合的起始位置
		int pointStart = 0;
		for (int i = 0; i < pointCounts.length; i++) {
			// Each polygon is filled opaque on its own between save and restore. Overlapping
			// polygons therefore combine as a union.
			canvas.save();
			// 路径1
			Path path1 = new Path();
			// 将路径起始点移到点集合的起始点
			path1.moveTo((float) points[pointStart],
					(float) points[pointStart + 1]);
			// pointStart carries on across polygons, so each polygon continues where the previous
			// one stopped in points.
			pointStart += 2;
			// 更改起始点，依次将点连成路径
			for (int j = 1; j < pointCounts[i] / 2; j++) {
				path1.lineTo((float) points[pointStart],
						(float) points[pointStart + 1]);
				pointStart += 2;
			}
			// 终点与起点连接
			path1.close();
			canvas.drawPath(path1, paint);
			canvas.restore();
		}
		// Getting the mask buffer may replace it with a larger one. The native side has to use the
		// buffer current after this call.
		ByteBuffer ret = getMaskByteBuffer(maskWidth * maskHeight);
		ret.position(0);
		// 将位图中的每一位字节复制到自增缓冲区中
		bitmap.copyPixelsToBuffer(ret);
		bitmap.recycle();
		// Returns true whenever the drawing completes; the result is only in the mask buffer.
		return true;
	}

	public static String getResourcesPath() {
		return ElreVan_Api_FileManager.getResourcesDirectory();
	}

	/**
	 * Returns the system's available memory in bytes, as a double. It returns 0 if no Context has
	 * been set.
	 */
	public static double getAvailableMemorySize() {
		if (sContext == null) {
			return 0;
		}
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) sContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		return mi.availMem;
	}

	/**
	 * event and info are joined with no separator between them, and the line ends with a newline.
	 */
	public static void logJniEvent(String event, String info) {
		ElreVan_Api_ApplicationContext.getInstance()
				.logJniEvent("JniEvent: " + event + info + "\n");
	}

	/**
	 * Requires setContext to have run and the key to map to a string resource. A lookup result of
	 * 0 makes Context.getString throw Resources.NotFoundException.
	 */
	public static String getString(String key) {
		int lookup = PromptTranslator.lookupStringResource(key);
		return sContext.getString(lookup);
	}

	/**
	 * Sends the JSON text as a local broadcast on the activity's thread. Receivers must register
	 * for the action "com.ZWDwgJni" and read the payload from the extra named "String".
	 */
	public static void sendMessage(final String jsonInfo) {
		runOnUiThread(new UiThreadTask() {
			public void execute() {
				Log.i("TEST","\u04aa\ufffd\ufffd\ufffd\u0375\ufffdjson" + jsonInfo);
				Intent intent = new Intent();
				intent.setAction("com.ZWDwgJni");
				intent.putExtra("String", jsonInfo);
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
			}
		});
	}

    /**
     * Text that maps to a string resource is shown as a toast, and nothing more happens. Any other
     * text becomes a dialog after 100 ms, and text containing "Regen:" is also passed to
     * onRegenMessage before that dialog.
     */
    public static void showMessage(final String strInfo) {
        runOnUiThread(new UiThreadTask() {
            public void execute() {
                int messageTextId = PromptTranslator
                        .lookupStringResource(strInfo);
                if (messageTextId != 0) {
                    ToastHelper.showMessageById(messageTextId);
                    return;
                }
                else if(!(TextUtils.isEmpty(strInfo)) && strInfo.contains("Regen:"))
                {
                    getActivity().onRegenMessage(strInfo);
                }
                // The dialog is shown later on the activity thread's Handler and is skipped if the
                // activity has gone by then. It has no cancel button.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }

                        Bundle bundle = new Bundle();
                        bundle.putBoolean("ShowCancelButton",
                                false);

                        ElreVan_Api_DialogUtility.showNormalDialog(
                                getActivity(), strInfo, 0, bundle);
                    }
                }, 100);
            }
        });

    }

	/**
	 * Shows the recording tip only while the activity's flag 4 is unset, setting that flag first.
	 * Later calls find the flag and do nothing.
	 */
	public static void showRecordTips() {
		runOnUiThread(new UiThreadTask() {
			public void execute() {
				if (!ElreVan_Api_Utility.isFunctionCalled(getActivity(),
						4)) {
					ElreVan_Api_Utility
							.setFuncitonCalled(getActivity(), 4);
					ToastHelper.showMessageById(R.string.RecordTips);
				}
			}
		});
	}

	/**
	 * The resource lookup runs on the caller's thread, and only the resulting id is handed to the
	 * posted task.
	 */
	public static void showPromt(String strInfo) {
		int messageId = PromptTranslator.lookupStringResource(strInfo);
		runOnUiThread(new UiThreadTask() {
			public void execute() {
				getActivity().showPromptMessage(messageId);
			}
		});
	}

	/**
	 * The forwarders from here on post and return before the activity has acted. They do not wait
	 * for a result.
	 */
	public static void pickBlock() {
		runOnUiThread(new UiThreadTask() {
			public void execute() {
				getActivity().showBlockPicker();
			}
		});
	}

	public static void pickImage(final boolean isLetterImage) {
		runOnUiThread(new UiThreadTask() {
			public void execute() {
				getActivity().showImagePicker(isLetterImage);
			}
		});
	}

	public static void enableDoneButton(final boolean value) {
		runOnUiThread(new UiThreadTask() {
			public void execute() {
				getActivity().setToolbarVisible(value);
			}
		});
	}

	public static void layerStateChange(final int value) {
		runOnUiThread(new UiThreadTask() {
			public void execute() {
				getActivity().setToolbarMode(value);
			}
		});
	}

	public static void refreshModifyOptionsI(final int value, final int which,
			final int viewType, final int layoutLen) {
		runOnUiThread(new UiThreadTask() {
			public void execute() {
				getActivity().updateModifyOptionsI(value, which, viewType,
						layoutLen);
			}
		});
	}

	/**
	 * Posted without waiting like the other refresh calls. The notify inside runs on the anonymous
	 * task's own monitor.
	 */
	public static void refreshModifyOptionsD(final int value, final int which,
			final double m_value, final int layoutLen) {
		runOnUiThread(new UiThreadTask() {
			public void execute() {
				getActivity().updateModifyOptionsD(value, which, m_value,
						layoutLen);
				synchronized (this) {
					notify();
				}
			}
		});
	}

	public static void refreshModifyOptionsF(final int value, final int which,
			final float m_value, final int viewType) {
		runOnUiThread(new UiThreadTask() {
			public void execute() {
				getActivity().updateModifyOptionsF(value, which, m_value,
						viewType);
			}
		});
	}

	/**
	 * Unlike the refresh calls above, showing and hiding the option, selection and recording bars
	 * block until the activity has finished.
	 */
	public static void showModifyOptionsBar(final int value) {
		runOnUiThreadWaitUntilDone(new UiThreadWaitTask(false) {
			@Override
			public void execute() {
				getActivity().showModifyOptions(value);
			}
		});
	}

	public static void hideModifyOptionsBar() {
		runOnUiThreadWaitUntilDone(new UiThreadWaitTask(false) {
			@Override
			public void execute() {
				getActivity().hideModifyOptions();
			}
		});
	}

	public static void showSelectionBar(final int value) {
		runOnUiThreadWaitUntilDone(new UiThreadWaitTask(false) {
			@Override
			public void execute() {
				getActivity().showSelection(value);
			}
		});
	}

	public static void hideSelectionBar() {
		runOnUiThreadWaitUntilDone(new UiThreadWaitTask(false) {
			@Override
			public void execute() {
				getActivity().hideSelection();
			}
		});
	}

	public static void showRecordAudioBar() {
		runOnUiThreadWaitUntilDone(new UiThreadWaitTask(false) {
			@Override
			public void execute() {
				getActivity().showRecordAudio();
			}
		});
	}

	public static void hideRecordAudioBar() {
		runOnUiThreadWaitUntilDone(new UiThreadWaitTask(false) {
			@Override
			public void execute() {
				getActivity().hideRecordAudio();
			}
		});
	}

    /**
     * Runs directly on the calling thread rather than being posted. It does nothing if no activity
     * is held.
     */
    public static void playAudio()
    {
        if (getActivity() == null) {
            return ;
        }
        getActivity().playRecordedAudio();
    }

    /**
     * Also runs directly on the caller's thread, with the same null check as playAudio.
     */
    public static void stopAudio()
    {
        if (getActivity() == null) {
            return ;
        }
        getActivity().stopAudioAndExit();
    }
	
	/**
	 * Blocks until the tools bar is shown; refreshMainToolsBar below only posts.
	 */
	public static void showToolsBar(final boolean showAddTool) {
		runOnUiThreadWaitUntilDone(new UiThreadWaitTask(false) {
			@Override
			public void execute() {
				getActivity().showToolsBar(showAddTool);
			}
		});
	}

	public static void refreshMainToolsBar(final boolean showFullTools) {
		runOnUiThread(new UiThreadTask() {
			public void execute() {
				getActivity().updateMainToolsBar(showFullTools);
			}
		});
	}

    public static void refreshCurrentPoint(final double x, final double y) {
        runOnUiThread(new UiThreadTask() {
            public void execute() {
                getActivity().updateCurrentPoint(x, y);
            }
        });
    }

    public static void hideCurrentPoint() {
        runOnUiThread(new UiThreadTask() {
            public void execute() {
                getActivity().hideCurrentPointView();
            }
        });
    }
	
	public static void updateLatestPoint(final double x, final double y) {
		runOnUiThread(new UiThreadTask() {
			public void execute() {
				getActivity().updateLatestPoint(x, y);
			}
		});
	}

	public static void hideEditImageView() {
		runOnUiThread(new UiThreadTask() {
			public void execute() {
				getActivity().clearInsertImage();
			}
		});
	}

	public static void showEditImageView(final String filePath) {
		runOnUiThread(new UiThreadTask() {
			public void execute() {
				getActivity().showInsertImage(filePath);
			}
		});
	}

	public static void currentLayerWillChange(final int layerIndex) {
		runOnUiThread(new UiThreadTask() {
			public void execute() {
				getActivity().onLayerWillChange(layerIndex);
			}
		});
	}

	public static void showBrushTouchView(final boolean isEraser) {
		runOnUiThread(new UiThreadTask() {
			public void execute() {
				getActivity().showBrushView(isEraser);
			}
		});
	}

	public static void hideBrushTouchView() {
		runOnUiThread(new UiThreadTask() {
			public void execute() {
				getActivity().hideBrushView();
			}
		});
	}

	public static native void brushVertexArray(float[] vertex);

	public static void showAttributeEditor(final boolean bFormAddButton) {
		runOnUiThread(new UiThreadTask() {
			public void execute() {
				getActivity().showAttributeEditor(bFormAddButton);
			}
		});
	}

	public static void showAddButton() {
		runOnUiThread(new UiThreadTask() {
			public void execute() {
				getActivity().showAddButton();
			}
		});
	}

	public static void setGestureType(final int gtype) {
		runOnUiThread(new UiThreadTask() {
			public void execute() {
				getActivity().setGestureType(gtype);
			}
		});
	}

	public static void getColor(final int value) {
		runOnUiThread(new UiThreadTask() {
			public void execute() {
				getActivity().openColorPicker(value);
			}
		});
	}

	public static void getSmartVoiceInputType() {
		runOnUiThread(new UiThreadTask() {
			public void execute() {
				getActivity().openAttachTypeMenu();
			}
		});
	}

	/**
	 * The array must have been created as a String[]; otherwise the cast throws ClassCastException
	 * on the activity's thread, and that exception is not caught.
	 */
	public static void shareCurrentDwg(final Object[] filePathArr) {
		runOnUiThread(new UiThreadTask() {
			public void execute() {
				getActivity().shareFiles((String[]) filePathArr);
			}
		});
	}

	public static void exportSuccessed(final int value, final boolean result) {
		runOnUiThread(new UiThreadTask() {
			public void execute() {
				getActivity().onExportSucceeded(value, result);
			}
		});
	}

	public static void exportFailed(final int value, final boolean result) {
		runOnUiThread(new UiThreadTask() {
			public void execute() {
				getActivity()
						.onExportFinished(value, result, R.string.ExportFileFailed);
			}
		});
	}

    /**
     * Forwards both arguments together with a fixed third argument of 2.
     */
    public static void exportTo(final boolean bExportScreen, final int nFileType) {
        runOnUiThread(new UiThreadTask() {
            public void execute() {
                getActivity().startExport(bExportScreen, nFileType, 2);
            }
        });
    }

	public static void refreshUndoRedo() {
		runOnUiThread(new UiThreadTask() {
			public void execute() {
				getActivity().updateUndoRedo();
			}
		});
	}

	public static void setupUnitView() {
		runOnUiThread(new UiThreadTask() {
			public void execute() {
				getActivity().setupUnitBar();
			}
		});
	}

	public static void refreshUnitView(final double value, final int type) {
		runOnUiThread(new UiThreadTask() {
			public void execute() {
				getActivity().updateUnitView(value, type);
			}
		});
	}

	/**
	 * Hiding the unit bar waits for the activity, while setting it up and refreshing it do not.
	 */
	public static void hideUnitView() {
		runOnUiThreadWaitUntilDone(new UiThreadWaitTask(false) {
			@Override
			public void execute() {
				getActivity().hideUnitBar();
			}
		});
	}

    public static void hideLayerBar() {
        runOnUiThread(new UiThreadTask() {
            public void execute() {
                getActivity().hideLayerBar();
            }
        });
    }

    public static void currentLayerChanged(final int layerIndex) {
        runOnUiThread(new UiThreadTask() {
            public void execute() {
                getActivity().onLayerChanged(layerIndex);
            }
        });
    }

	/**
	 * The coordinates are narrowed to float before they reach the activity.
	 */
	public static void updateLastPoint(final double x, final double y) {
		runOnUiThread(new UiThreadTask() {
			public void execute() {
				getActivity().updateLastPoint((float) x, (float) y);
			}
		});
	}

	public static void hideLastPoint() {
		runOnUiThread(new UiThreadTask() {
			public void execute() {
				getActivity().hideLastPoint();
			}
		});
	}
	
	public static void showFps() {
		runOnUiThread(new UiThreadTask() {
			public void execute() {
				getActivity().updateFpsView();
			}
		});
	}

	public static void refreshFps(final long resetFps, final float nowFps) {
		runOnUiThread(new UiThreadTask() {
			public void execute() {
				getActivity().updateFps(resetFps, nowFps);
			}
		});
	}

	/**
	 * Has an effect only for the CP build with the bridge in test mode. With testRegenTime() of 5,
	 * counts 0 to 3 update the FPS view and progress, and count 4 calls the native exit.
	 */
	public static void regenFinish(final int regenCount) {
		if(!isCPVersion()){
			return;
		}
		// The bridge returned by the application context must be non-null for the checks below.
		ElreVan_Api_DwgViewerBridge bridge = ElreVan_Api_ApplicationContext.getInstance()
				.getDwgViewerBridge();
		if(bridge.isOpenForTest()){
			if(regenCount == bridge.testRegenTime() - 1){
				exit();
			}
			else{
				runOnUiThread(new UiThreadTask() {
					public void execute() {
						getActivity().updateFpsView();
						getActivity().showRegenProgress(regenCount);
					}
				});		
			}
		}
	}

	/**
	 * Must run before snapshot, getString, the memory query or the background-colour preferences
	 * can work.
	 */
	public static void setContext(Context context) {
		sContext = context;
	}
	
	public static String getCacheDirectory() {
		return ElreVan_Api_FileManager.getBaseDirectory();
	}

	public static String getTempFilePath() {
		return ElreVan_Api_FileManager.getTempFilePath();
	}
	
	public static String getTempAudioFilePath() {
		return ElreVan_Api_FileManager.getTempAudioFilePath();
	}

	public static String getOpenGLExtensionsString() {
		return DwgRenderer.queryGlExtensions();
	}

	/**
	 * Returns the stored index, or 2 for model space and 1 for layouts when nothing is stored. It
	 * returns 0 when no Context has been set.
	 */
	public static int getDefaultBackGroundColorIndex(boolean isModel) {
		if (sContext == null) {
			return 0;
		}
		SharedPreferences sharePref = PreferenceManager
				.getDefaultSharedPreferences(sContext);
		return isModel ? sharePref.getInt(sModelDefaultColor, 2) : sharePref
				.getInt(sLayoutefaultColor, 1);
	}

	public static void setDefaultBackGroundColorIndex(boolean isModel, int value) {
		if (sContext == null) {
			return;
		}
		SharedPreferences sharePref = PreferenceManager
				.getDefaultSharedPreferences(sContext);
		SharedPreferences.Editor edit = sharePref.edit();
		if (isModel) {
			edit.putInt(sModelDefaultColor, value);
		} else {
			edit.putInt(sLayoutefaultColor, value);
		}
		// commit writes synchronously, so the value is stored before updateBackgroundColor is
		// posted.
		edit.commit();
		runOnUiThread(new UiThreadTask() {
			@Override
			public void execute() {
				getActivity().updateBackgroundColor();
			}
		});
	}

	public static native boolean isLightBackground(long color);

	private static void startRecordTime() {
		sRecordDate = new Date();
	}

	/**
	 * Returns the milliseconds since startRecordTime and clears the start time. A second call, or
	 * a call with no start, returns 0; for example, ending 1500 ms after the start returns 1500.0.
	 */
	private static double endRecordTime() {
		if (sRecordDate != null) {
			Long length = (new Date()).getTime() - sRecordDate.getTime();
			sRecordDate = null;
			return length;
		}
		return 0;
	}

	/**
	 * Each meter method returns at once while ZcPaletteManager reports busy. The start and end
	 * calls wait for the activity; the progress call does not.
	 */
	public static void startSetupMeter() {
		if (ZcPaletteManager.getInstance().isBusy()) {
			return;
		}
		runOnUiThreadWaitUntilDone(new UiThreadWaitTask(false) {
			public void execute() {
				getActivity().startSetupMeter();
			}
		});
	};

	/**
	 * progress is truncated to an int, so 42.9 is shown as 42.
	 */
	public static void FileHandelermeterProgress(final double progress) {
		if (ZcPaletteManager.getInstance().isBusy()) {
			return;
		}
		runOnUiThread(new UiThreadTask() {
			public void execute() {
				getActivity().updateMeterProgress((int) progress);
			}
		});
	}

	public static void endSetupMeter() {
		if (ZcPaletteManager.getInstance().isBusy()) {
			return;
		}
		runOnUiThreadWaitUntilDone(new UiThreadWaitTask(false) {
			public void execute() {
				getActivity().finishSetupMeter();
			}
		});
	}

	public static void startFileHandelerMeter() {
		if (ZcPaletteManager.getInstance().isBusy()) {
			return;
		}
		runOnUiThreadWaitUntilDone(new UiThreadWaitTask(false) {
			public void execute() {
				getActivity().startFileHandlerMeter();
			}
		});
	}

	public static void endFileHandelerMeter() {
		if (ZcPaletteManager.getInstance().isBusy()) {
			return;
		}
		runOnUiThreadWaitUntilDone(new UiThreadWaitTask(false) {
			public void execute() {
				getActivity().stopMeter();
			}
		});
	}

	/**
	 * Starting and ending cloud mode are posted without waiting.
	 */
	public static void beginCloud() {
		runOnUiThread(new UiThreadTask() {
			public void execute() {
				getActivity().showCloudTouchView();
			}
		});
	}

	public static void endCloud() {
		runOnUiThread(new UiThreadTask() {
			public void execute() {
				getActivity().endCloudMode();
			}
		});
	}

	public static void ceColorChanged() {
		runOnUiThread(new UiThreadTask() {
			public void execute() {
				getActivity().onCeColorChanged();
			}
		});
	}

	public static void annotationImageModified(final int count) {
		runOnUiThread(new UiThreadTask() {
			public void execute() {
				getActivity().onAnnotationImageModified(count);
			}
		});
	}

	public static void fileModified() {
		runOnUiThread(new UiThreadTask() {
			public void execute() {
				getActivity().onFileModified();
			}
		});
	}

	public static void layoutChange() {
		runOnUiThread(new UiThreadTask() {
			public void execute() {
				getActivity().onLayoutChange();
			}
		});
	}

	public static void autoSaveResult(final boolean value) {
		runOnUiThread(new UiThreadTask() {
			public void execute() {
				getActivity().onAutoSaveResult(value);
			}
		});
	}

	public static void commandWillStart(final int value) {
		runOnUiThread(new UiThreadTask() {
			public void execute() {
				getActivity().onCommandStart(value);
			}
		});
	}

    public static void layoutDidChange() {
        runOnUiThread(new UiThreadTask() {
            public void execute() {
                getActivity().onLayoutDidChange();
            }
        });
    }

	/**
	 * Failure and end notices for a command block until the activity has handled them;
	 * commandWillStart does not.
	 */
	public static void commandDidFailed(final int value) {
		runOnUiThreadWaitUntilDone(new UiThreadWaitTask(false) {
			public void execute() {
				getActivity().onCommandFailed(value);
			}
		});
	}

	public static void commandDidEnd(final int value) {
		runOnUiThreadWaitUntilDone(new UiThreadWaitTask(false) {
			public void execute() {
				getActivity().onCommandEnd(value);
			}
		});
	}

	public static native void exitLongPress();

	public static void getImageAnnotationString(final String oldString,
			final String filePath) {
		runOnUiThread(new UiThreadTask() {
			public void execute() {
				getActivity().openAnnotationEditor(filePath, oldString);
			}
		});
	}

	public static void getTextString(final String defValue, final boolean isMtext) {
		runOnUiThread(new UiThreadTask() {
			public void execute() {
				getActivity().openTextEditor(defValue, isMtext);
			}
		});
	}

	/**
	 * Intentionally empty; the load start needs no UI work here.
	 */
	public static void willLoadFile() {
	}

	public static void didLoadFile() {
		runOnUiThread(new UiThreadTask() {
			public void execute() {
				getActivity().onFileLoaded();
			}
		});
	}

	/**
	 * Returns the activity's answer from onFileLoadedWithStream. If the task is released without
	 * running, the flag stays false and the method returns true.
	 */
	public static boolean didLoadFileWithStream(final String filePath) {
		mLoadAutosaveFile = false;
		runOnUiThreadWaitUntilDone(new UiThreadWaitTask(false) {
			public void execute() {
				mLoadAutosaveFile = !getActivity().onFileLoadedWithStream(filePath);
			}
		});
		return !mLoadAutosaveFile;
	}

	public static void failWithLoadFile() {
		runOnUiThread(new UiThreadTask() {
			public void execute() {
				getActivity().onLoadFailed();
			}
		});
	}

	/**
	 * Drops the three shared buffers before waiting, so the next getSrc/Dst/MaskByteBuffer call
	 * allocates new direct buffers.
	 */
	public static void didFinishViewFile() {
		s_globalDstByteBuffer = null;
		s_globalSrcByteBuffer = null;
		s_globalMaskByteBuffer = null;
		runOnUiThreadWaitUntilDone(new UiThreadWaitTask(false) {
			public void execute() {
				getActivity().onFinishViewFile();
			}
		});
	}
	
	/**
	 * Blocks until the activity's pre-save handling has run.
	 */
	public static void willStartSave() {
		runOnUiThreadWaitUntilDone(new UiThreadWaitTask(false) {
			public void execute() {
				getActivity().onWillSave();
			}
		});
	}
	
	/**
	 * Blocks until the activity has processed the output path and content.
	 */
	public static void didFinishSave(final String outPath, final String content) {
		runOnUiThreadWaitUntilDone(new UiThreadWaitTask(false) {
			public void execute() {
				getActivity().onDidFinishSave(outPath, content);
			}
		});
	}

	public static void failWithSaveFile() {
		runOnUiThread(new UiThreadTask() {
			public void execute() {
				getActivity().onSaveFailed();
			}
		});
	}

	/**
	 * Like shareCurrentDwg, the array must really be a String[].
	 */
	public static void saveAndUploadFile(final Object[] pathList) {
		// The activity notifies this task itself once the upload is handled
		runOnUiThreadWaitUntilDone(new UiThreadWaitTask(true) {
			@Override
			public void execute() {
				// The activity receives the task itself and must call notify on it while holding
				// its monitor; until then the calling thread stays blocked.
				getActivity().uploadFileToServer(this, (String[]) pathList);
			}
		});
	}

	public static native String makeRelativePath(String sInFileAbsPath, String sXRefResPath, String str);

	public native static void setPlotStyleFolderPath(String mlocaAppFolder);

	/**
	 * Numeric unit codes. The defined values run from 0 to 20, and 100 stands for any unsupported
	 * code.
	 */
	public static enum ZWUnitsValue {
		ZWUnitsUndefined(0), ZWUnitsInches(1), ZWUnitsFeet(2), ZWUnitsMiles(3), ZWUnitsMillimeters(
				4), ZWUnitsCentimeters(5), ZWUnitsMeters(6), ZWUnitsKilometers(
				7), ZWUnitsMicroinches(8), ZWUnitsMils(9), ZWUnitsYards(10), ZWUnitsAngstroms(
				11), ZWUnitsNanometers(12), ZWUnitsMicrons(13), ZWUnitsDecimeters(
				14), ZWUnitsDekameters(15), ZWUnitsHectometers(16), ZWUnitsGigameters(
				17), ZWUnitsAstronomical(18), ZWUnitsLightYears(19), ZWUnitsParsecs(
				20),

		ZWUnitsUnsupport(100);

		public int getValue() {
			return value;
		}

		/**
		 * Linear search over all constants. For example, fromValue(6) returns ZWUnitsMeters, and
		 * an unlisted code such as 21 returns ZWUnitsUnsupport rather than null.
		 */
		public static ZWUnitsValue fromValue(int nValue) {
			for (ZWUnitsValue type : values()) {
				if (type.getValue() == nValue) {
					return type;
				}
			}

			return ZWUnitsUnsupport;
		}

		private ZWUnitsValue(int value) {
			this.value = value;
		}

		public int value;
	}

}
