/*
 * Runs on the UI thread after a render, folding the task's gesture matrix into the page state and
 * then giving the page view a bitmap made from the renderer's shared output.
 */
package com.BraroTra.ZWCAD.PDF;

import android.graphics.Bitmap;

import app.render.PageRenderer;

class PdfRenderUiUpdate implements Runnable {
    final PdfRenderTask task;

    PdfRenderUiUpdate(PdfRenderTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.matrix != null) {
            task.activity.pdfDocument.getPageState().applyMatrix(task.matrix);
        }

        Bitmap bmp = Bitmap.createBitmap(PageRenderer.outputBitmap);
        task.activity.pinchView.setImageBitmap(bmp);
    }
}
