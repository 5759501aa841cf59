/*
 * Opens the client info screen for the row position stored in the given ReAuthCallback, at the
 * moment the posted runnable runs.
 */
package com.BraroTra.ZWCAD.Fragment.Drawing;

class ShowClientInfoRunnable implements Runnable {
    final ReAuthCallback callback;

    ShowClientInfoRunnable(ReAuthCallback callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.clickListener.adapter.fragment.showClientInfo(callback.position);
    }
}
