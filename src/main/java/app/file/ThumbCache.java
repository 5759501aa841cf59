/*
 * Keeps thumbnails for local files in a single cache that looks in memory first, then in a
 * thumbnail file on disk, and otherwise queues a background task and returns null. Each ThumbTask
 * builds the bitmap on a pool of 3 threads and writes it to the thumbnail path. It then posts back
 * to the thread that constructed it, where it clears the pending entry, stores the bitmap and
 * announces it through the metadata object or the cache's observers. A caller gets the bitmap by
 * calling getThumbnail again after that notice.
 */
package app.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.ElreVan.Api.Jni.ZWDwgJni;
import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;
import com.BraroTra.ZWCAD.Client.ZWClient;
import com.BraroTra.ZWCAD.Meta.MetaUpdateNotice;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import app.error.BitmapSampler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Observable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ThumbCache extends Observable {
    /**
     * Decode target in pixels: 182 dp scaled for the screen density.
     */
    private static final float thumbSize = ElreVan_Api_Utility.dip2px(182.0F);

    private static ThumbCache instance = null;

    public static synchronized ThumbCache getInstance() {
        if (instance == null) {
            instance = new ThumbCache();
        }
        return instance;
    }

    private ThumbCache() {

    }

    /**
     * Held weakly: once nothing else holds the map it can be collected, and getCache then starts
     * an empty one. Its entries are rebuilt from the thumbnail files on disk.
     */
    private WeakReference<HashMap<String, Bitmap>> cache = new WeakReference<>(null);

    public HashMap<String, Bitmap> getCache() {
        HashMap<String, Bitmap> map = cache.get();
        if (map == null) {
            map = new HashMap<String, Bitmap>();
            cache = new WeakReference<>(map);
        }
        return map;
    }

    /**
     * Source paths that have a task queued or running. It keeps one task per path, and each entry
     * is removed in its task's posted result.
     */
    private HashMap<String, Future<?>> pending = new HashMap<>();

    private ExecutorService executor = Executors.newFixedThreadPool(3);

    /**
     * path must equal the task's sourcePath, because the task stores and clears entries under that
     * key. A disk thumbnail that fails to decode falls through to regeneration, and a missing
     * source returns null without queuing.
     */
    public Bitmap getThumbnail(String path, String thumbPath, Runnable runner) {
        HashMap<String, Bitmap> cache = getCache();
        if (cache.containsKey(path)) {
            return cache.get(path);
        }

        if (ElreVan_Api_FileManager.fileExistAtPath(thumbPath)) {
            Bitmap bitmap = BitmapFactory.decodeFile(thumbPath);
            if (bitmap != null) {
                cache.put(path, bitmap);
                return bitmap;
            }
        }

        if (!ElreVan_Api_FileManager.fileExistAtPath(path))
            return null;

        if (!pending.containsKey(path)) {
            pending.put(path, executor.submit(runner));
        }

        return null;
    }

    /**
     * Writes the decoded bitmap as PNG, where the quality argument has no effect, and returns it.
     * If writing fails it returns null, so nothing is cached even though decoding worked.
     */
    private static Bitmap decodeAndSave(String path, String thumbPath) {
        Bitmap bitmap = BitmapSampler.decodeFile(path, thumbSize);
        if (bitmap == null)
            return null;

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 0x64, stream);
        FileOutputStream out = null;
        try {
            File file = new File(thumbPath);
            out = new FileOutputStream(file);
            out.write(stream.toByteArray());
            out.flush();
            out.close();
        } catch (IOException e) {
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }

        return bitmap;
    }

    public static class ImageThumbTask extends ThumbTask {

        public ImageThumbTask(ZWClient client, ZWMetaData metaData, String path, ThumbCache cache) {
            super(client, metaData, path, cache);
        }

        @Override
        protected Bitmap createThumbnail(String path, String thumbPath) {
            return decodeAndSave(path, thumbPath);
        }

    }

    public static class DwgThumbTask extends ThumbTask {

        public DwgThumbTask(ZWClient client, ZWMetaData metaData, String path, ThumbCache cache) {
            super(client, metaData, path, cache);
        }

        @Override
        protected Bitmap createThumbnail(String path, String thumbPath) {
            // The native call yields the path of an intermediate image, which is deleted once the
            // thumbnail has been saved from it.
            String waterPath = ZWDwgJni.dwgThumb(path);
            if (waterPath == null)
                return null;

            if (ElreVan_Api_FileManager.fileExistAtPath(waterPath)) {
                // Removes any older thumbnail before writing the new one.
                new File(thumbPath).delete();
                Bitmap bitmap = decodeAndSave(waterPath, thumbPath);
                ElreVan_Api_FileManager.deleteFileAtPath(waterPath);
                return bitmap;
            }
            return null;
        }

    }

    @Override
    protected void finalize() throws Throwable {
        executor.shutdown();
        super.finalize();
    }

    public static abstract class ThumbTask implements Runnable {
        private WeakReference<ThumbCache> owner;
        private Handler handler;
        private ZWClient client;
        private ZWMetaData metaData;
        private String sourcePath;
        private String thumbPath;

        /**
         * Must be built on a thread with a Looper, because the no-argument Handler binds to the
         * current thread's Looper. With metadata, the paths come from its name; otherwise
         * sourcePath is taken as relative to the client root. The thumbnail's parent directory is
         * created so the later write can succeed.
         */
        public ThumbTask(ZWClient client, ZWMetaData metaData, String sourcePath, ThumbCache cache) {
            super();
            this.client = client;
            this.metaData = metaData;
            this.owner = new WeakReference<ThumbCache>(cache);
            this.handler = new Handler();
            if (this.metaData != null) {
                this.sourcePath = ZWString.stringByAppendPathComponent(this.client.rootLocalPath(), this.metaData.getName());
                this.thumbPath = this.client.metaThumbImagePath(this.metaData);
            } else {
                this.sourcePath = ZWString.stringByAppendPathComponent(this.client.rootLocalPath(), sourcePath);
                this.thumbPath = this.client.metaThumbImagePath(sourcePath);
            }
            String parent = ZWString.deleteLastPathComponent(this.thumbPath);
            if (!ElreVan_Api_FileManager.fileExistAtPath(parent))
                ElreVan_Api_FileManager.createDirectoryAtPath(parent);
        }

        @Override
        public void run() {
            final Bitmap bitmap = createThumbnail(sourcePath, thumbPath);
            Runnable onResult = new Runnable() {
                @Override
                public void run() {
                    ThumbCache o = owner.get();
                    o.pending.remove(sourcePath);

                    if (bitmap == null)
                        return;

                    owner.get().getCache().put(sourcePath, bitmap);
                    if (metaData != null) {
                        metaData.notifyChanged();
                    } else {
                        instance.notifyThumbReady(client, sourcePath);
                    }
                }
            };

            // The result is handled 50 ms later on the constructing thread. A null bitmap still
            // clears the pending entry, so a later getThumbnail queues a new attempt.
            handler.postDelayed(onResult, 50);
        }

        protected abstract Bitmap createThumbnail(String path, String thumbPath);

    }

    public void notifyThumbReady(ZWClient client, String path) {
        // Observable delivers nothing unless setChanged is called first.
        setChanged();
        notifyObservers(new MetaUpdateNotice(client, path));
    }

    /**
     * Drops only the memory entry; the thumbnail file stays, so the next getThumbnail reloads it
     * from disk.
     */
    public void removeCache(String path) {
        HashMap<String, Bitmap> cache = getCache();
        if (cache.containsKey(path)) {
            cache.remove(path);
        }
    }

}
