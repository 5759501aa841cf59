package com.BraroTra.ZWCAD.ImagePicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.BraroTra.ZWCAD.AppStartSupport;
import com.BraroTra.ZWCAD.ZWApplication;
import com.lzy.imagepicker.bean.ImageItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * The picker lists the device's photos by folder; a photo tapped and confirmed in its preview is
 * handed back to the screen that asked for it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZWApplication.class)
public class ZWImagePickerActivityTest {

    /** The system's media store, holding one photo. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static because Robolectric builds the provider itself; the test sets it before
         * setupContentProvider.
         */
        static File photo;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Every query gets the same single row whatever its uri or selection;
            // MatrixCursor.addRow throws IllegalArgumentException when the value count differs
            // from the projection's column count, so the picker's projection must list seven
            // columns in this order.
            MatrixCursor rows = new MatrixCursor(projection);
            rows.addRow(new Object[]{photo.getName(), photo.getPath(), photo.length(), 4, 3, "image/jpeg", 1700000000L});
            return rows;
        }

        @Override
        public boolean onCreate() {
            // true marks the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // The picker only queries, so the writing calls do nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aPickedPhotoIsHandedBack() throws Exception {
        AppStartSupport.agreeToPrivacy();
        // The file is created empty, so length() puts 0 in the row; its path is what must come
        // back.
        MediaStoreProvider.photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/site.jpg");
        MediaStoreProvider.photo.getParentFile().mkdirs();
        MediaStoreProvider.photo.createNewFile();
        // Registered under "media", the authority the media store's uris use, so the picker's
        // queries reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");

        final ZWImagePickerActivity picker = Robolectric.buildActivity(ZWImagePickerActivity.class).setup().get();
        final RecyclerView grid = picker.findViewById(com.BraroTra.ZWCAD.R.id.recycler);
        // Nothing lays the grid out here, so each try measures and lays it out at 900 by 900 until
        // the one photo has a cell bound.
        assertTrue(AppStartSupport.idleUntil(() -> {
            grid.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 900, 900);
            return grid.getChildCount() == 1;
        }));
        // The tap is handled on the main looper, which is idled so the preview is up before the
        // confirm button is pressed.
        grid.getChildAt(0).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        picker.findViewById(com.ElreVan.Api.R.id.common_actionbar_rightbtn).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result carries the photo as a Serializable ImageItem under "SelectImageItem".
        ImageItem picked = (ImageItem) shadowOf(picker).getResultIntent().getSerializableExtra("SelectImageItem");
        assertEquals(MediaStoreProvider.photo.getPath(), picked.path);
    }
}
