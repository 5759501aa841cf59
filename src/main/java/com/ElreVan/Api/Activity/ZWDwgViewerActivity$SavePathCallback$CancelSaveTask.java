package com.ElreVan.Api.Activity;

class ZWDwgViewerActivity$SavePathCallback$CancelSaveTask implements Runnable {

    @Override
    public void run() {
        // Unlike a cancelled upload, the saving and exporting flags are left unchanged here.
        ZWDwgViewerActivity a = (ZWDwgViewerActivity) ZWDwgViewerActivity.activityHolder.getActivity();
        a.setExiting(false);
        a.setRenderEnabled(true);
        a.hideWaitingView();
    }
}
