package com.BraroTra.ZWCAD.Utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

/**
 * Icons of the file lists, decoded once from their drawables and kept under a name.
 */
public class BitmapCache {
    private static BitmapCache instance = null;
    private static Context context = null;

    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(64);

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static synchronized BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    public static BitmapCache shareInstance() {
        return getInstance();
    }

    /**
     * The drawable's bitmap, decoded on first use; null when it cannot be decoded.
     */
    public Bitmap getBitmap(int resId, String key) {
        Bitmap bitmap = cache.get(key);
        if (bitmap == null && context != null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            if (bitmap != null) {
                cache.put(key, bitmap);
            }
        }
        return bitmap;
    }
}
