package com.ElreVan.Api.Activity;

import com.ElreVan.Api.Jni.ZWDwgJni;
import com.ElreVan.Api.R;
import com.ElreVan.Api.Utilities.ZWString;
import com.ElreVan.Api.publicApi.ElreVan_Api_MultiFileManager;

import app.error.AutoSaveCache;

class ZWDwgViewerActivity$UploadResultCallback$UploadFinishTask implements Runnable {
    private final ZWDwgViewerActivity$UploadResultCallback callback;
    private final String uploadedPath;

    ZWDwgViewerActivity$UploadResultCallback$UploadFinishTask(ZWDwgViewerActivity$UploadResultCallback callback,
            String uploadedPath) {
        this.callback = callback;
        this.uploadedPath = uploadedPath;
    }

    @Override
    public void run() {
        ZWDwgViewerActivity a = (ZWDwgViewerActivity) ZWDwgViewerActivity.activityHolder.getActivity();
        a.dwgViewerBridge.sendFileChangeBrocast(a, uploadedPath);
        // A plain save makes the uploaded file the current document. An export leaves the current
        // document as it was and only reports the result.
        if (!a.exporting) {
            // Drops the autosave entry under the old path before currentFilePath moves to the
            // uploaded one.
            AutoSaveCache.getInstance().remove(ZWDwgViewerActivity.currentFilePath);
            ElreVan_Api_MultiFileManager.shareInstance().replaceCurrentFile(uploadedPath, ZWDwgViewerActivity.exportType);
            ZWDwgViewerActivity.currentFilePath = uploadedPath;
            ZWDwgViewerActivity.currentFileMetaDataType = ZWDwgViewerActivity.exportType;

            a.setTitle(ZWString.lastPathComponent(ZWDwgViewerActivity.currentFilePath));

            ZWDwgJni.setFilePath(ZWDwgViewerActivity.currentFilePath);
            a.dwgViewerBridge.dwgFileWillOpen(a, ZWDwgViewerActivity.currentFilePath,
                    ZWDwgViewerActivity.currentFileMetaDataType);
            // Read before showPrompt replaces it, so the delayed task can show it again.
            int oldPromptId = a.promptStringId;
            a.showPrompt(R.string.SaveSuccess);
            a.actionBar.setModified(false);
            // Restore the previous prompt after the success message has been shown.
            a.messageHandler.postDelayed(
                    new ZWDwgViewerActivity$UploadResultCallback$UploadFinishTask$ShowSaveSuccessTask(oldPromptId), 5000L);
        } else {
            a.dwgViewerBridge.exportResult(a, true, uploadedPath, false, ZWDwgViewerActivity.exportType,
                    callback.activity.shareFlags);
        }

        callback.finishOperation(a, callback.onFinished);
    }
}
