/*
 * Bound service whose binder is a FontDownloader, created with the service and released when the
 * service is destroyed.
 */
package com.BraroTra.ZWCAD.Font;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ZWFontDownloadService extends Service {

    private FontDownloader downloader;

    @Override
    public void onCreate() {
        super.onCreate();
        this.downloader = new FontDownloader(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Takes the download id from the binding intent, or 0 when it is absent, before handing
        // back the same downloader.
        long id = intent.getLongExtra("ZWFontDownloadId", 0);
        this.downloader.setDownloadId(id);
        return downloader;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.downloader.release();
    }

}
