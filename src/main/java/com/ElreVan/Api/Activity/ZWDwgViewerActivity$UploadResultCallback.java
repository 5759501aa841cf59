package com.ElreVan.Api.Activity;

import com.ElreVan.Api.Jni.ZWDwgJni;
import com.ElreVan.Api.publicApi.ElreVan_Api_UploadFileResultCallback;

/**
 * Both upload outcomes are posted through activityHolder. The tasks act on whatever activity it
 * holds when they run.
 */
class ZWDwgViewerActivity$UploadResultCallback implements ElreVan_Api_UploadFileResultCallback {

    final ZWDwgViewerActivity activity;
    final Runnable onFinished;

    ZWDwgViewerActivity$UploadResultCallback(ZWDwgViewerActivity activity, Runnable onFinished) {
        this.activity = activity;
        this.onFinished = onFinished;
    }

    final void finishOperation(ZWDwgViewerActivity a, Runnable onFinished) {
        a.hideWaitingView();
        a.setRenderEnabled(true);
        ZWDwgViewerActivity.pendingExportPath = null;
        // Only one flag is cleared. exporting takes priority when set; otherwise saving is
        // cleared.
        if (a.exporting) {
            a.exporting = false;
        } else {
            a.saving = false;
        }
        // A null onFinished means no thread waits for this operation.
        if (onFinished != null) {
            // Wake the thread waiting for this operation to finish.
            synchronized (onFinished) {
                onFinished.notify();
            }
        }
        // A share queued behind the save runs only after the flags above are reset.
        if (a.shareAfterSave) {
            a.shareAfterSave = false;
            ZWDwgJni.cmdShare();
        }
    }

    @Override
    public void cancelUpload(int errorCode) {
        ZWDwgViewerActivity.activityHolder.post(new ZWDwgViewerActivity$UploadResultCallback$CancelUploadTask(this, errorCode));
    }

    @Override
    public void uploadFileFinish(String uploadedPath) {
        ZWDwgViewerActivity.activityHolder.post(new ZWDwgViewerActivity$UploadResultCallback$UploadFinishTask(this, uploadedPath));
    }

}
