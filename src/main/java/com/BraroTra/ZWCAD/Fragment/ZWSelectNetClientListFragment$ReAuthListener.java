package com.BraroTra.ZWCAD.Fragment;

import com.BraroTra.ZWCAD.Activity.ZWSelectFolderActivity;

import app.error.ErrorInfo;

import app.fileops.FileOperation;

/**
 * Holds the tapped list row and opens that client's root once re-authorisation succeeds. On error
 * nothing opens.
 */
class ZWSelectNetClientListFragment$ReAuthListener implements FileOperation.OperationListener {
    final ZWSelectNetClientListFragment fragment;
    final int position;

    ZWSelectNetClientListFragment$ReAuthListener(ZWSelectNetClientListFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onSuccess() {
        // Opened through lifecycleHolder rather than directly in this callback.
        ZWSelectFolderActivity.lifecycleHolder.post(new ZWSelectNetClientListFragment$ReAuthListener$ReloadFolderRunnable(this));
    }

    @Override
    public void onError(ErrorInfo errorInfo) {

    }
}
