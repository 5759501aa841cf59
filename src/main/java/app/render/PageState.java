package app.render;

import android.graphics.Matrix;

/**
 * How the shown PDF page lies in the view. Page units are scaled so that the page is renderSize
 * wide; the page is drawn contentWidth x contentHeight pixels large with margins around it, and
 * baseMatrix holds the zoom and pan committed so far. rendered tells a waiting render task that
 * the output bitmap is ready.
 */
public class PageState {
    public Matrix baseMatrix = new Matrix();
    public volatile boolean rendered = false;
    public float renderSize = 1600;
    public float contentWidth = 0;
    public float contentHeight = 0;
    public float marginX = 0;
    public float marginY = 0;

    /**
     * Commits a gesture's matrix, so that later renders start from it.
     */
    public void applyMatrix(Matrix matrix) {
        baseMatrix.postConcat(matrix);
    }
}
