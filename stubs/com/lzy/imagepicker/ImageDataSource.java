// Stand-in for the lzy imagepicker library (no registry serves it): finds the device's images through the media store, on a background thread,
// grouped by folder (newest first), and hands the folders to the listener on the main thread.
package com.lzy.imagepicker;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import com.lzy.imagepicker.bean.ImageFolder;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ImageDataSource {
    /** Receives the folders found. */
    public interface a_2 {
        void a(List<ImageFolder> imageFolders);
    }

    private static final String[] PROJECTION = {
            MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT, MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.DATE_ADDED};

    /** path, when not null, limits the search to images under that folder. */
    public ImageDataSource(final FragmentActivity activity, final String path, final a_2 listener) {
        // A plain thread queries once here; the library loads through the activity's
        // LoaderManager, which ties loading to the activity's lifecycle.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<ImageFolder> folders = load(activity, path);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.a(folders);
                    }
                });
            }
        }).start();
    }

    private static List<ImageFolder> load(FragmentActivity activity, String path) {
        String selection = path == null ? null : MediaStore.Images.Media.DATA + " like ?";
        String[] args = path == null ? null : new String[]{path + "%"};
        Map<String, ImageFolder> folders = new LinkedHashMap<String, ImageFolder>();
        Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                PROJECTION, selection, args, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return new ArrayList<ImageFolder>();
        }
        try {
            while (cursor.moveToNext()) {
                ImageItem item = new ImageItem();
                item.name = cursor.getString(0);
                item.path = cursor.getString(1);
                item.size = cursor.getLong(2);
                item.width = cursor.getInt(3);
                item.height = cursor.getInt(4);
                item.mimeType = cursor.getString(5);
                item.addTime = cursor.getLong(6);
                if (item.path == null) {
                    continue;
                }
                File dir = new File(item.path).getParentFile();
                String key = dir == null ? "" : dir.getAbsolutePath();
                ImageFolder folder = folders.get(key);
                if (folder == null) {
                    folder = new ImageFolder();
                    folder.name = dir == null ? "" : dir.getName();
                    folder.path = key;
                    folder.cover = item;
                    folders.put(key, folder);
                }
                folder.images.add(item);
            }
        } finally {
            cursor.close();
        }
        // The library also puts an all-images folder first and stores the list in the shared
        // picker; here only the per-folder entries come back and nothing is stored.
        return new ArrayList<ImageFolder>(folders.values());
    }
}
