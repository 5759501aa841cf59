/*
 * Receives the result of the target-path check started by confirmSavePath. Error code 8 confirms
 * the path at once, any other error passes its message to the callback, and success posts
 * SavePathDialogTask to the main thread to confirm or ask about overwriting.
 */
package com.BraroTra.ZWCAD.Utilities;

import com.ElreVan.Api.Activity.ZWDwgViewerActivity;
import com.ElreVan.Api.publicApi.ElreVan_Api_ConfirmSavePathCallback;

import app.error.ErrorInfo;

import app.fileops.FileOperation;

class SavePathCallbackImpl implements FileOperation.OperationListener {
    final DwgViewerFileBridge bridge;
    final boolean showOverwriteDialog;
    final ElreVan_Api_ConfirmSavePathCallback callback;
    final String path;
    final int pathType;

    SavePathCallbackImpl(DwgViewerFileBridge bridge, boolean showConfirm, ElreVan_Api_ConfirmSavePathCallback confirmCallback, String savePath, int saveType) {
        this.bridge = bridge;
        this.showOverwriteDialog = showConfirm;
        this.callback = confirmCallback;
        this.path = savePath;
        this.pathType = saveType;
    }

    @Override
    public void onError(ErrorInfo er) {
        if (er.getCode() == 8) {    //新建文件
            callback.onConfirm(path, pathType);
        } else {
            callback.onError(er.getMessageResId());
        }
    }

    @Override
    public void onSuccess() {
        // The dialog must be shown on the main thread, so the decision is posted rather than taken
        // in this callback.
        ZWDwgViewerActivity.activityHolder.runOnMainThread(new SavePathDialogTask(this));
    }
}
