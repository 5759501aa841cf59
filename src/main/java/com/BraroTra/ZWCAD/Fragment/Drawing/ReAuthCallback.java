/*
 * Completes the re-authorization that ReAuthClickListener starts for one client row: on success it
 * posts a ShowClientInfoRunnable that opens that row's info screen.
 */
package com.BraroTra.ZWCAD.Fragment.Drawing;

import com.BraroTra.ZWCAD.Activity.ZWClientActivity;

import app.error.ErrorInfo;

import app.fileops.FileOperation;

class ReAuthCallback implements FileOperation.OperationListener {

    final ReAuthClickListener clickListener;
    /**
     * Row index captured when the row was tapped; the info screen later opens for this stored
     * index and does not read the position again.
     */
    final int position;

    ReAuthCallback(ReAuthClickListener clickListener, int position) {
        super();
        this.clickListener = clickListener;
        this.position = position;
    }

    @Override
    public void onSuccess() {
        // On success, the info screen is shown through clientHandler.post, not directly
        // inside this callback.
        ShowClientInfoRunnable delegate = new ShowClientInfoRunnable(this);
        ZWClientActivity.clientHandler.post(delegate);
    }

    @Override
    public void onError(ErrorInfo error) { }

}
