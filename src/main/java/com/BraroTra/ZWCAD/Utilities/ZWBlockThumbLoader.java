/*
 * Lazily builds thumbnail bitmaps for drawing blocks by index, one job at a time on a single
 * background thread. On a miss, loadBlockThumb returns null, submits a job and records its Future
 * in mLoaderCache, so an index is never queued twice. The job asks the native layer for a
 * temporary image file, decodes it and deletes it. It then posts back to the thread that created
 * it, which stores the bitmap, clears the pending entry and tells the viewer activity to refresh
 * that block.
 */
package com.BraroTra.ZWCAD.Utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.BraroTra.ZWCAD.Activity.ZWDwgViewerActivity;
import com.BraroTra.ZWCAD.Jni.ZWDwgJni;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ZWBlockThumbLoader {

	private static ZWBlockThumbLoader mBlockThumbLoader;

	/**
	 * Held weakly, so the whole bitmap map can be collected; getCache then starts a new empty one.
	 */
	private WeakReference<HashMap<Integer, Bitmap>> mCache = new WeakReference<HashMap<Integer, Bitmap>>(
			null);
	/**
	 * Block indexes with a job queued or running; these are not submitted again until the entry is
	 * removed.
	 */
	HashMap<Integer, Future<?>> mLoaderCache = new HashMap<Integer, Future<?>>();

	/**
	 * Thumbnail edge in pixels, converted from 88 dp.
	 */
	private static int sBlockThumbSize = ZWUtility.dip2px(88);

	/**
	 * A single thread runs the jobs one after another in submission order.
	 */
	private ExecutorService sExecutor = Executors.newFixedThreadPool(1);

	private ZWBlockThumbLoader() {
	}

	public synchronized static ZWBlockThumbLoader shareInstance() {
		if (mBlockThumbLoader == null) {
			mBlockThumbLoader = new ZWBlockThumbLoader();
		}

		return mBlockThumbLoader;
	}

	public HashMap<Integer, Bitmap> getCache() {
		HashMap<Integer, Bitmap> cache = mCache.get();
		if (cache == null) {
			cache = new HashMap<Integer, Bitmap>();
			mCache = new WeakReference<HashMap<Integer, Bitmap>>(cache);
		}
		return cache;
	}

	/**
	 * Returns null on a miss; the bitmap arrives later through refreshBlockThumb on the viewer
	 * activity.
	 */
	public Bitmap loadBlockThumb(int blockIndex) {
		HashMap<Integer, Bitmap> cache = getCache();
		Bitmap thumb = null;
		if (cache.containsKey(blockIndex)) {
			thumb = cache.get(blockIndex);
		} else if (!mLoaderCache.containsKey(blockIndex)) {
			mLoaderCache.put(blockIndex,
					sExecutor.submit(new BlockThumbLoader(blockIndex, this)));
		}
		return thumb;
	}

	/**
	 * A job that finishes after this finds its index gone from mLoaderCache and drops its bitmap.
	 */
	public void removeAllThumb() {
		getCache().clear();
		mLoaderCache.clear();
	}

	@Override
	protected void finalize() throws Throwable {
		sExecutor.shutdown();
		super.finalize();
	}

	public static class BlockThumbLoader implements Runnable {

		int mBlockIndex;
		WeakReference<ZWBlockThumbLoader> mLoader;

		private Handler mHandler;

		public BlockThumbLoader(int blockIndex, ZWBlockThumbLoader loader) {
			super();
			mBlockIndex = blockIndex;
			mLoader = new WeakReference<ZWBlockThumbLoader>(loader);
			// The Handler binds to the Looper of the constructing thread, so the constructor must
			// run on a thread that has one, and results are posted back there.
			mHandler = new Handler();
		}

		@Override
		public void run() {
			String tempThumbPath = ZWDwgJni.getBlockThumbWithBlockIndex(
					mBlockIndex, sBlockThumbSize);

			// With no file produced, the pending entry is removed so a later loadBlockThumb call
			// can try again.
			if (tempThumbPath == null) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						mLoader.get().mLoaderCache.remove(mBlockIndex);
					}
				});
			} else if (ZWFileManager.fileExistAtPath(tempThumbPath)) {
				final Bitmap bitmap = BitmapFactory.decodeFile(tempThumbPath);

				// The temporary file is removed right after decoding, whether or not decoding
				// succeeded.
				ZWFileManager.deleteFileAtPath(tempThumbPath);

				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// This check discards results whose pending entry was cleared by
						// removeAllThumb while the job ran.
						if (mLoader.get().mLoaderCache.containsKey(mBlockIndex)) {
							mLoader.get().mLoaderCache.remove(mBlockIndex);
							if (bitmap != null) {
								mLoader.get().getCache()
										.put(mBlockIndex, bitmap);

								ZWDwgViewerActivity viewerActivity = (ZWDwgViewerActivity) ZWDwgViewerActivity.sRunnableProcesser
										.getActivity();
								if (viewerActivity != null) {
									viewerActivity.refreshBlockThumb(
											mBlockIndex, bitmap);
								}
							}
						}
					}
				}, 50);
			}
		}
	}
}
