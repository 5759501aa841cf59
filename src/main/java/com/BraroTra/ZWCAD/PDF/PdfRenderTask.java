/*
 * Renders the page off the UI thread. It clears the rendered flag, then asks the document to
 * render with the base matrix followed by the optional gesture matrix. It waits for the flag to
 * come back, then posts PdfRenderUiUpdate to show the result.
 */
package com.BraroTra.ZWCAD.PDF;

import android.graphics.Matrix;

class PdfRenderTask implements Runnable {
    final Matrix matrix;
    final ZWPDFViewActivity activity;

    PdfRenderTask(ZWPDFViewActivity activity, Matrix m) {
        this.activity = activity;
        matrix = m;
    }

    @Override
    public void run() {
        synchronized (this) {
            if (activity.pdfController == null) { return; }

            // Reset render state
            activity.pdfDocument.getPageState().rendered = false;

            // Render
            Matrix m1 = new Matrix(activity.pdfDocument.getPageState().baseMatrix);
            if (matrix != null) { m1.postConcat(matrix); }
            activity.pdfController.getDocument().render(m1);

            // Polls every 30 ms; an interrupt is only logged, so the wait goes on until the flag
            // is set.
            while (!activity.pdfDocument.getPageState().rendered) {
                try { Thread.sleep(30); } catch (InterruptedException e) { e.printStackTrace(); }
            }

            // Show the rendered bitmap on the UI thread
            activity.runOnUiThread(new PdfRenderUiUpdate(this));
        }
    }
}
