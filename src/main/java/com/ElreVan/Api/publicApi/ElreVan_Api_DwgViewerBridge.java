/*
 * Abstract hook class that lets a host app customize the DWG viewer. Subclasses must supply upload
 * and save-path selection, and may override the many query methods whose defaults fix menu
 * visibility, save rules and file info. Protected final helpers cast the Activity they get, or the
 * one from ZWDwgViewerActivity.activityHolder, to ZWDwgViewerActivity and drive the viewer
 * directly. dwgFileWillOpen records the file's metadata type, which fileCanModify and so
 * canSaveFile read later. The test fields set how many regen passes logOpenEvent runs after a
 * successful open.
 */
package com.ElreVan.Api.publicApi;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;

import com.ElreVan.Api.Activity.ActivityDispatch;
import com.ElreVan.Api.Activity.ZWDwgViewerActivity;
import com.BraroTra.ZWCAD.Fragment.Dialog.ZWFileExitFragment;
import com.ElreVan.Api.Jni.ZWDwgJni;
import com.ElreVan.Api.R;
import com.BraroTra.ZWCAD.Utilities.ZWString;

import app.error.ResourceStrings;
import app.error.TaskQueueProvider;

import java.io.File;

public abstract class ElreVan_Api_DwgViewerBridge {

	/**
	 * Holds 0 until dwgFileWillOpen is called, and 0 counts as modifiable in fileCanModify.
	 */
	public int mMetaDataType = 0;

    private boolean openForTest = false;

    /**
     * Number of regen passes after a successful open; 0, the default, runs none.
     */
    private int testRegenCount = 0;

    public static boolean sConfirmUpdateNotLatest = false;

    /**
     * Every helper built on this casts the result to ZWDwgViewerActivity, so the holder must hold
     * that type.
     */
    protected final Activity getActivity() {
        return ZWDwgViewerActivity.activityHolder.getActivity();
    }

	public abstract void uploadFile(final Context context, final String localFilePath,
									final int fileType, final String markId, final String[] encryptKey,
									final ElreVan_Api_UploadFileResultCallback uploadFileResult);
    
    public abstract void uploadImage(final String insertImagePath, final String markId,
                            		 final ElreVan_Api_UploadImageResultCallback uploadImageResult);
    
	public abstract void selectSavePath(Activity sender, String lastSelectPath,
                                        int format, boolean exportImageWithFullDrawing, int bkColor,
                                        int requestCode);
    
    /**
     * The default accepts the path at once, calling the callback with the path and image type and
     * ignoring backgroundAlphaBlack. The callback must be non-null.
     */
    public void confirmSavePath(String exportFilePath, int imageType,
                                final boolean backgroundAlphaBlack,
                                final ElreVan_Api_ConfirmSavePathCallback confirmSavePathCallback)
    {
        confirmSavePathCallback.onConfirm(exportFilePath, imageType);
    }
    
    // String savePath, String errorDescription
    public void didFinishSave(String path, String errorMsg) { }
    
	public boolean isUploading() {
        return false;
    }

	public boolean isDownloading() {
        return false;
    }

    public void didLoadFile(Activity a) { }

	/**
	 * Returns the DWG icon whatever extName is; subclasses override it for per-type icons.
	 */
	public int getThumbImageResId(String extName) {
        return R.drawable.icon_filetype_dwg;
	}
	
    public boolean showExportBtnInMoreMenu() { return true; }
    
    public boolean showSearchBtnInMoreMenu() { return false; }
    
    public boolean fileNeedUpload(String path, int type, int metaDataType) {
        return true;
    }
    
    /**
     * Tied to the metadata type, so with the defaults a file opened with type 5 can be saved while
     * one opened with type 3 cannot.
     */
    public boolean canSaveFile(String path) {
        return fileCanModify();
    }
    
    public boolean canSaveAsFile(String path) {
        return true;
    }
    
    public boolean shouldSaveWithImage() { return false; }
    
    public boolean supportBlockPalette() { return false; }

    public boolean canShowFileInfo(String path) { return true; }
    
    public boolean canExportFile(String path) { return true; }
    
    public boolean canShareFile(String path) { return false; }

    public boolean canInsertLocalImage() { return false; }
    
    public String insertLocalImageText() { return null; }

    /**
     * File.length() gives 0 for a missing path, so a missing file shows the size string for 0
     * rather than failing.
     */
    public String getFileSizeString(String path) {
        File f = new File(path);
        return ZWString.ZWStringWithFileSize(f.length());
    }

    /**
     * File.lastModified() gives 0 for a missing path, which is passed on as the timestamp.
     */
    public String getFileModifiedDateString(String path) {
        File f = new File(path);
        return ZWString.ZWStringWithDate(f.lastModified());
    }

    /**
     * The Runnable is posted only when the Activity implements TaskQueueProvider and r is
     * non-null; otherwise it is dropped without error.
     */
    protected final void runOnUiThread(Activity activity, Runnable r) {
        if ((activity instanceof TaskQueueProvider) && (r != null)) {
            ((TaskQueueProvider)activity).getTaskQueue().post(r);
        }
    }

    protected final void setTitle(Activity activity, String title) {
        ((ZWDwgViewerActivity)activity).setTitle(title);
    }

