/*
 * Supplies block thumbnails on demand for two separate slots, 0 and 1. Each slot holds a map of
 * finished bitmaps and a map of pending loads, both keyed by block index. getBitmap returns a
 * finished bitmap or null, and on a miss submits a ThumbnailLoader to a one-thread executor, so
 * blocks load one at a time. The loader asks ZWDwgJni for a thumbnail file, decodes and deletes
 * it, then posts back to the requesting thread's Handler. There the bitmap is stored, the pending
 * entry dropped and the block picker activity, if present, updated. All maps are held weakly, so
 * the garbage collector may drop them and they are recreated empty.
 */
package app.error;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.ElreVan.Api.Activity.ZWBlockPickerActivity;
import com.ElreVan.Api.Jni.ZWDwgJni;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class BlockThumbnailCache {
    private static BlockThumbnailCache instance;
    /**
     * Thumbnail edge of 80 dp, converted to pixels once when the class loads.
     */
    private static int thumbSize = ElreVan_Api_Utility.dip2px(80.0f);
    /**
     * Set by clearCaches and reset when the slot's pending map is recreated. A loader's result is
     * discarded only while this flag is set and its block has no pending entry.
     */
    private boolean cleared0;
    private boolean cleared1;
    /**
     * Weak references let memory pressure drop a whole slot; getBitmapCache and getFutureCache
     * then hand out fresh empty maps.
     */
    private WeakReference<HashMap<Integer, Bitmap>> bitmapCache0;
    private WeakReference<HashMap<Integer, Bitmap>> bitmapCache1;
    private WeakReference<HashMap<Integer, Future<?>>> futureCache0;
    private WeakReference<HashMap<Integer, Future<?>>> futureCache1;
    /**
     * A single worker thread, so loads run in the order they were submitted.
     */
    private ExecutorService executor;

    private BlockThumbnailCache() {
        this.bitmapCache1 = new WeakReference<HashMap<Integer, Bitmap>>(null);
        this.futureCache1 = new WeakReference<HashMap<Integer, Future<?>>>(null);
        this.bitmapCache0 = new WeakReference<HashMap<Integer, Bitmap>>(null);
        this.futureCache0 = new WeakReference<HashMap<Integer, Future<?>>>(null);
        this.cleared0 = false;
        this.cleared1 = false;
        this.executor = Executors.newFixedThreadPool(1);
    }

    public static synchronized BlockThumbnailCache getInstance() {
        if (BlockThumbnailCache.instance == null) {
            BlockThumbnailCache.instance = new BlockThumbnailCache();
        }
        return BlockThumbnailCache.instance;
    }

    /**
     * Only slots 0 and 1 have storage; any other index returns null.
     */
    public HashMap<Integer, Bitmap> getBitmapCache(int cacheIndex) {
        if (cacheIndex == 0) {
            HashMap<Integer, Bitmap> cache = this.bitmapCache0.get();
            if (cache == null) {
                cache = new HashMap();
                this.bitmapCache0 = new WeakReference<HashMap<Integer, Bitmap>>(cache);
            }
            return cache;
        }
        if (cacheIndex == 1) {
            HashMap<Integer, Bitmap> cache = this.bitmapCache1.get();
            if (cache == null) {
                cache = new HashMap();
                this.bitmapCache1 = new WeakReference<HashMap<Integer, Bitmap>>(cache);
            }
            return cache;
        }
        return null;
    }

    public HashMap<Integer, Future<?>> getFutureCache(int cacheIndex) {
        if (cacheIndex == 0) {
            HashMap<Integer, Future<?>> cache = this.futureCache0.get();
            if (cache == null) {
                // A new map no longer tracks earlier loads, so the cleared flag is reset together
                // with it.
                this.cleared0 = false;
                cache = new HashMap();
                this.futureCache0 = new WeakReference<HashMap<Integer, Future<?>>>(cache);
            }
            return cache;
        }
        if (cacheIndex == 1) {
            HashMap<Integer, Future<?>> cache = this.futureCache1.get();
            if (cache == null) {
                this.cleared1 = false;
                cache = new HashMap();
                this.futureCache1 = new WeakReference<HashMap<Integer, Future<?>>>(cache);
            }
            return cache;
        }
        return null;
    }

    public boolean isCleared(int cacheIndex) {
        if (cacheIndex == 0) {
            return this.cleared0;
        }
        if (cacheIndex == 1) {
            return this.cleared1;
        }
        // Unknown slots count as cleared.
        return true;
    }

    public Bitmap getBitmap(int blockIndex, int cacheIndex) {
        HashMap<Integer, Bitmap> bitmapCache = this.getBitmapCache(cacheIndex);
        if (bitmapCache.containsKey(blockIndex)) {
            return bitmapCache.get(blockIndex);
        }
        // A block that already has a pending future is not submitted again, so repeated calls
        // during a load return null without queuing duplicates.
        HashMap<Integer, Future<?>> futureCache = this.getFutureCache(cacheIndex);
        if (!futureCache.containsKey(blockIndex)) {
            futureCache.put(blockIndex, this.executor.submit(new ThumbnailLoader(blockIndex, cacheIndex, this)));
        }
        return null;
    }

    public void clearCaches() {
        // Only slot 0's maps are emptied, but both cleared flags are set. Loaders whose block was
        // removed from slot 0's pending map will then drop their result.
        this.getBitmapCache(0).clear();
        this.getFutureCache(0).clear();
        this.cleared0 = true;
        this.cleared1 = true;
    }

    @Override
    protected void finalize() throws Throwable {
        // The worker is stopped only when the singleton itself is garbage collected.
        this.executor.shutdown();
        super.finalize();
    }

    public static class ThumbnailLoader implements Runnable {
        private int blockIndex;
        private int cacheIndex;
        /**
         * Held weakly so that a queued loader does not keep the cache alive.
         */
        private WeakReference<BlockThumbnailCache> cacheRef;
        private Handler handler;

        public ThumbnailLoader(int blockIndex, int cacheIndex, BlockThumbnailCache cache) {
            this.blockIndex = blockIndex;
            this.cacheIndex = cacheIndex;
            this.cacheRef = new WeakReference<BlockThumbnailCache>(cache);
            // A Handler built without arguments binds to the Looper of the constructing thread.
            // getBitmap must therefore run on a thread that has a Looper, and results are applied
            // on that thread.
            this.handler = new Handler();
        }

        @Override
        public void run() {
            int currentIndex = this.blockIndex;
            // Runs on the executor thread; a null result means no thumbnail was produced.
            String imageFile = ZWDwgJni.getBlockThumbWithBlockIndex(currentIndex, this.cacheIndex, BlockThumbnailCache.thumbSize);
            if (imageFile == null) {
                // Removing the pending entry lets a later getBitmap retry this block.
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ThumbnailLoader.this.cacheRef.get().getFutureCache(ThumbnailLoader.this.cacheIndex).remove(ThumbnailLoader.this.blockIndex);
                    }
                });
                return;
            }
            // If no file exists at the returned path, nothing is posted and the pending entry
            // stays. The block is then not requested again until that map is cleared or recreated.
            if (ElreVan_Api_FileManager.fileExistAtPath(imageFile)) {
                final Bitmap thumbnail = BitmapFactory.decodeFile(imageFile);
                // The thumbnail file is deleted right after decoding, whether or not decoding
                // succeeded.
                ElreVan_Api_FileManager.deleteFileAtPath(imageFile);
                this.handler.postDelayed((Runnable) new Runnable() {
                    @Override
                    public void run() {
                        // Skips the result if its pending entry was cleared while the slot is
                        // marked cleared. A new getBitmap for the same block adds the entry back
                        // and lets this result through.
                        if (!ThumbnailLoader.this.cacheRef.get().getFutureCache(ThumbnailLoader.this.cacheIndex).containsKey(ThumbnailLoader.this.blockIndex) && ThumbnailLoader.this.cacheRef.get().isCleared(ThumbnailLoader.this.cacheIndex)) {
                            return;
                        }
                        ThumbnailLoader.this.cacheRef.get().getFutureCache(ThumbnailLoader.this.cacheIndex).remove(ThumbnailLoader.this.blockIndex);
                        if (thumbnail != null) {
                            ThumbnailLoader.this.cacheRef.get().getBitmapCache(ThumbnailLoader.this.cacheIndex).put(ThumbnailLoader.this.blockIndex, thumbnail);
                            // The activity is looked up at delivery time, so when none is
                            // available the bitmap still stays in the cache.
                            ZWBlockPickerActivity activity = (ZWBlockPickerActivity) ZWBlockPickerActivity.activityHolder.getActivity();
                            if (activity != null) {
                                activity.setBlockPreview(ThumbnailLoader.this.blockIndex, thumbnail);
                            }
                        }
                    }
                }, 50L);
            }

        }
    }
}
