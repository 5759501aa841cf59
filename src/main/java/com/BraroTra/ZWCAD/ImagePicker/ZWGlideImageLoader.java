/*
 * Adapts Glide to the image picker's ImageLoader interface, loading each image from a local path
 * turned into a file URI and caching it with DiskCacheStrategy.ALL.
 */
package com.BraroTra.ZWCAD.ImagePicker;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import com.BraroTra.ZWCAD.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lzy.imagepicker.loader.ImageLoader;

import java.io.File;

public class ZWGlideImageLoader implements ImageLoader {

    /** 根据路径加载图片 */
    @Override public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        // Grid thumbnails show ic_default_image while loading and when the file cannot be loaded.
        Glide.with(activity).load(Uri.fromFile(new File(path))).placeholder(R.drawable.ic_default_image).error(R.drawable.ic_default_image).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
    }

    /** 加载预览图片 */
    @Override public void displayImagePreview(Activity activity, String path, ImageView imageView, int width, int height) {
        // Previews set no placeholder or error drawable, unlike displayImage.
        Glide.with(activity).load(Uri.fromFile(new File(path))).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
    }

    @Override public void clearMemoryCache() {

    }

}
