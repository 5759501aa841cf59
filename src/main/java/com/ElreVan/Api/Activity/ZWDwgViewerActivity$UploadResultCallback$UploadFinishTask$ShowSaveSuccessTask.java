package com.ElreVan.Api.Activity;

class ZWDwgViewerActivity$UploadResultCallback$UploadFinishTask$ShowSaveSuccessTask implements Runnable {

    private final int promptId;

    ZWDwgViewerActivity$UploadResultCallback$UploadFinishTask$ShowSaveSuccessTask(int promptId) {
        this.promptId = promptId;
    }

    @Override
    public void run() {
        ZWDwgViewerActivity a = (ZWDwgViewerActivity) ZWDwgViewerActivity.activityHolder.getActivity();
        // The activity may be gone when this delayed task runs; then the prompt is simply not
        // shown.
        if (a != null) {
            a.showPrompt(promptId);
        }
    }
}
