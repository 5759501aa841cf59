/*
 * A singleton that drives native drawing (ZWDwgJni) onto a SurfaceHolder through an EGL context.
 * setSurfaceHolder and resize only record pending work as need* flags. render carries that work
 * out in a fixed order: destroy the native surface, destroy the texture and EGL, create EGL and
 * the texture, then create the surface. Afterwards it draws and swaps buffers, or only asks the
 * native side for a redraw when no EGL exists. A static lock guards both the instance and every
 * public state change. isReady reports whether any work is pending, and the export methods return
 * 2 for not ready, 1 for success and 0 for failure.
 */
package app.error;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.EGL14;
import android.view.SurfaceHolder;

import com.ElreVan.Api.Activity.ActivityDispatch;
import com.ElreVan.Api.Activity.ZWDwgViewerActivity;
import com.ElreVan.Api.Jni.ZWDwgJni;
import com.ElreVan.Api.R;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public final class DwgRenderer {
    /**
     * Static, so it also serializes getInstance and destroyInstance against rendering.
     */
    private static Object lock = new Object();
    private static DwgRenderer instance = new DwgRenderer();

    private SurfaceHolder surfaceHolder;
    private int width = 0;
    private int height = 0;
    private EGLDisplay eglDisplay = null;
    private EGLSurface eglSurface = null;
    private EGLContext eglContext = null;
    private EGL10 egl = null;
    /**
     * These flags are set by setSurfaceHolder, resize, render and isReady, and each one is cleared
     * by render right after its step runs.
     */
    private boolean needCreateSurface = false;
    private boolean needDestroySurface = false;
    private boolean needCreateTexture = false;
    private boolean needDestroyTexture = false;
    private boolean needResize = false;

    /**
     * Steps: default display, initialize, first config with a window surface, 8-bit RGB and a
     * 16-bit depth buffer, an OpenGL ES 3 context, a window surface on surfaceHolder, then make it
     * current. Any failure calls releaseEgl, which leaves egl null, so render falls back to
     * needRedraw. eglMakeCurrent binds the context to the calling thread, so rendering must happen
     * on that same thread.
     */
    private void initEgl() {
        egl = (EGL10) EGLContext.getEGL();
        eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        if (EGL10.EGL_NO_DISPLAY == eglDisplay) {
            releaseEgl();
            return;
        }

        int[] egLversion = new int[2];
        if (!egl.eglInitialize(eglDisplay, egLversion)) {
            releaseEgl();
            return;
        }

        // EGL attribute lists are key/value pairs ended by EGL_NONE.
        int[] configAttribs = {egl.EGL_SURFACE_TYPE, egl.EGL_WINDOW_BIT, egl.EGL_RED_SIZE, 8, egl.EGL_GREEN_SIZE, 8, egl.EGL_BLUE_SIZE, 8, egl.EGL_DEPTH_SIZE, 16, egl
                .EGL_NONE};

        EGLConfig[] configs = new EGLConfig[1];
        int[] configNum = new int[1];
        // Only one config is requested; configNum[0] of 0 means nothing matched the attributes.
        if (!egl.eglChooseConfig(eglDisplay, configAttribs, configs, 1, configNum)
                || configNum[0] <= 0) {
            releaseEgl();
            return;
        }
        EGLConfig config = configs[0];

        int[] attributes_list = new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 3, EGL10.EGL_NONE};
        eglContext = egl.eglCreateContext(eglDisplay
                , config, EGL10.EGL_NO_CONTEXT, attributes_list);
        if (EGL10.EGL_NO_CONTEXT == eglContext) {
            releaseEgl();
            return;
        }

        // eglCreateWindowSurface can throw instead of returning EGL_NO_SURFACE, so both outcomes
        // lead to releaseEgl.
        try {
            eglSurface = egl.eglCreateWindowSurface(eglDisplay, config, surfaceHolder, null);
        } catch (Exception e) {
            releaseEgl();
            return;
        }

        if (EGL10.EGL_NO_SURFACE == eglSurface) {
            releaseEgl();
            return;
        }

        if (!egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            releaseEgl();
            return;
        }
    }

    private void createNativeSurface(int width, int height) {
        ZWDwgJni.createSurface(width, height);
    }

    /**
     * EGL is built first so the native texture is created with a context current.
     */
    private void createNativeTexture() {
        initEgl();
        ZWDwgJni.createTexture();
    }

    private void destroyNativeSurface() {
        ZWDwgJni.destorySurface();
    }

    /**
     * The native texture is freed while its context still exists, and only then is EGL torn down.
     */
    private void destroyNativeTexture() {
        ZWDwgJni.destoryTexture();
        releaseEgl();
    }

    /**
     * This unbinds the context, then destroys the surface and context and terminates the display,
     * skipping any handle that was never made. It sets egl to null in every case, which the rest
     * of the class reads as "no EGL available".
     */
    private void releaseEgl() {
        if (eglDisplay != null && EGL10.EGL_NO_DISPLAY != eglDisplay) {
            egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            if (eglSurface != null && EGL10.EGL_NO_SURFACE != eglSurface) {
                egl.eglDestroySurface(eglDisplay, eglSurface);
                eglSurface = null;
            }
            if (eglContext != null && EGL10.EGL_NO_CONTEXT != eglContext) {
                egl.eglDestroyContext(eglDisplay, eglContext);
                eglContext = null;
            }
            egl.eglTerminate(eglDisplay);
            eglDisplay = null;
        }
        egl = null;
    }

    /**
     * Posts through the viewer activity's queue, so the failure report waits until an activity is
     * attached and then runs on the UI thread.
     */
    private void showExportError() {
        ZWDwgViewerActivity.activityHolder.post(new Runnable() {
            @Override
            public void run() {
                ZWDwgViewerActivity activity = (ZWDwgViewerActivity) ZWDwgViewerActivity
                        .activityHolder.getActivity();
                activity.onExportFinished(0, false, R.string.ExportFileFailed);
            }
        });
    }

    /**
     * Returns the cached string if one exists. Otherwise it queries EGL_EXTENSIONS on the default
     * display and caches only a non-null answer.
     */
    public static String queryGlExtensions() {
        String extensions = ElreVan_Api_Utility.getOpenGLExtensionsString();
        if (extensions == null) {
            EGL10 egl = (EGL10) EGLContext.getEGL();
            EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            extensions = egl.eglQueryString(display, EGL10.EGL_EXTENSIONS);
            if (extensions != null) {
                ElreVan_Api_Utility.setOpenGLExtensionsString(extensions);
            }
        }
        return extensions;
    }

    public static DwgRenderer getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new DwgRenderer();
            }
            return instance;
        }
    }

    private void notifySnapshotStart() {
        ZWDwgViewerActivity.activityHolder.post(new Runnable() {
            @Override
            public void run() {
                ActivityDispatch.dispatchReset(ZWDwgViewerActivity
                        .activityHolder.getActivity());
            }
        });
    }

    public void release() {
        synchronized (lock) {
            releaseEgl();
        }
    }

    /**
     * Result codes: 2 while isReady is false, 1 when the native call succeeds, 0 when it fails.
     * exportImage uses the same codes.
     */
    public int createThumbnail() {
        synchronized (lock) {
            if (!this.isReady()) {
                return 2;
            }
            if (ZWDwgJni.createThumbnailImage()) {
                return 1;
            } else {
                return 0;
            }

        }
    }

    public int exportImage(String exportfilename, int type, boolean backgroundTransparent,
                           long viewSetting) {
        synchronized (lock) {
            if (!this.isReady()) {
                return 2;
            }
            if (ZWDwgJni.exportImageNative(exportfilename, type, backgroundTransparent,
                    viewSetting)) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Besides releasing EGL, this clears the static instance, so the next getInstance builds a
     * fresh renderer with no holder and all flags false.
     */
    public void destroyInstance() {
        synchronized (lock) {
            if (egl != null) {
                releaseEgl();
            }
            instance = null;
        }
    }

    /**
     * Example: after resize(800, 600) with EGL alive, render(false) sees needResize, destroys the
     * native surface and recreates it at 800x600, then draws.
     */
    public void render(boolean isSizeChanged) {
        synchronized (lock) {
            // A surface that became invalid while EGL exists schedules a full teardown of the
            // surface, the texture and EGL.
            if (!needDestroyTexture && egl != null) {
                if (surfaceHolder != null && !surfaceHolder.getSurface().isValid()) {
                    needDestroyTexture = true;
                    needDestroySurface = true;
                }
            }
            if (isSizeChanged) {
                if (egl != null) {
                    needDestroySurface = true;
                }
                needCreateSurface = true;
            }
            if (needResize) {
                if (egl != null) {
                    needDestroySurface = true;
                }
                needCreateSurface = true;
                needResize = false;
            }

            // Order matters: the surface goes before the texture, because destroying the texture
            // releases EGL. The texture is created before the surface, so the surface is made with
            // a context current.
            if (needDestroySurface) {
                destroyNativeSurface();
                needDestroySurface = false;
            }

            if (needDestroyTexture) {
                destroyNativeTexture();
                needDestroyTexture = false;
            }

            if (needCreateTexture) {
                createNativeTexture();
                needCreateTexture = false;
            }

            if (needCreateSurface) {
                createNativeSurface(width, height);
                needCreateSurface = false;
            }

            // Without EGL, because setup failed or was torn down, nothing is drawn; the native
            // side is only told that a redraw is needed.
            if (egl != null) {
                ZWDwgJni.drawFrame();
                egl.eglSwapBuffers(eglDisplay, eglSurface);
            } else {
                ZWDwgJni.needRedraw();
            }
        }
    }

    /**
     * Replacing a holder while EGL exists schedules teardown of the old one. A non-null holder
     * schedules texture and surface creation for the next render. A null holder only tears down.
     */
    public void setSurfaceHolder(SurfaceHolder holder) {
        synchronized (lock) {
            if (surfaceHolder != null && egl != null) {
                needDestroyTexture = true;
                needDestroySurface = true;
            }
            surfaceHolder = holder;
            if (surfaceHolder != null) {
                needCreateTexture = true;
                needCreateSurface = true;
                ZWDwgJni.needRedraw();
            }
        }
    }

    /**
     * Only a real change is recorded. For example, a second resize(800, 600) does nothing, and the
     * rebuild itself waits for render.
     */
    public void resize(int width, int height) {
        synchronized (lock) {
            if (this.width != width || this.height != height) {
                this.width = width;
                this.height = height;
                needResize = true;
                ZWDwgJni.resize();
            }
        }
    }

    /**
     * It is not synchronized itself, but every caller in this class holds lock. A missing or
     * invalid surface schedules teardown here, so readiness is false until render has carried out
     * every pending step.
     */
    public boolean isReady() {
        if (!needDestroyTexture) {
            if (surfaceHolder == null
                    || (surfaceHolder != null && !surfaceHolder.getSurface().isValid())) {
                needDestroyTexture = true;
                needDestroySurface = true;
            }
        }
        if (needDestroyTexture || needDestroySurface || needCreateTexture || needCreateSurface) {
            return false;
        }

        return true;
    }

    /**
     * The native side writes the snapshot to a temp file, which is re-encoded as JPEG at quality
     * 80 under fileName; success or failure is posted to the viewer activity.
     */
    public int saveSnapshot(final Context context, final String fileName) {
        synchronized (lock) {
            if (!this.isReady()) {
                return 2;
            }
            // The reset notice is posted before the native snapshot runs, and it reaches the UI
            // through the activity queue.
            notifySnapshotStart();

            String tempFileName = ElreVan_Api_FileManager.getTempFilePath();
            if (!ZWDwgJni.drawSnapshot((tempFileName))) {
                ElreVan_Api_FileManager.deleteFileAtPath(tempFileName);
                showExportError();
                return 0;
            }
            // The image is decoded into memory before the temp file is deleted.
            Bitmap tempBitmap = BitmapFactory.decodeFile(tempFileName);
            ElreVan_Api_FileManager.deleteFileAtPath(tempFileName);
            try {
                FileOutputStream fs = new FileOutputStream(fileName);
                try {
                    tempBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fs);
                    fs.flush();
                } finally {
                    fs.close();
                }
            } catch (FileNotFoundException e) {
                ElreVan_Api_FileManager.deleteFileAtPath(tempFileName);
                showExportError();
                return 0;
            } catch (IOException e) {
                // When writing fails, the partly written output file is removed.
                ElreVan_Api_FileManager.deleteFileAtPath(fileName);
                showExportError();
                return 0;
            }
            // On success, onExportSucceeded is posted to the viewer activity, and 1 is returned
            // right away without waiting for it to run.
            ZWDwgViewerActivity.activityHolder.post(new Runnable() {
                @Override
                public void run() {
                    ZWDwgViewerActivity activity = (ZWDwgViewerActivity) ZWDwgViewerActivity
                            .activityHolder.getActivity();
                    activity.onExportSucceeded(0, false);
                }
            });
            return 1;
        }
    }
}
