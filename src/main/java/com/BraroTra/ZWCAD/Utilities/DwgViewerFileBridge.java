/*
 * Connects the drawing viewer to the app's file clients and metadata: it tracks the client and
 * metadata of the open drawing, answers the viewer's permission and status queries from them, and
 * runs save-as, upload, image-insert, export, share and print flows. dwgFileWillOpen must run
 * before the query methods, because most of them dereference viewerClient and viewerMetaData
 * without null checks, and dwgFileDidClose clears both. Upload state lives in fields set by
 * uploadFile and cleared by resetUploadState. As an Observer on a metadata parent, update() turns
 * sync-progress and entry-change notifications into progress refreshes or a reload on the main
 * thread. SavePathCallbackImpl and SavePathDialogTask share the save-path fields for the overwrite
 * confirmation.
 */
package com.BraroTra.ZWCAD.Utilities;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.text.TextUtils;

import com.ElreVan.Api.Activity.ZWDwgViewerActivity;
import com.ElreVan.Api.Fragment.Dialog.ZWConfirmDoSomethingFragment;
import com.ElreVan.Api.Jni.ZWDwgJni;
import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.publicApi.ElreVan_Api_ApplicationContext;
import com.ElreVan.Api.publicApi.ElreVan_Api_ConfirmSavePathCallback;
import com.ElreVan.Api.publicApi.ElreVan_Api_DwgViewerBridge;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileTypeManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_UploadFileResultCallback;
import com.ElreVan.Api.publicApi.ElreVan_Api_UploadImageResultCallback;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;
import com.BraroTra.ZWCAD.Activity.ZWSaveAsLocationActivity;
import com.BraroTra.ZWCAD.Activity.ZWSelectFileActivity;
import com.BraroTra.ZWCAD.Client.ZWClient;
import com.BraroTra.ZWCAD.Fragment.Dialog.ZWUploadFailFragment;
import com.BraroTra.ZWCAD.Fragment.ZWSaveAsLocationFragment;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.BraroTra.ZWCAD.R;

