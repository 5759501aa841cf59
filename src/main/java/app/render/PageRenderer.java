package app.render;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.ElreVan.Api.Jni.ZWPdfJni;

/**
 * Draws one page of an open PDF into the shared output bitmap, the size of the view, through the
 * PDF engine: the page goes where the page state's matrix puts it.
 */
public class PageRenderer {
    /** The last rendered picture of the view. */
    public static Bitmap outputBitmap;

    private final PageState pageState = new PageState();
    private long pagePtr = 0;
    private int viewWidth = 1;
    private int viewHeight = 1;

    public PageState getPageState() {
        return pageState;
    }

    public void setPage(long pagePtr) {
        this.pagePtr = pagePtr;
    }

    public long getPage() {
        return pagePtr;
    }

    /**
     * Fits the page into a view of that size, keeping its proportions, with a margin of 2% of the
     * view's width around it.
     */
    public void layout(int width, int height) {
        viewWidth = Math.max(width, 1);
        viewHeight = Math.max(height, 1);
        float pageWidth = Math.max(ZWPdfJni.getPageWidth(pagePtr), 1);
        float pageHeight = Math.max(ZWPdfJni.getPageHeight(pagePtr), 1);
        float margin = viewWidth * 0.02f;
        float contentWidth = viewWidth - 2 * margin;
        float contentHeight = contentWidth * pageHeight / pageWidth;
        if (contentHeight > viewHeight - 2 * margin) {
            contentHeight = viewHeight - 2 * margin;
            contentWidth = contentHeight * pageWidth / pageHeight;
        }
        pageState.contentWidth = contentWidth;
        pageState.contentHeight = contentHeight;
        pageState.marginX = (viewWidth - contentWidth) / 2;
        pageState.marginY = (viewHeight - contentHeight) / 2;
        pageState.baseMatrix.reset();
    }

    /**
     * Renders the page moved by the matrix, then marks the page state rendered.
     */
    public synchronized void render(Matrix matrix) {
        if (outputBitmap == null || outputBitmap.getWidth() != viewWidth || outputBitmap.getHeight() != viewHeight) {
            outputBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        }
        outputBitmap.eraseColor(0xFFFFFFFF);
        if (pagePtr != 0) {
            RectF area = new RectF(pageState.marginX, pageState.marginY,
                    pageState.marginX + pageState.contentWidth, pageState.marginY + pageState.contentHeight);
            if (matrix != null) {
                matrix.mapRect(area);
            }
            long display = ZWPdfJni.getDisplayMatrix(pagePtr, (int) area.left, (int) area.top,
                    (int) area.width(), (int) area.height(), ZWPdfJni.e_Rotation0);
            ZWPdfJni.renderPageBitmap(outputBitmap, pagePtr, display, 0, 0, viewWidth, viewHeight);
            ZWPdfJni.deleteMatrix(display);
        }
        pageState.rendered = true;
    }

    /**
     * Stops a render in progress.
     */
    public void pause() {
        if (pagePtr != 0) {
            ZWPdfJni.pauseRender(pagePtr);
        }
    }

    public void close() {
        if (pagePtr != 0) {
            ZWPdfJni.closePage(pagePtr);
            pagePtr = 0;
        }
    }
}
