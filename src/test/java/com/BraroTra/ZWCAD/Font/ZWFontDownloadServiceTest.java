/*
 * Checks that ZWFontDownloadService, once bound with a download id, copies the finished download's
 * file into the engine's font directory when the download-complete broadcast arrives. The test
 * enqueues a request with Robolectric's DownloadManager shadow, binds the service with the id and
 * confirms no font is installed yet. It then marks the request successful and sends the broadcast.
 * Idling the main looper lets the broadcast reach the service before the installed file is read
 * back.
 */
package com.BraroTra.ZWCAD.Font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;
import com.BraroTra.ZWCAD.AppStartSupport;
import com.BraroTra.ZWCAD.ZWApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The font download service follows a download of the system's download manager and, once it
 * has finished, puts the font where the drawing engine reads fonts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZWApplication.class)
public class ZWFontDownloadServiceTest {

    @Test
    public void aFinishedFontDownloadIsInstalled() throws Exception {
        ZWApplication app = AppStartSupport.agreeToPrivacy();
        // Robolectric's download manager only records requests, so the destination file must
        // already hold the contents the service will copy.
        File downloaded = new File(app.getCacheDir(), "gbcbig.shx");
        Files.write(downloaded.toPath(), "shape font".getBytes(StandardCharsets.UTF_8));

        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = downloads.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1:9/fonts/gbcbig.shx"))
                .setDestinationUri(Uri.fromFile(downloaded)));
        // The shadow of the stored request lets the test set the status that the service later
        // reads for this id.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(id));

        // Only create runs here; the service is then handed its intent by calling onBind directly
        // rather than through a real binding.
        ServiceController<ZWFontDownloadService> controller = Robolectric.buildService(ZWFontDownloadService.class).create();
        // A bind names the download to follow.
        controller.get().onBind(new Intent(app, ZWFontDownloadService.class).putExtra("ZWFontDownloadId", id));
        File installed = new File(ElreVan_Api_FileManager.getFontDirectory(), "gbcbig.shx");
        // Asserting the font is absent first shows that the installed copy comes from the
        // completion handling, not from the bind.
        assertFalse(installed.exists());

        // The status is set before the broadcast so that the service finds a successful download
        // when it handles the completion.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals("shape font", new String(Files.readAllBytes(installed.toPath()), StandardCharsets.UTF_8));
        // The service is destroyed after the check so that whatever it registered is torn down
        // with it.
        controller.destroy();
    }
}
