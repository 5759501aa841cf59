package app.pdf;

import android.app.Activity;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.ElreVan.Api.Jni.ZWPdfJni;
import com.ElreVan.Api.PDF.ZWPDFException;
import com.BraroTra.ZWCAD.PDF.ZWPDFViewActivity;

import app.loader.PdfLoader;
import app.render.PageRenderer;

import java.io.File;

/**
 * One open PDF of the PDF viewer, over the PDF engine: open loads it in the background, then the
 * viewer prepares the renderer, shows a page and renders it as the user zooms and pans.
 */
public class PdfController {

    /**
     * The open document: its renderer and the page it shows.
     */
    public class Document {
        private final PageRenderer renderer = new PageRenderer();

        public PageRenderer getRenderer() {
            return renderer;
        }

        /**
         * Loads the page and lays it out in the view; the listener hears whether it worked.
         */
        public void showPage(int index) {
            boolean success = documentPtr != 0 && index >= 0 && index < ZWPdfJni.getPageCount(documentPtr);
            if (success) {
                renderer.close();
                renderer.setPage(ZWPdfJni.getPage(documentPtr, index));
                relayout();
            }
            listener.onOpenResult(success);
        }

        public void render(Matrix matrix) {
            renderer.render(matrix);
        }
    }

    private final Activity activity;
    private final PdfLoader.Listener listener;
    private final Document document = new Document();
    private long documentPtr = 0;
    private PdfLoader loader;

    private PdfController(Activity activity, PdfLoader.Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public static PdfController create(Activity activity, PdfLoader.Listener listener) {
        return new PdfController(activity, listener);
    }

    /**
     * A file that is not there fails at once; otherwise the document opens in the background.
     */
    public void open(String path, String password) throws ZWPDFException {
        if (path == null || !new File(path).isFile()) {
            throw new ZWPDFException(1, path);
        }
        documentPtr = ZWPdfJni.newDocument();
        if (documentPtr == 0) {
            throw new ZWPDFException(2, path);
        }
        loader = new PdfLoader(documentPtr, path, password, listener);
        new Thread(loader).start();
    }

    public Document getDocument() {
        return document;
    }

    /**
     * Ready for the first page: nothing is left of an earlier page.
     */
    public void prepare() {
        document.getRenderer().close();
    }

    /**
     * Lays the page out again for the view's present size.
     */
    public void relayout() {
        View view = activity.getWindow().getDecorView();
        int width = view.getWidth() > 0 ? view.getWidth() : activity.getResources().getDisplayMetrics().widthPixels;
        int height = view.getHeight() > 0 ? view.getHeight() : activity.getResources().getDisplayMetrics().heightPixels;
        document.getRenderer().layout(width, height);
    }

    /**
     * The viewer asked to close: rendering stops and the viewer closes its file.
     */
    public void requestClose() {
        stop();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity instanceof ZWPDFViewActivity) {
                    ((ZWPDFViewActivity) activity).closeCurrentFile();
                } else {
                    activity.finish();
                }
            }
        });
    }

    public void stop() {
        if (loader != null) {
            loader.cancel();
        }
        document.getRenderer().pause();
    }

    public void close() {
        document.getRenderer().close();
        if (documentPtr != 0) {
            ZWPdfJni.closeDocument(documentPtr);
        }
    }

    public void release() {
        documentPtr = 0;
        loader = null;
    }
}
