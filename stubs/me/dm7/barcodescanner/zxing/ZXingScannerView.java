// Stand-in for the dm7 barcode scanner library (no registry serves it): shows the back camera's
// preview under a view finder and decodes its frames with the served ZXing reader; the first code
// found goes to the result handler, on the main thread, and scanning stops.
package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import app.scan.Viewfinder;
import me.dm7.barcodescanner.core.ViewFinderView;

public class ZXingScannerView extends FrameLayout implements SurfaceHolder.Callback, Camera.PreviewCallback {
    public interface ResultHandler {
        void handleResult(Result result);
    }

    private final SurfaceView preview;
    private final Viewfinder viewFinder;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ResultHandler resultHandler;
    private Camera camera;
    private boolean surfaceReady;

    public ZXingScannerView(Context context) {
        super(context);
        preview = new SurfaceView(context);
        preview.getHolder().addCallback(this);
        addView(preview, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        viewFinder = a(context);
        if (viewFinder instanceof View) {
            addView((View) viewFinder, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /** Makes the view finder; a subclass may draw its own. */
    protected Viewfinder a(Context context) {
        return new ViewFinderView(context);
    }

    public Viewfinder getViewFinderView() {
        return viewFinder;
    }

    public void setResultHandler(ResultHandler handler) {
        resultHandler = handler;
    }

    /** Opens the camera and starts scanning; does nothing when no camera can be opened. */
    public void d() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera != null && surfaceReady) {
            startPreview(preview.getHolder());
        }
    }

    /** Stops scanning and releases the camera. */
    public void f() {
        if (camera == null) {
            return;
        }
        camera.setPreviewCallback(null);
        try {
            camera.stopPreview();
        } catch (RuntimeException ignored) {
        }
        camera.release();
        camera = null;
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            f();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) {
            startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        f();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size;
        try {
            size = camera.getParameters().getPreviewSize();
        } catch (RuntimeException e) {
            return;
        }
        // The whole preview frame is decoded as the camera delivers it; the dm7 library first
        // crops the frame to the view finder's framing rectangle.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        final Result result;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return;
        } finally {
            reader.reset();
        }
        // Only the preview callback is removed here, so the preview stays live and the result
        // handler is kept until f() runs; the dm7 library clears its result handler and stops the
        // camera preview before it hands over the result.
        camera.setPreviewCallback(null);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (resultHandler != null) {
                    resultHandler.handleResult(result);
                }
            }
        });
    }
}
