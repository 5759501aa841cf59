package com.ElreVan.Api.Activity;

import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;

class ZWDwgViewerActivity$SavePathCallback$ReloadAfterCopyTask implements Runnable {

    private final ZWDwgViewerActivity a;

    ZWDwgViewerActivity$SavePathCallback$ReloadAfterCopyTask(ZWDwgViewerActivity a) {
        this.a = a;
    }

    @Override
    public void run() {
        // Reopens the current file once the upload has finished, then removes the temp copy made
        // before uploading.
        a.openFile(ZWDwgViewerActivity.currentFilePath, null);
        ElreVan_Api_FileManager.deleteFileAtPath(ElreVan_Api_FileManager.getTempFilePath());
    }

}
