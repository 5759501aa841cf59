package com.ElreVan.Api.Activity;

import com.ElreVan.Api.publicApi.ElreVan_Api_ConfirmSavePathCallback;

/**
 * Callback of the "Save As…" path dialog.
 */
class ZWDwgViewerActivity$SavePathCallback
    implements ElreVan_Api_ConfirmSavePathCallback
{

    final boolean isExport;
    final int fileType;
    /**
     * option1 and option2 are only passed on to ZWDwgJni.save; exports do not use them.
     */
    final int option1;
    final int option2;

    /**
     * @param isExport true for "export to ..." dialog; false for save-as of current file.
     */
    ZWDwgViewerActivity$SavePathCallback(boolean isExport, int fileType, int option1, int option2) {
        this.isExport = isExport;
        this.fileType = fileType;
        this.option1 = option1;
        this.option2 = option2;
    }

    @Override
    public void onConfirm(String path, int type) {
        // Each callback only posts a task through activityHolder. The work happens later, against
        // the activity held at that time.
        ZWDwgViewerActivity.activityHolder.post(new ZWDwgViewerActivity$SavePathCallback$SaveConfirmTask(this, path, type));
    }

    @Override
    public void onCancel() {
        ZWDwgViewerActivity.activityHolder.post(new ZWDwgViewerActivity$SavePathCallback$CancelSaveTask());
    }

    @Override
    public void onError(int errorCode) {
        ZWDwgViewerActivity.activityHolder.post(new ZWDwgViewerActivity$SavePathCallback$SaveErrorTask(errorCode));
    }

}
