package com.ElreVan.Api.Activity;

import app.error.ToastHelper;

class ZWDwgViewerActivity$SavePathCallback$SaveErrorTask implements Runnable {

    private final int errorCode;

    ZWDwgViewerActivity$SavePathCallback$SaveErrorTask(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        ZWDwgViewerActivity a = (ZWDwgViewerActivity) ZWDwgViewerActivity.activityHolder.getActivity();
        a.setExiting(false);
        a.setRenderEnabled(true);
        a.hideWaitingView();

        // Resets the same state as a cancelled dialog, then shows errorCode as a message id.
        ToastHelper.showMessageById(errorCode);
    }
}
