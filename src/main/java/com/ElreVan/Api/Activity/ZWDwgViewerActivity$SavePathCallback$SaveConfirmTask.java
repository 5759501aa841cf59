package com.ElreVan.Api.Activity;

import android.graphics.Color;

import com.ElreVan.Api.Jni.ZWDwgJni;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileTypeManager;

class ZWDwgViewerActivity$SavePathCallback$SaveConfirmTask implements Runnable {

    private final ZWDwgViewerActivity$SavePathCallback callback;
    private final String path;
    private final int type;

    ZWDwgViewerActivity$SavePathCallback$SaveConfirmTask(ZWDwgViewerActivity$SavePathCallback callback, String path,
            int type) {
        this.callback = callback;
        this.path = path;
        this.type = type;
    }

    @Override
    public void run() {
        // Stored in static fields first, because the export and upload tasks read
        // pendingExportPath and exportType from there later.
        ZWDwgViewerActivity.pendingExportPath = path;
        ZWDwgViewerActivity.exportType = type;
        ZWDwgViewerActivity a = (ZWDwgViewerActivity) ZWDwgViewerActivity.activityHolder.getActivity();
        if (callback.isExport) {
            a.exportFile(callback.fileType, false);
        } else {
            // A DWF target skips ZWDwgJni.save. The current file is copied to the temp path and
            // uploaded, and it is reopened afterwards.
            if (ElreVan_Api_FileTypeManager.fileType(ZWDwgViewerActivity.pendingExportPath) == ElreVan_Api_FileTypeManager.FileType.DWF) {
                a.saving = true;
                ElreVan_Api_FileManager.copyItemAtPath(ZWDwgViewerActivity.currentFilePath, ElreVan_Api_FileManager.getTempFilePath());
                a.uploadFileToServer(new ZWDwgViewerActivity$SavePathCallback$ReloadAfterCopyTask(a), null);

            } else {
                a.saving = true;

                // Autosave and the running command are stopped before the native save starts.
                a.cancelAutosave();

                a.cancelCurrentCommand();

                if (a.dwgViewerBridge.shouldSaveWithImage()) {
                    // The colour goes to the native side as separate 0–255 components, and alpha
                    // is dropped. For example, 0xFF336699 gives 51, 102, 153.
                    int bgColor = a.dwgViewerBridge.saveImageBgColor();
                    ZWDwgJni.save(ZWDwgViewerActivity.pendingExportPath, callback.option1, callback.option2,
                            a.dwgViewerBridge.saveImageFilePath(ZWDwgViewerActivity.pendingExportPath), a.dwgViewerBridge.saveImageWidth(),
                            a.dwgViewerBridge.saveImageWithFullDrawing(),
                            Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor));
                } else {
                    ZWDwgJni.save(ZWDwgViewerActivity.pendingExportPath, callback.option1, callback.option2, null, 0, false, 0, 0, 0);
                }
            }
        }
    }
}