import app.error.ErrorInfo;
import app.error.ToastHelper;
import app.fileops.DownloadTask;
import app.fileops.FileOperation;
import app.fileops.LocalCopyOperation;
import app.file.AnalyticsBase;
import app.file.FileUtils2;
import app.recent.MetaEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class DwgViewerFileBridge extends ElreVan_Api_DwgViewerBridge implements Observer {

    /**
     * Set by SavePathDialogTask just before the overwrite dialog is shown, then consumed and
     * nulled by resolveSavePath; resolveSavePath dereferences it, so it must not run before the
     * dialog path has set it.
     */
    ElreVan_Api_ConfirmSavePathCallback savePathCallback;//Save As覆盖原文件时需要取消覆盖原文件对话框
    /**
     * Shared by two flows: the overwrite confirmation (SavePathDialogTask writes it,
     * resolveSavePath clears it) and an upload (uploadFile writes it, resetUploadState clears it),
     * so running both at once lets one overwrite the other's path.
     */
    String savePath = null;
    /**
     * Save type paired with savePath, passed back through onConfirm after the overwrite dialog is
     * confirmed.
     */
    int savePathType = 0;
    /**
     * Client and metadata of the drawing in the viewer; replaced in dwgFileWillOpen and nulled in
     * dwgFileDidClose.
     */
    private ZWClient viewerClient;
    private ZWMetaData viewerMetaData;
    /**
     * True from startUpload until resetUploadState; while set, update() ignores entry changes for
     * the viewed drawing so it is not reloaded mid-upload.
     */
    private boolean uploadRunning = false;
    /**
     * Upload target client, metadata, local source file and result callback; all are filled by
     * uploadFile before startUpload and nulled together by resetUploadState.
     */
    private ZWClient uploadClient;
    private ZWMetaData uploadMetaData;
    private String uploadSourcePath;
    private ElreVan_Api_UploadFileResultCallback uploadCallback;
    /**
     * One-shot flag: when set, the next load from client type 103 skips the recent-file record and
     * the flag is cleared again.
     */
    private boolean recordSuppressed = false;

    @Override
    public String getFileModifiedDateString(String filePath) {
        return viewerMetaData.getDisplayDate();
    }

    @Override
    public String getFileSizeString(String filePath) {
        return viewerMetaData.getSizeText();
    }

    @Override
    public boolean fileCanModify() {
        // Editable when the client allows modification, or when the drawing has sort mode 5 and
        // there is no network.
        return viewerClient.shouldModifyFile() || (viewerMetaData.getSortMode() == 5 && !ElreVan_Api_Utility.checkNetWorkAvailable());
    }

    @Override
    public boolean canShowFileInfo(String filePath){
        // Sort mode 4 is the only one that hides file info.
        return viewerMetaData.getSortMode() != 4;
    }

    @Override
    public boolean canExportFile(String filePath) {
        return true;
    }

    @Override
    public boolean canSaveAsFile(String filePath) {
        return true;
    }

    @Override
    public boolean canShareFile(String filePath) {
        return fileCanModify();
    }

    @Override
    public boolean canInsertLocalImage() {
        return true;
    }

    @Override
    public int getThumbImageResId(String filePath) {
        return 0;
    }

    @Override
    public boolean canSaveFile(String filePath) {
        // Saving additionally requires that the native side does not report the loaded file as
        // DWF.
        return fileCanModify() && !ZWDwgJni.isDwfFile();
    }

    @Override
    public boolean fileNeedUpload(String filePath, int sourceClientType, int destClientType) {
        // Resolves the source client and compares it with the viewer's client by identity, not by
        // type.
        ZWClient temp = FileUtils2.clientForType(filePath, sourceClientType);
        // An upload is needed whenever the two client objects differ, except when the viewer's
        // client type is 104 and the source's is 101.
        return viewerClient != temp && !(viewerClient.getClientType() == 104 && temp.getClientType() == 101);
    }

    @Override
    protected void loadDwgFile(Activity activity) {
        super.loadDwgFile(activity);
    }

    @Override
    public boolean supportBlockPalette() {
        return true;
    }

    @Override
    public void dwgFileDidClose(Activity activity) {
        // Stops update() callbacks for the closed drawing before the fields are nulled; otherwise
        // a later notification would read null metadata.
        if (viewerMetaData != null && viewerMetaData.getParent() != null) {
            viewerMetaData.getParent().deleteObserver(this);
        }
        viewerClient = null;
        viewerMetaData = null;
    }

    @Override
    public void finishViewDwgFile(Activity activity, boolean backInLandscape) {
        activity.finish();
    }

    @Override
    public boolean isLatestFile() {
        // Only sort mode 5 can be out of date; any other mode counts as latest, as does mode 5
        // unless its sync state is SynNotLatest.
        return viewerMetaData.getSortMode() != 5 || viewerMetaData.getSyncState() != ZWMetaData.ZWSyncType.SynNotLatest;
    }

    @Override
    public void copyDrainageUrl() {
        ZWDrainageManager.copyUrlToClipboard(ZWDrainageManager.DrainageType.DrainageTypeShare);
    }

    @Override
    public boolean checkShowDrainage() {
        return ZWDrainageManager.getInstance().isDrainageAllowed();
    }

    @Override
    public void onActivityConfigurationChanged(Activity activity) {
        ZWDrainageManager.getInstance().refreshDrainage(activity);
    }

    @Override
    public boolean isDownloading() {
        // Null-checked because it may be asked after dwgFileDidClose has nulled the metadata.
        return viewerMetaData != null && viewerMetaData.getSyncState() == ZWMetaData.ZWSyncType.SynDownloading;
    }

    @Override
    public boolean isUploading() {
        return uploadMetaData != null && uploadMetaData.getSyncState() == ZWMetaData.ZWSyncType.SynUploading;
    }

    @Override
    public void dwgFileWillOpen(Activity activity, String filePath, int fileType) {
        super.dwgFileWillOpen(activity, filePath, fileType);
        // Before switching to the new file, the previous drawing's local copy is deleted when the
        // client's burn strategy asks for it and its sync state is rechecked, and the observer on
        // its parent is removed.
        if (viewerClient != null && viewerMetaData != null) {
            if (viewerClient.getMetaBurnStrategy(viewerMetaData, activity)) {
                viewerClient.deleteLocalFile(viewerMetaData);
                viewerClient.checkFileSyncState(viewerMetaData);
            }
            if (viewerMetaData != null && viewerMetaData.getParent() != null) {
                viewerMetaData.getParent().deleteObserver(this);
            }
        }
        // Both fields are always replaced here, even when no file was open before.
        viewerClient = FileUtils2.clientForType(filePath, fileType);
        viewerMetaData = FileUtils2.getOrCreateMeta(viewerClient, fileType, filePath, false);
    }

    @Override
    public void didLoadFile(Activity activity) {
        if (viewerClient != null && viewerMetaData != null) {
            // Path and file name used for the recent-files entry; the path is the client's local
            // root plus the metadata name.
            String savePath = viewerClient.rootLocalPath() + viewerMetaData.getName();
            String clientDescription = viewerClient.getDescription();
            String fileName = ZWString.lastPathComponent(savePath);

            // Each client type records under its own category label; type 105 records nothing and
            // unknown types use the client description.
            if(viewerClient.getClientType() == 102){
                ElreVan_Api_ApplicationContext.getInstance().recordLatestFile(
                        activity.getApplicationContext(), "content" ,savePath, fileName);
            }else if(viewerClient.getClientType() == 103){
                // A suppressed record is skipped exactly once, resetting the flag so the following
                // load records again.
                if(!recordSuppressed ){
                    ElreVan_Api_ApplicationContext.getInstance().recordLatestFile(
                            activity.getApplicationContext(), "file" ,savePath, fileName);
                }else{
                    recordSuppressed = false;
                }
            }else if(viewerClient.getClientType() == 104){
                ElreVan_Api_ApplicationContext.getInstance().recordLatestFile(
                        activity.getApplicationContext(), "sdcard" ,savePath, fileName);
            }else if(viewerClient.getClientType() == 105) {
                // no recent-file record for this client type
            }else{
                ElreVan_Api_ApplicationContext.getInstance().recordLatestFile(
                        activity.getApplicationContext(), clientDescription ,savePath, fileName);
            }
            // Client types 101 and above refresh the local widget, lower types the cloud widget.
            ZWWidgetManager.sendWidgetUpdateBroadcast(activity, viewerClient.getClientType() >= 101 ? ZWWidgetManager.Type.LOCAL : ZWWidgetManager.Type.CLOUD);
        }
        super.didLoadFile(activity);
    }

    @Override
    public void logOpenEvent(boolean openSuccess, long durationInLong) {
        // Stays null if building the JSON throws, so the event is still logged but with null
        // parameters.
        JSONObject logJson = null;
        try {
            JSONObject eventJson = new JSONObject();
            eventJson.put("Drawing Size", String.valueOf(viewerMetaData.getContentLength()));
            eventJson.put("Format", viewerMetaData.getContentType());
            eventJson.put("Open Success", openSuccess);
            if(openSuccess){
                // Duration is only sent for a successful open.
                eventJson.put("Duration", durationInLong);
            }
            String position = null;
            // Position comes first from sort mode 0 (local, or sample when the name begins with
            // the sample folder), then client type; types 102 and 103 leave it null so no Position
            // key is sent.
            if (viewerMetaData.getSortMode() == 0) {
                position = "Local Drawings";
                if(viewerMetaData.getName().startsWith("/Sample Drawings")){
                    position = "Sample Drawings";
                }
            } else if (viewerClient.getClientType() == 104) {
                position = "All Drawings";
            } else if (viewerClient.getClientType() == 103
                    || viewerClient.getClientType() == 102) {
                //do not post the prop
            } else {
                position = "Cloud Drawings";
            }
            if (position != null) {
                eventJson.put("Position", position);
            }
            logJson = eventJson;
        } catch (JSONException ignored) {
        }
        AnalyticsBase.logEventWithParams("App-Open Drawings", logJson);
    }

    @Override
    public void selectFile(Object sender, ElreVan_Api_FileTypeManager.FileType fileType, int selectCode) {
        Intent intent;
        // sender must be an Activity or a Fragment; anything else fails the Fragment cast.
        if (sender instanceof Activity) {
            intent = new Intent((Activity) sender, ZWSelectFileActivity.class);
        } else {
            intent = new Intent(((Fragment) sender).getActivity(), ZWSelectFileActivity.class);
        }
        intent.putExtra("FileType", fileType);
        if (sender instanceof Activity) {
            ((Activity) sender).startActivityForResult(intent, selectCode);
        } else {
            ((Fragment) sender).startActivityForResult(intent, selectCode);
        }
    }

    @Override
    public void selectSavePath(Activity activity, String defaultName, int type, boolean isExport, int exportType, int requestCode) {
        // The extension is taken from the name as given, before types 1 to 4 rewrite it.
        String extension = ZWString.pathExtension(defaultName);
        // Types 1 to 4 are turned into a type 0 path in the document directory: type 1 keeps the
        // file name, types 2 and 3 rebuild it from the base name and extension, and type 4 always
        // becomes Drawing1.dwg.
        if (type == 1) {
            String fileName = ZWString.lastPathComponent(defaultName);
            defaultName = ZWString.stringByAppendPathComponent(ElreVan_Api_FileManager.getDocumentDircetory(), fileName);
            type = 0;
        } else if (type == 2 || type == 3) {
            String nameWithoutExt = ZWString.deletePathExtension(ZWString.lastPathComponent(defaultName));
            String fileName = ZWString.stringByAppendPathExtension(nameWithoutExt, extension);
            defaultName = ZWString.stringByAppendPathComponent(ElreVan_Api_FileManager.getDocumentDircetory(), fileName);
            type = 0;
        } else if (type == 4) {
            String fileName = ZWString.stringByAppendPathExtension("Drawing1",
                    "dwg");
            defaultName = ZWString.stringByAppendPathComponent(ElreVan_Api_FileManager.getDocumentDircetory(), fileName);
            type = 0;
        }
        // For example, type 4 with any name becomes the document directory plus Drawing1.dwg with
        // type 0 before the client lookup.
        ZWClient client = FileUtils2.clientForType(defaultName, type);
        ZWMetaData meta = FileUtils2.getOrCreateMeta(client, type, defaultName, true);
        if (meta == null) {
            // No metadata means no location screen; the caller gets a null path result directly.
            selectFileResult(activity, null, 0, isExport, exportType, requestCode);
        } else {
            // The save-location screen reads its starting folder, name, extension and export
            // settings from these static fields, so they must be set before the activity starts.
            ZWSaveAsLocationFragment.currentClient = client;
            ZWSaveAsLocationFragment.currentMeta = meta.getParent();
            ZWSaveAsLocationFragment.defaultName = ZWString.deletePathExtension(ZWString.lastPathComponent(meta.getName()));
            ZWSaveAsLocationFragment.defaultExtension = ZWString.pathExtension(meta.getName());
            ZWSaveAsLocationFragment.isExport = isExport;
            ZWSaveAsLocationFragment.exportType = exportType;

            Intent intent = new Intent(activity, ZWSaveAsLocationActivity.class);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void uploadFile(Context context, String savePath, int saveType, String sourceLocalPath, String[] relatedFilePaths, ElreVan_Api_UploadFileResultCallback uploadCallback) {
        if (savePath == null) {
            resetUploadState();
            // A null path ends the upload at once with a generic error, clearing any earlier
            // upload state first.
            uploadCallback.cancelUpload(R.string.errorMessage_unknownError);
        } else {
            this.savePath = savePath;
            uploadClient = FileUtils2.clientForType(savePath, saveType);
            uploadMetaData = FileUtils2.getOrCreateMeta(uploadClient, saveType, savePath, true);
            // A parent is required because startUpload observes it for progress and adds the
            // uploaded entry to it.
            if (uploadMetaData != null && uploadMetaData.getParent() != null) {
                this.uploadSourcePath = sourceLocalPath;
                this.uploadCallback = uploadCallback;
                startUpload();
            } else {
                resetUploadState();
                uploadCallback.cancelUpload(R.string.errorMessage_unknownError);
            }
        }
    }

    @Override
    public void confirmSavePath(String savePath, int saveType, boolean showConfirm, ElreVan_Api_ConfirmSavePathCallback confirmCallback) {
        // The download below is used as a check on the target path; SavePathCallbackImpl decides
        // from its outcome whether to confirm, ask about overwriting or report an error.
        ZWClient client = FileUtils2.clientForType(savePath, saveType);
        ZWMetaData meta = FileUtils2.getOrCreateMeta(client, saveType, savePath, true);
        if (meta == null) {
            confirmCallback.onError(R.string.errorMessage_unknownError);
        } else {
            DownloadTask downloadOperation = new DownloadTask();
            downloadOperation.setSourceClient(client);
            downloadOperation.setSourceFile(meta);
            // Errors are handled by the listener instead of being shown to the user.
            downloadOperation.setShowErrors(false);
            downloadOperation.start(new SavePathCallbackImpl(this, showConfirm, confirmCallback, savePath, saveType));
        }
    }

    @Override
    public void exportResult(Activity activity, boolean success, String filePath, boolean share, int exportType, int requestCode) {
        if (success) {
            ElreVan_Api_FileTypeManager.FileType fileType = ElreVan_Api_FileTypeManager.fileType(filePath);
            // OBJ exports are handed to another app, never shared or toasted.
            if (fileType == ElreVan_Api_FileTypeManager.FileType.OBJ) {
                if (exportType == 4) {    //hand the model to the external model viewer
                    Intent intent = new Intent();
                    intent.setAction("com.huawei.realitystudio.modelData");
                    intent.addCategory("com.BraroTra.ZWCAD");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("modelPath", filePath);
                    activity.startActivity(intent);

                } else {    //let the user open it with another app
                    String fileName = ZWString.lastPathComponent(filePath);
                    ElreVan_Api_FileManager.openFileWithOtherApp(filePath, fileName, activity);
                }
            } else {
                if (share) {
                    // A shared image is first renamed with a time-stamped suffix, so each share
                    // gets a new file name.
                    if (ElreVan_Api_FileTypeManager.FileType.IMAGE == fileType) {
                        String fileNameWithouSlash = ZWString.lastPathComponent(filePath);
                        String prefix = ZWString.deletePathExtension(fileNameWithouSlash);
                        String timeStamp = String.valueOf(System.currentTimeMillis());
                        // For example, plan.png becomes plan_exportForShare_ followed by the
                        // current milliseconds and .png.
                        String fileNameWithoutExt = prefix + "_exportForShare_" + timeStamp;
                        String extension = ZWString.pathExtension(filePath);

                        String newFileName = ZWString.stringByAppendPathExtension(fileNameWithoutExt, extension);
                        String parentPath = ZWString.deleteLastPathComponent(filePath);

                        File desPartentPartFile = new File(parentPath);
                        // Earlier share copies with the same prefix in that folder are deleted
                        // before the move; the new name does not exist yet, and the export itself
                        // lacks the suffix, so neither is removed.
                        if (desPartentPartFile.exists() && desPartentPartFile.isDirectory()) {
                            File []files = desPartentPartFile.listFiles();
                            if (files != null) {
                                for (File file : files) {
                                    String fileNameWithoutPath = file.getName();
                                    if (fileNameWithoutPath.startsWith(prefix + "_exportForShare_")) {
                                        file.delete();
                                    }
                                }
                            }
                        }

                        String destPath = ZWString.stringByAppendPathComponent(parentPath, newFileName);
                        ElreVan_Api_FileManager.moveItemAtPath(filePath, destPath);
                        filePath = destPath;
                    }

                    ElreVan_Api_ApplicationContext.getInstance().shareFile(activity, filePath, requestCode);

                } else {
                    // A non-shared, non-OBJ export only shows a confirmation message.
                    ToastHelper.showMessageById(R.string.message_fileExporedSuccssIn);
                }
            }
        }
    }

    @Override
    public void printFileResult(Activity activity, String filePath) {
        PrintManager printManager = (PrintManager) activity
                .getSystemService(Context.PRINT_SERVICE);
        FilePrintAdapter printDocumentAdapter = new FilePrintAdapter(filePath);
        PrintAttributes printAttrs = new PrintAttributes.Builder().build();

        try {
            // Printing has no system handler on some devices; the resulting
            // ActivityNotFoundException is shown as a message.
            printManager.print("jobName", printDocumentAdapter, printAttrs);
        } catch (ActivityNotFoundException e) {
            ElreVan_Api_Utility.showMessage(activity, R.string.input_view_cannot);
        }
    }

    @Override
    public void refreshFile(Activity activity, boolean refreshView) {
        //更改标题
        String fileName = null;
        // Sort mode 4 always shows the title Drawing1.dwg whatever the stored name.
        if (viewerMetaData.getSortMode() == 4) {
            fileName = "Drawing1.dwg";
        } else {
            fileName = ZWString.lastPathComponent(viewerMetaData.getName());
        }

        activity.setTitle(fileName);

        //刷新数据
        boolean confirm = ElreVan_Api_DwgViewerBridge.sConfirmUpdateNotLatest;
        ElreVan_Api_DwgViewerBridge.sConfirmUpdateNotLatest = false;
        if (refreshView) {
            // Loads immediately when the file is already downloaded, is not sort mode 5, or is an
            // out-of-date mode 5 file while offline.
            if (viewerMetaData.isDownloaded() || viewerMetaData.getSortMode() != 5 || (!ElreVan_Api_Utility.checkNetWorkAvailable() && viewerMetaData.getSortMode() == 5 && viewerMetaData.getSyncState() == ZWMetaData.ZWSyncType.SynNotLatest)) {
                loadDwgFile(activity);
            } else if (ElreVan_Api_Utility.checkNetWorkAvailable() && !ElreVan_Api_Utility.isWifiConnected() && !ZWConfirmDoSomethingFragment.skipConfirm && viewerMetaData.getSyncState() == ZWMetaData.ZWSyncType.SynNotLatest && !confirm) {
                loadDwgFile(activity);
            } else {
                // Otherwise the drawing waits for its download; observing the parent lets update()
                // show progress and reload when the entry changes.
                if (viewerMetaData.getParent() != null) {
                    viewerMetaData.getParent().addObserver(this);
                }
            }
        }
    }

    @Override
    public void uploadImage(String imgName, String imgPath, ElreVan_Api_UploadImageResultCallback uploadImageResultCallback) {

        String tempImgFileName;
        // The shared temporary image path gets a name from ZWT plus the current time, such as ZWT
        // followed by yyyyMMddHHmmss and .jpg; any other path keeps its own file name.
        if (imgPath.equalsIgnoreCase(ElreVan_Api_FileManager.getTempImageFilePath())) {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            tempImgFileName = "ZWT" + format.format(new Date()) + ".jpg";
        } else {
            tempImgFileName = ZWString.lastPathComponent(imgPath);
        }

        // The image is stored next to the drawing, which needs the drawing's parent folder.
        if (viewerMetaData.getParent() == null) {
            uploadImageResultCallback.uploadImageFail(R.string.errorMessage_unknownError);
            return;
        }

        // New metadata for the image in the drawing's folder, with the same sort mode, the current
        // time and the local file size.
        final ZWMetaData metaData = new ZWMetaData();
        metaData.setContentType(ZWString.pathExtension(tempImgFileName));
        metaData.setType(null);
        metaData.setName(ZWString.stringByAppendPathComponent(ZWString.deleteLastPathComponent(viewerMetaData.getName()), tempImgFileName));
        metaData.setSortMode(viewerMetaData.getSortMode());
        metaData.setParent(viewerMetaData.getParent());
        metaData.setModifyDate(System.currentTimeMillis());

        final long fileSize = ElreVan_Api_FileManager.fileSizeAtPath(imgPath);
        metaData.setContentLength(fileSize);

        final String localPath = imgPath;

        // A download of that name is tried first: on success the image is renamed to a fresh ZWT
        // time name before copying, error code 8 keeps the name, and any other error deletes the
        // local image and fails.
        DownloadTask downloadOperation = new DownloadTask();
        final ElreVan_Api_UploadImageResultCallback backBlock = uploadImageResultCallback;
        downloadOperation.setSourceClient(viewerClient);
        downloadOperation.setSourceFile(metaData);
        downloadOperation.setShowErrors(false);
        downloadOperation.start(new FileOperation.OperationListener() {

            @Override
            public void onSuccess() {
                String tempImgFileNameS = "ZWT";
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                tempImgFileNameS = tempImgFileNameS + format.format(new Date()) + "." + metaData.getContentType();
                metaData.setName(ZWString.stringByAppendPathComponent(ZWString.deleteLastPathComponent(viewerMetaData.getName()), tempImgFileNameS));

                uploadImageFile(metaData, localPath, backBlock);
            }

            @Override
            public void onError(ErrorInfo error) {
                if (error.getCode() == 8) {
                    uploadImageFile(metaData, localPath, backBlock);
                } else {
                    ElreVan_Api_FileManager.deleteFileAtPath(localPath);
                    backBlock.uploadImageFail(error.getMessageResId());
                }
            }
        });
    }

    /**
     * Copies the local image to the client under imgMeta, then moves the local file to the
     * client's local path so the cached copy matches.
     */
    private void uploadImageFile(ZWMetaData imgMeta, String fileLocalPath, ElreVan_Api_UploadImageResultCallback imgUploadResultBlock) {
        final ZWMetaData currentMetaData = imgMeta;
        final String localPath = fileLocalPath;
        final ElreVan_Api_UploadImageResultCallback backBlock = imgUploadResultBlock;
        LocalCopyOperation uploadOperation = new LocalCopyOperation();
        uploadOperation.setSourceClient(viewerClient);
        uploadOperation.setSourceFile(currentMetaData);
        uploadOperation.setLocalPath(localPath);
        uploadOperation.setShowErrors(false);
        uploadOperation.start(new FileOperation.OperationListener() {
            @Override
            public void onSuccess() {
                // Removes any stale local cache of that entry before the source image is moved
                // into its place.
                viewerClient.deleteLocalFile(currentMetaData);

                String currentLocalPath = ZWString.stringByAppendPathComponent(viewerClient.rootLocalPath(), currentMetaData.getName());
                ElreVan_Api_FileManager.moveItemAtPath(localPath, currentLocalPath);
                long date =currentMetaData.getModifyDate();
                // The local file gets the metadata's modify date so the copy matches the entry.
                ElreVan_Api_FileManager.setModifiedDateForPath(date, currentLocalPath);

                if (currentMetaData.getParent() != null) {
                    currentMetaData.getParent().addOrUpdateChild(currentMetaData);
                }

                // The callback receives the new local path, not the original image path.
                backBlock.uploadImageFinish(currentLocalPath);
            }

            @Override
            public void onError(ErrorInfo error) {
                // On failure the local cache is cleared and a fixed import-failure message is
                // reported, whatever the error.
                viewerClient.deleteLocalFile(currentMetaData);
                backBlock.uploadImageFail(R.string.errorMessage_av_FailedToImportImage);
            }
        });
    }

    /**
     * The callback is told first, with 0 as its message id, because resetUploadState nulls it.
     */
    public void cancelUpload() {
        if (uploadCallback != null) {
            uploadCallback.cancelUpload(0);
        }
        resetUploadState();
    }

    /**
     * Called once the overwrite dialog is answered; it needs savePathCallback set by
     * SavePathDialogTask.
     */
    public void resolveSavePath(boolean confirm) {
        if(confirm) {
            savePathCallback.onConfirm(savePath, savePathType);
        }
        else {
            savePathCallback.onCancel();
        }
        // Clearing savePath here also clears it for an upload in progress, since both flows share
        // that field.
        savePathCallback = null;
        savePath = null;
    }

    public void setRecordSuppressed(boolean recordSuppressed) {
        this.recordSuppressed = recordSuppressed;
    }

    @Override
    public void update(final Observable observable, final Object arg) {
        // Notifications can arrive off the main thread, so all handling is posted to it.
        ZWDwgViewerActivity.activityHolder.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                if (arg instanceof ZWMetaData) {
                    // Progress is scaled by 100, so a value of 0.5 becomes 50; the flag tells the
                    // viewer whether it is upload progress.
                    if (arg == viewerMetaData && viewerMetaData.getSyncState() == ZWMetaData.ZWSyncType.SynDownloading) {
                        refreshProgress(viewerMetaData.getProgress() * 100, false);
                    }
                    if (arg == uploadMetaData && uploadMetaData.getSyncState() == ZWMetaData.ZWSyncType.SynUploading) {
                        refreshProgress(uploadMetaData.getProgress() * 100, true);
                    }
                } else if (arg instanceof MetaEntry) {
                    MetaEntry metaEntry = (MetaEntry) arg;
                    // A changed entry for the open drawing means its sync ended; ignored during an
                    // upload so the viewer is not reloaded from its own save.
                    if (metaEntry.getMetaData() == viewerMetaData && !uploadRunning) {
                        String localPath = ZWString.stringByAppendPathComponent(viewerClient.rootLocalPath(), viewerMetaData.getName());
                        if (viewerMetaData.getParent() != null) {
                            // Observing stops before reloading so a further notification cannot
                            // start a second load.
                            viewerMetaData.getParent().deleteObserver(DwgViewerFileBridge.this);
                        }
                        Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        // A flagged entry with no local file shows the load-failure alert instead
                        // of loading.
                        if (metaEntry.isFlagged() && !ElreVan_Api_FileManager.fileExistAtPath(localPath)) {
                            showLoadFileFailedAlert();
                        } else {
                            loadDwgFile(activity);
                        }

                    }
                }
            }
        });
    }

    /**
     * Needs uploadFile to have set uploadMetaData with a non-null parent, uploadClient,
     * uploadSourcePath and uploadCallback.
     */
    public void startUpload() {
        uploadRunning = true;
        // Observing the parent feeds upload progress to update() until success or error.
        uploadMetaData.getParent().addObserver(this);
        LocalCopyOperation copyOperation = new LocalCopyOperation();
        copyOperation.setSourceClient(uploadClient);
        copyOperation.setSourceFile(uploadMetaData);
        copyOperation.setLocalPath(uploadSourcePath);
        copyOperation.setShowErrors(false);
        copyOperation.start(new FileOperation.OperationListener() {
            @Override
            public void onError(ErrorInfo error) {
                // After a failure the state stays set while the dialog shows; it is reset only
                // when no activity is available.
                uploadMetaData.getParent().deleteObserver(DwgViewerFileBridge.this);
                final ErrorInfo er = error;
                ZWDwgViewerActivity.activityHolder.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Activity activity = getActivity();
                        if (activity == null) {
                            resetUploadState();
                            return;
                        }
                        DialogFragment uploadFailFragment = ZWUploadFailFragment.newInstance(er.getMessageResId());
                        uploadFailFragment.setCancelable(false);
                        uploadFailFragment.show(activity.getFragmentManager(), null);
                    }
                });
            }

            @Override
            public void onSuccess() {
                // After the copy the stale cache is removed and the source file is moved to
                // savePath, creating missing parent folders first.
                uploadClient.deleteLocalFile(uploadMetaData);
                File sourceFile = new File(savePath);
                if (sourceFile.getParentFile() != null && !sourceFile.getParentFile().exists()) {
                    sourceFile.getParentFile().mkdirs();
                }
                ElreVan_Api_FileManager.moveItemAtPath(uploadSourcePath, savePath);
                ElreVan_Api_FileManager.setModifiedDateForPath(uploadMetaData.getModifyDate(), savePath);

                if (uploadMetaData.getParent() != null) {
                    // The entry is added or refreshed in its folder and the folder info is saved
                    // so listings show the new file.
                    uploadMetaData.getParent().addOrUpdateChild(uploadMetaData);
                    uploadMetaData.getParent().saveFolderInfo();
                }
                uploadMetaData.getParent().deleteObserver(DwgViewerFileBridge.this);

                //recent
                if (!TextUtils.isEmpty(savePath) && !savePath.equals(ZWDwgViewerActivity.currentFilePath)) {

                    boolean extensionSave = ZWString.pathExtension(savePath).equals(ZWString.pathExtension(ZWDwgViewerActivity.currentFilePath));
                    boolean dwg_redwg = (viewerMetaData != null
                            && viewerMetaData.getSortMode() == 4
                            && ElreVan_Api_FileTypeManager.FileType.DWG == ElreVan_Api_FileTypeManager.fileType(savePath));
                    Activity activity = getActivity();
                    if ((extensionSave || dwg_redwg) && activity != null) {
                        ElreVan_Api_ApplicationContext.getInstance().recordLatestFile(
                                activity.getApplicationContext(),
                                uploadClient.getDescription(), savePath, ZWString.lastPathComponent(savePath));
                    }
                }
                // The callback is invoked before the reset, which nulls both it and savePath.
                uploadCallback.uploadFileFinish(savePath);
                resetUploadState();
            }
        });
    }

    /**
     * Clears every upload field together, including the savePath shared with the overwrite flow.
     */
    public void resetUploadState() {
        uploadRunning = false;
        savePath = null;
        uploadClient = null;
        uploadMetaData = null;
        uploadSourcePath = null;
        uploadCallback = null;
    }

    /**
     * Passes the file's bytes to the print framework unchanged as a single document.
     */
    private class FilePrintAdapter extends PrintDocumentAdapter {
        private String filePath;

        public FilePrintAdapter(String filePath) {
            super();
            this.filePath = filePath;
        }

        @Override
        public void onLayout(final PrintAttributes oldAttributes,
                             final PrintAttributes newAttributes, final CancellationSignal cancellationSignal,
                             final LayoutResultCallback callback, final Bundle metadata) {
            // Respond to cancellation request
            if (cancellationSignal.isCanceled()) {
                // A cancelled layout reports cancellation and builds no document info.
                callback.onLayoutCancelled();
                return;
            }

            // Return print information to print framework
            PrintDocumentInfo info = new PrintDocumentInfo.Builder("name")
                    .setContentType(
                            PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .build();
            // Content layout reflow complete
            callback.onLayoutFinished(info, true);
        }

        @Override
        public void onWrite(final PageRange[] pages, final ParcelFileDescriptor destination, final CancellationSignal cancellationSignal,
                            final WriteResultCallback callback) {
            InputStream input = null;
            OutputStream output = null;

            try {
                input = new FileInputStream(filePath);
                output = new FileOutputStream(destination.getFileDescriptor());

                // Copies in 1 KB chunks; read returns -1 at the end of the file, which ends the
                // loop.
                byte[] buf = new byte[1024];
                int bytesRead;

                while ((bytesRead = input.read(buf)) > 0) {
                    output.write(buf, 0, bytesRead);
                }
                // Only reached after the whole file is copied; all pages are reported as written.
                callback.onWriteFinished(new PageRange[]{
                        PageRange.ALL_PAGES
                });
            } catch (FileNotFoundException ee) {
                ee.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Each stream is closed in its own try so a failure closing the output still
                // closes the input.
                try {
                    if (output != null) {
                        output.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
