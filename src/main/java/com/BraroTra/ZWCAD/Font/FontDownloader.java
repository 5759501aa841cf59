package com.BraroTra.ZWCAD.Font;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;

import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;
import com.BraroTra.ZWCAD.Utilities.ZWString;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * What ZWFontDownloadService hands to the screen that binds it: it follows one font download of
 * the system's download manager, reports its progress, and once the download has finished puts
 * the font file into the app's font folder, where the drawing engine looks for fonts.
 */
public class FontDownloader extends Binder {
    private final Context context;
    private long downloadId = 0;

    private final BroadcastReceiver completeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (id == downloadId) {
                install();
            }
        }
    };

    public FontDownloader(Context context) {
        this.context = context;
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // The download manager is another app, so from Android 13 its broadcast needs an exported
        // receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(completeReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(completeReceiver, filter);
        }
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
        if (getStatus() == DownloadManager.STATUS_SUCCESSFUL) {
            install();
        }
    }

    private DownloadManager manager() {
        return (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    private Cursor query() {
        return manager().query(new DownloadManager.Query().setFilterById(downloadId));
    }

    /**
     * One of DownloadManager's STATUS values, or 0 when the download is unknown.
     */
    public int getStatus() {
        Cursor cursor = query();
        if (cursor == null) {
            return 0;
        }
        try {
            if (!cursor.moveToFirst()) {
                return 0;
            }
            return cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
        } finally {
            cursor.close();
        }
    }

    /**
     * From 0 to 1; 0 while the size is not known.
     */
    public float getProgress() {
        Cursor cursor = query();
        if (cursor == null) {
            return 0;
        }
        try {
            if (!cursor.moveToFirst()) {
                return 0;
            }
            long total = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            long done = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            return total > 0 ? (float) done / (float) total : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Copies the downloaded file into the font folder under the name it was downloaded as.
     */
    private void install() {
        Cursor cursor = query();
        if (cursor == null) {
            return;
        }
        String localUri = null;
        try {
            if (cursor.moveToFirst()
                    && cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                localUri = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
            }
        } finally {
            cursor.close();
        }
        if (localUri == null) {
            return;
        }
        Uri uri = Uri.parse(localUri);
        String fontFolder = ElreVan_Api_FileManager.getFontDirectory();
        ElreVan_Api_FileManager.createDirectoryAtPath(fontFolder);
        String target = ZWString.stringByAppendPathComponent(fontFolder, ZWString.lastPathComponent(uri.getPath()));
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(new File(target))) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.close();
            in.close();
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            new File(target).delete();
        }
    }

    public void release() {
        context.unregisterReceiver(completeReceiver);
    }
}
