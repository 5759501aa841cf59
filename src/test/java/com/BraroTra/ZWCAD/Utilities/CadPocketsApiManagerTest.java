/*
 * Checks the CadPocketsApiManager against a vendor server started on loopback for each test, with
 * the app's host settings pointed at it. Each test starts the server before it runs and stops it
 * afterwards. The fetchAppConfig helper turns the manager's asynchronous callback into a blocking
 * call that returns the callback's value. The tests check four things: addresses come from the
 * server's list and are reloaded from file by init; usage records stay on the device until the
 * list names an upload address; a missing server yields an error; and a record written during an
 * upload outlives that upload.
 */
package com.BraroTra.ZWCAD.Utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.BraroTra.ZWCAD.AppStartSupport;
import com.BraroTra.ZWCAD.VendorServer;
import com.BraroTra.ZWCAD.ZWApplication;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import app.error.ErrorInfo;
import tracking.TrackingReporter;

/**
 * The vendor's server client against the server on loopback: the host is the setting, the address
 * list comes from the server and outlives the process, usage records wait for the address the list
 * names, and no server means an error.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZWApplication.class)
public class CadPocketsApiManagerTest {
    /**
     * Each test gets a fresh folder for the server's files, including the file where the server
     * writes the records it receives.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private VendorServer server;

    @Before
    public void startServer() throws Exception {
        // start binds a loopback port and points the cadpockets.host and service.host properties
        // at it, so every manager call in the test reaches this server.
        server = VendorServer.start(temp.getRoot());
        AppStartSupport.agreeToPrivacy();
    }

    @After
    public void stopServer() {
        // stop also clears both host properties, so the next test's settings do not point at this
        // closed port.
        server.stop();
    }

    private static boolean fetchAppConfig() throws Exception {
        // Slot 0 says the callback ran and slot 1 holds its value; a single flag could not tell
        // "not answered yet" from "answered false". An array is used because a lambda can only
        // capture effectively final locals.
        final boolean[] answered = {false, false};
        CadPocketsApiManager.getInstance().fetchAppConfig(connected -> {
            answered[0] = true;
            answered[1] = connected;
        });
        // Asserting idleUntil's result makes a callback that never arrives fail here, instead of
        // returning the initial false.
        assertTrue(AppStartSupport.idleUntil(() -> answered[0]));
        return answered[1];
    }

    @Test
    public void pagesComeFromTheServersAddressList() throws Exception {
        CadPocketsApiManager api = CadPocketsApiManager.getInstance();
        // Before any list is fetched, the privacy page is already built from the host setting,
        // while the terminal action address is still null.
        assertEquals(server.url() + "/app/privacyPolicy", api.getPrivacyPolicyUrl());
        assertNull(api.getTerminalActionUrl());

        assertTrue(fetchAppConfig());
        assertEquals(server.url() + "/api/terminal/action", api.getTerminalActionUrl());

        // The next start reads the list back from its file.
        AppStartSupport.clearStatic(CadPocketsApiManager.class, "apiList");
        // Once apiList is cleared, init can only get the address from the file the earlier fetch
        // wrote, so a list kept only in memory would fail the next assertion.
        CadPocketsApiManager.init(AppStartSupport.app());
        assertEquals(server.url() + "/api/terminal/action", api.getTerminalActionUrl());
    }

    @Test
    public void usageRecordsWaitForTheAddressTheListNames() throws Exception {
        // this process's reporter, keeping its records in this process's folder
        AppStartSupport.clearStatic(TrackingReporter.class, "instance");
        // The kept file holds records not yet sent from the device; the received file is where the
        // server writes what reached it.
        File kept = new File(ElreVan_Api_FileManager.getBaseDirectory(), "TrackingData.json");
        File received = new File(temp.getRoot(), "vendor/terminal-records.txt");
        JSONObject record = new JSONObject().put("accountId", "amy@example.cn");

        // no address yet: the record is kept on the device
        TrackingReporter.getInstance().addRecord("login", record, false);
        TrackingReporter.getInstance().upload();
        // With no address in the list, upload leaves the record in the kept file and nothing
        // reaches the server.
        assertTrue(AppStartSupport.idleUntil(() -> kept.exists()));
        assertFalse(received.exists());

        assertTrue(fetchAppConfig());
        TrackingReporter.getInstance().upload();
        // Once the list names the address, a successful upload removes the kept file.
        assertTrue(AppStartSupport.idleUntil(() -> !kept.exists()));
        assertTrue(new String(Files.readAllBytes(received.toPath()), StandardCharsets.UTF_8).contains("amy@example.cn"));
    }

    @Test
    public void noServerMeansAnErrorAndNothingElse() throws Exception {
        // Stopping also clears the host properties; the test only requires that the callback
        // receives a non-null error.
        server.stop();
        final boolean[] done = {false};
        // AtomicReference lets the lambda store the error in a captured, effectively final local.
        AtomicReference<ErrorInfo> error = new AtomicReference<ErrorInfo>();
        CadPocketsApiManager.getInstance().fetchSpaceInfo((json, e) -> {
            error.set(e);
            done[0] = true;
        });
        assertTrue(AppStartSupport.idleUntil(() -> done[0]));
        assertNotNull(error.get());
    }

    @Test
    public void aRecordKeptWhileAnUploadIsUnderwayOutlivesIt() throws Exception {
        AppStartSupport.clearStatic(TrackingReporter.class, "instance");
        File kept = new File(ElreVan_Api_FileManager.getBaseDirectory(), "TrackingData.json");
        File received = new File(temp.getRoot(), "vendor/terminal-records.txt");
        assertTrue(fetchAppConfig());

        TrackingReporter.getInstance().addRecord("login", new JSONObject().put("accountId", "amy@example.cn"), true);
        TrackingReporter.getInstance().upload();
        // kept on the device before the server answers the upload
        TrackingReporter.getInstance().logTrackingInfo(2, "a later line");
        // The wait ends when the sent record is gone from the kept file, whether the file was
        // deleted or rewritten.
        assertTrue(AppStartSupport.idleUntil(() -> !kept.exists()
                || !new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8).contains("amy@example.cn")));

        assertTrue(new String(Files.readAllBytes(received.toPath()), StandardCharsets.UTF_8).contains("amy@example.cn"));
        // The file survives the upload because the line logged during the upload was not part of
        // what was sent.
        assertTrue(kept.exists());
        assertTrue(new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8).contains("a later line"));
    }
}
