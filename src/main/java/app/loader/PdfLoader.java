package app.loader;

import android.os.Handler;
import android.os.Looper;

import com.ElreVan.Api.Jni.ZWPdfJni;

/**
 * Opens a PDF document away from the UI thread and tells the listener on the UI thread.
 */
public class PdfLoader implements Runnable {

    public interface Listener {
        /** The document opened (or not); its pages can now be shown. */
        void onDocumentReady(boolean success);

        /** The page asked for is ready to render (or not). */
        void onOpenResult(boolean success);
    }

    private final long documentPtr;
    private final String path;
    private final String password;
    private final Listener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled = false;

    public PdfLoader(long documentPtr, String path, String password, Listener listener) {
        this.documentPtr = documentPtr;
        this.path = path;
        this.password = password;
        this.listener = listener;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        final boolean success = ZWPdfJni.openDocument(documentPtr, path, password) == 0
                && ZWPdfJni.getPageCount(documentPtr) > 0;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    listener.onDocumentReady(success);
                }
            }
        });
    }
}