    /**
     * The progress bar gets the truncated value and the text gets the rounded one. For example,
     * 42.6 sets the bar to 42 while the message reads "<uploading text> 43%".
     */
    protected final void refreshProgress(float percent, boolean uploading) {
        ZWDwgViewerActivity dwgViewer = (ZWDwgViewerActivity)getActivity();
        dwgViewer.updateProgress((int)percent);
        String processText = String.format("%s %.0f%%", uploading ?
                        ResourceStrings.getUploadingText() :
                        ResourceStrings.getDownloadingText(),
                percent);
        ActivityDispatch.dispatchMessage(dwgViewer, processText);
    }

    /**
     * Runs only on success, calling regen with indices 0 to testRegenCount − 1. For example, a
     * count of 3 calls regen(0), regen(1) and regen(2); loadTime is not used by this default.
     */
    public void logOpenEvent(boolean success, long loadTime) {
        if (success) {
            // regenerate the drawing as many times as the test setting asks for
            for (int i = 0; i < testRegenCount; i++) {
                ZWDwgJni.regen(i);
            }
        }
    }

    protected void loadDwgFile(Activity activity) {
        ((ZWDwgViewerActivity)activity).loadDwgFile();
    }

    /**
     * With reloadFile false the default does nothing.
     */
    public void refreshFile(Activity activity, boolean reloadFile) {
        if (reloadFile) {
            loadDwgFile(activity);
        }
    }

    protected void showLoadFileFailedAlert() {
        ((ZWDwgViewerActivity)getActivity()).showLoadFileFailedAlert();
    }

    public void exportResult(Activity activity, boolean near, String fileName, boolean fromPrinting, int resultCode, int progressType) {
    }

    public void printFileResult(Activity activity, String fileName) {
    }

    public void onActivityConfigurationChanged(Activity activity) {
    }

    /**
     * Without pending changes it exits straight away through optToExitFile. Otherwise it shows the
     * exit dialog as non-cancelable, so back or an outside touch cannot dismiss it and a choice
     * must be made inside it.
     */
    public void exitHandler(Activity activity, boolean needSave, boolean viewNewFile) {
    	if (!needSave) {
            optToExitFile(activity);
            return;
    	}

        DialogFragment fragment = ZWFileExitFragment.newInstance(viewNewFile);
        fragment.setCancelable(false);
        fragment.show(activity.getFragmentManager(), null);
    }
    
    /**
     * Subclasses that override this must keep storing metaDataType, or fileCanModify and
     * canSaveFile will see a stale type.
     */
    public void dwgFileWillOpen(Activity activity, String filePath, int metaDataType) {
        this.mMetaDataType = metaDataType;
    }

    public void dwgFileDidClose(Activity activity) {
        // do nothing;
    }

    protected void optToExitFile(Activity activity) {
        ((ZWDwgViewerActivity)activity).exitAndSave();
    }
    
    protected void optToSaveAndExit(Activity activity) {
        ((ZWDwgViewerActivity)activity).saveAndExit();
    }

    protected void optToSaveasAndExit(Activity activity) {
        ((ZWDwgViewerActivity)activity).saveAsAndExit();
    }

	protected final void selectFileResult(Object activity, String filePath, int imageSize, boolean exportImageWithFullDrawing, int bkColor, int requestCode) {
		((ZWDwgViewerActivity)activity).sendActivityResult(filePath, imageSize, exportImageWithFullDrawing, bkColor, requestCode);
	}

	/**
	 * Only metadata types 0 and 5 count as modifiable; every other value blocks saving through
	 * canSaveFile.
	 */
	public boolean fileCanModify() {
	    return mMetaDataType == 0 || mMetaDataType == 5;
    }

    public boolean isOpenForTest() {
        return openForTest;
    }

    public void setOpenForTest(boolean openForTest) {
        this.openForTest = openForTest;
    }

    public void sendFileChangeBrocast(Activity activity, String filePath) {
    }

    /**
     * Reports RESULT_OK to the caller when the home key ended viewing and RESULT_CANCELED
     * otherwise, then closes the Activity.
     */
    public void finishViewDwgFile(Activity activity, boolean isHomeKeyPressed) {
        activity.setResult(isHomeKeyPressed ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        activity.finish();
    }
    public int testRegenTime() {
        return testRegenCount;
    }

    public void setTestRegenTime(int time) {
        testRegenCount = time;
    }

    /**
     * The default reports that nothing was chosen. An Activity gets a null path, size 0, no full
     * drawing and colour −1; a Fragment receives RESULT_CANCELED with null data directly in
     * onActivityResult.
     */
    public void selectFile(Object object, ElreVan_Api_FileTypeManager.FileType type, int requestCode) {
	    if (object instanceof Activity) {
            this.selectFileResult(object, null, 0, false, -1, requestCode);
        } else {
		    ((Fragment)object).onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
        }
    }

    public boolean isLatestFile() {
        return true;
    }

    public boolean checkShowDrainage() {
        return false;
    }

    public void copyDrainageUrl() { }

    /**
     * These defaults describe image saving as partial drawing, width 0 and colour 0.
     */
    public boolean saveImageWithFullDrawing() {
        return false;
    }

    public int saveImageWidth()
    {
        return 0;
    }

    public int saveImageBgColor()
    {
        return 0;
    }

    /**
     * Takes the file's last path component, removes its extension and appends ".jpg", then joins
     * it with the parent path, so the image lands beside the source file.
     */
    public String saveImageFilePath(final String externalFileName)
    {
        final String lastPathComponent = ZWString.lastPathComponent(externalFileName);
        String savePathWithoutExt = ZWString.deletePathExtension(lastPathComponent);
        final String parentPath = ZWString.deleteLastPathComponent(externalFileName);

        return ZWString.stringByAppendPathComponent(parentPath, savePathWithoutExt + ".jpg");
    }
}
