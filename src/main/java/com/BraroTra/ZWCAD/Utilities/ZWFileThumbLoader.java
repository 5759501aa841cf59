/*
 * Produces and caches thumbnail bitmaps for listed files. loadFileThumb returns a cached bitmap or
 * one decoded from a saved thumbnail file. Otherwise it submits the caller's ThumbLoader to a pool
 * of three threads, keyed by path so the same file is not queued twice. The loader builds a framed
 * PNG thumbnail, writes it to disk and posts back to the thread that created it, where it clears
 * the pending entry, caches the bitmap and notifies the file's metadata. The in-memory cache is
 * held through a weak reference, so it can be dropped and recreated empty at any time.
 */
package com.BraroTra.ZWCAD.Utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;

import com.BraroTra.ZWCAD.Client.ZWClient;
import com.ElreVan.Api.Jni.ZWDwgJni;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ZWFileThumbLoader {
    /**
     * Used for alpha and all three colour channels, giving a half-transparent grey frame.
     */
    private static final int thumbMaginColor = 180;
    private static final int thumbFullSize = ZWUtility.dip2px(128);
    private static final float thumbSize = ZWUtility.dip2px(100);
    private static final int thumbMagin = ZWUtility.dip2px(14);

    private static ZWFileThumbLoader mFileThumbLoader;
    /**
     * Starts empty so the first getCache call creates the map.
     */
    private WeakReference<HashMap<String, Bitmap>> mCache = new WeakReference<HashMap<String, Bitmap>>(null);
    /**
     * Pending jobs keyed by full file path; written by loadFileThumb and cleared by the Runnable
     * each loader posts back.
     */
    HashMap<String, Future<?>>mLoaderCache = new HashMap<String, Future<?>>();
    private ExecutorService sExecutor;

    public static synchronized ZWFileThumbLoader shareInstance() {
        if (mFileThumbLoader == null) {
            mFileThumbLoader = new ZWFileThumbLoader();
        }
        return mFileThumbLoader;
    }

    private ZWFileThumbLoader() {
        sExecutor = Executors.newFixedThreadPool(3);
    }

    public HashMap<String, Bitmap> getCache() {
        HashMap<String, Bitmap> cache = mCache.get();
        if (cache == null) {
            cache = new HashMap<String, Bitmap>();
            mCache = new WeakReference<HashMap<String, Bitmap>>(cache);
        }
        return cache;
    }

    /**
     * Icons share the thumbnail cache, keyed by extension instead of path; once an extension is
     * cached, later calls ignore drawableResourcesID for it.
     */
    public Bitmap getFileTypeBitmap(int drawableResourcesID, String fileExtension) {
        HashMap<String, Bitmap>cache = getCache();
        if (!cache.containsKey(fileExtension)) {
            cache.put(fileExtension, ZWImageResources.getBitmapById(drawableResourcesID));
        }
        return cache.get(fileExtension);
    }

    public static class ImageThumbLoader extends ThumbLoader {

        public ImageThumbLoader(ZWClient client, ZWMetaData meta, ZWFileThumbLoader loader) {
            super(client, meta, loader);
        }

        @Override
        protected Bitmap processThumb(String fullPath, String thumbImagePath) {
            return generateThumbFromFile(fullPath, thumbImagePath);
        }
    }

    public static class DwgThumbLoader extends ThumbLoader {
        public DwgThumbLoader(ZWClient client, ZWMetaData meta, ZWFileThumbLoader loader) {
            super(client, meta, loader);
        }

        @Override
        protected Bitmap processThumb(String fullPath, String thumbImagePath) {
            Bitmap bitmap = null;
            // Native code renders to a temporary image; the old thumbnail is deleted before the
            // new one is written, and the temporary image is deleted afterwards.
            String imagePath = ZWDwgJni.dwgThumb(fullPath);
            if (imagePath != null && ZWFileManager.fileExistAtPath(imagePath)) {
                File file = new File(thumbImagePath);
                file.delete();

                bitmap = generateThumbFromFile(imagePath, thumbImagePath);
                ZWFileManager.deleteFileAtPath(imagePath);
            }
            return bitmap;
        }
    }

    public static abstract class ThumbLoader implements Runnable{
        private ZWClient mClient;
        ZWMetaData mMeta;
        WeakReference<ZWFileThumbLoader> mLoader;
        private Handler mHandler;

        public ThumbLoader(ZWClient client, ZWMetaData meta, ZWFileThumbLoader loader) {
            mClient = client;
            mMeta = meta;
            mLoader = new WeakReference<ZWFileThumbLoader>(loader);
            // Handler() binds to the constructing thread's Looper, so loaders must be built on a
            // thread that has one; the constructor throws otherwise.
            mHandler = new Handler();
        }

        protected abstract Bitmap processThumb(String fullPath, String thumbImagePath);

        @Override
        public void run() {
            // This path is the key removed from mLoaderCache, so it must equal the path given to
            // loadFileThumb or the pending entry stays and blocks later retries.
            final String path = ZWString.stringByAppendPathComponent(mClient.rootLocalPath(), mMeta.getName());
            String thumbImagePath = mClient.metaThumbImagePath(mMeta);
            final Bitmap bitmap = processThumb(path, thumbImagePath);
            // Publish the result back on the handler's thread
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The pending entry is removed even when the bitmap is null, so a later
                    // loadFileThumb call can retry.
                    mLoader.get().mLoaderCache.remove(path);
                    if (bitmap != null) {
                        mLoader.get().getCache().put(path, bitmap);
                        mMeta.notifyChanged();
                    }
                }
            }, 50);
        }
    }

    /**
     * Checks memory first, then the thumbnail file, then queues runable if the source file exists
     * and no job is pending. A null result means the thumbnail is not ready; mMeta.notifyChanged
     * signals when the background job has cached it.
     */
    public Bitmap loadFileThumb(String path, String thumbImagePath, Runnable runable) {
        Bitmap out = null;
        HashMap<String, Bitmap> cache = getCache();
        if (cache.containsKey(path)) {
            out = cache.get(path);
        } else if (ZWFileManager.fileExistAtPath(thumbImagePath)
                && (out = BitmapFactory.decodeFile(thumbImagePath)) != null) {
            cache.put(path, out);
        } else if (ZWFileManager.fileExistAtPath(path) && !mLoaderCache.containsKey(path)) {
            mLoaderCache.put(path, sExecutor.submit(runable));
        }
        return out;
    }

    private static Bitmap generateThumbFromFile(String imagePath, String thumbImagPath) {
        Bitmap scaledBitmap = ZWBitmap.getResizedBitmap(imagePath, thumbSize, thumbSize, true);
        if (scaledBitmap == null) {
            return null;
        }

        Bitmap generatedBitmap = Bitmap.createBitmap(thumbFullSize, thumbFullSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(generatedBitmap);
        Paint paint = new Paint();
        RectF dest = new RectF();
        if (scaledBitmap.getWidth() > scaledBitmap.getHeight()) {
            // Trace in pixels with thumbSize 100, thumbFullSize 128 and thumbMagin 14: a 200x100
            // image gives actualSize 50, so dest is left 14, top 39, right 114, bottom 89, centred
            // vertically.
            float actualSize = thumbSize * (float)(scaledBitmap.getHeight())/(float)(scaledBitmap.getWidth());
            dest.left = thumbMagin;
            dest.top = ( thumbFullSize - actualSize ) / 2;
            dest.right = dest.left + thumbSize;
            dest.bottom = dest.top + actualSize;
        } else {
            float actualSize = thumbSize * (float)(scaledBitmap.getWidth())/(float)(scaledBitmap.getHeight());
            dest.left = ( thumbFullSize - actualSize ) / 2;
            dest.top = thumbMagin;
            dest.right = dest.left + actualSize;
            dest.bottom = dest.top + thumbSize;
        }
        canvas.drawBitmap(scaledBitmap, null, dest, paint);
        paint.setStrokeWidth(3);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setARGB(thumbMaginColor, thumbMaginColor, thumbMaginColor, thumbMaginColor);
        paint.setStyle(Paint.Style.STROKE);
        // The frame is always the full square from margin to thumbSize plus margin, whatever the
        // image's aspect ratio.
        canvas.drawRect(new RectF(thumbMagin, thumbMagin, thumbSize+thumbMagin, thumbSize+thumbMagin), paint);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // For PNG the quality argument is ignored, since the format is lossless.
        generatedBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        FileOutputStream fos = null;
        try {
            File file = new File(thumbImagPath);
            fos = new FileOutputStream(file);
            fos.write(byteArrayOutputStream.toByteArray());
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            // A failed write returns null even though the bitmap was drawn, so nothing is cached
            // and the job can run again.
            return null;
        } catch (IOException e) {
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
        return generatedBitmap;
    }

    /**
     * Only drops the in-memory copy; a thumbnail file left on disk is decoded again by
     * loadFileThumb.
     */
    public void removeThumbCache(String path) {
        HashMap<String, Bitmap>cache = getCache();
        if (cache.containsKey(path)) {
            cache.remove(path);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // shutdown lets tasks already submitted finish but accepts no new ones.
        sExecutor.shutdown();
        super.finalize();
    }

}
