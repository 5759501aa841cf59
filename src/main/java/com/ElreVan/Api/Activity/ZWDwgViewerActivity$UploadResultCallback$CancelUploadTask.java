package com.ElreVan.Api.Activity;

import com.ElreVan.Api.Jni.ZWDwgJni;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;

import app.error.ToastHelper;

class ZWDwgViewerActivity$UploadResultCallback$CancelUploadTask implements Runnable {

    private final ZWDwgViewerActivity$UploadResultCallback callback;
    private final int errorCode;

    ZWDwgViewerActivity$UploadResultCallback$CancelUploadTask(ZWDwgViewerActivity$UploadResultCallback callback,
            int errorCode) {
        this.callback = callback;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        ZWDwgViewerActivity a = (ZWDwgViewerActivity) ZWDwgViewerActivity.activityHolder.getActivity();
        ElreVan_Api_FileManager.deleteFileAtPath(ElreVan_Api_FileManager.getTempFilePath());
        // After a cancelled upload, ZWDwgJni.setModified is called and the native path is set back
        // to currentFilePath. An export instead reports failure for pendingExportPath.
        if (!a.exporting) {
            ZWDwgJni.setModified();
            ZWDwgJni.setFilePath(ZWDwgViewerActivity.currentFilePath);
        } else {
            a.dwgViewerBridge.exportResult(a, false, ZWDwgViewerActivity.pendingExportPath, false,
                    ZWDwgViewerActivity.exportType, callback.activity.shareFlags);
        }
        // A zero errorCode means there is no message to show.
        if (errorCode != 0) {
            ToastHelper.showMessageById(errorCode);
        }
        a.savingBeforeClose = false;
        callback.finishOperation(a, callback.onFinished);
    }
}
