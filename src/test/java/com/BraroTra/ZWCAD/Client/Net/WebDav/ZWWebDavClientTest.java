/*
 * Runs a WebDAV client against a local test server whose files sit in a temporary folder, and
 * checks three cases: downloading an absent file fails, creating a folder that exists fails, and a
 * listing keeps an ampersand in a file name. Before each test, the server starts over that folder
 * and the client gets the server's /dav address and credentials. A save operation must then
 * succeed before the test body runs, and the server is stopped afterwards. Every operation goes
 * through StorageTestSupport.run, which idles the main looper until the operation reports and
 * returns its error, or null on success.
 */
package com.BraroTra.ZWCAD.Client.Net.WebDav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.BraroTra.ZWCAD.Client.ClientTypes;
import com.BraroTra.ZWCAD.Client.StorageTestSupport;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.BraroTra.ZWCAD.VendorServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import app.error.ErrorInfo;
import app.fileops.CreateFolderTask;
import app.fileops.DownloadTask;
import app.fileops.SaveFileOperation;
import app.fileops.FileDownloadOperation;

/**
 * A WebDAV account's refusals, against the stand-in's WebDAV server (/dav): a file the server
 * does not hold is not downloaded, and a folder it holds is not made again.
 */
@RunWith(RobolectricTestRunner.class)
public class ZWWebDavClientTest {
    /**
     * JUnit creates this folder before each test and deletes it afterwards, so every test's server
     * starts over a fresh folder.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private VendorServer server;
    private File serverFiles;
    private ZWWebDavClient client;

    @Before
    public void startServerAndAddAccount() throws Exception {
        StorageTestSupport.setUp();
        // The server is given this folder as its file store; the tests place files under
        // providers/webdav/files inside it to make them appear at the account's root.
        serverFiles = temp.newFolder("standin");
        server = VendorServer.start(serverFiles);

        // What the account screen does: a client of the chosen type, checked with the server.
        client = (ZWWebDavClient) ClientTypes.createClient(3);
        client.setServerUrl(server.url() + "/dav");
        client.setUserName("bob");
        client.setUserPassword("secret");
        SaveFileOperation save = new SaveFileOperation();
        save.setSourceClient(client);
        // run returns null only when onSuccess was called, so if the account setup fails, every
        // test stops here.
        assertNull(StorageTestSupport.run(save));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aMissingFileFailsAsNotFound() throws Exception {
        // The name carries a leading slash and its parent is the client's root; nothing of that
        // name is ever written into the server's folder.
        ZWMetaData gone = new ZWMetaData();
        gone.setName("/gone.dwg");
        gone.setParent(client.getRootMeta());

        FileDownloadOperation download = new FileDownloadOperation();
        download.setSourceClient(client);
        download.setSourceFile(gone);
        ErrorInfo error = StorageTestSupport.run(download);

        // Only the code 8 and the sync state are checked; SynFailDownload shows that the failure
        // was recorded on the very metadata object that was passed in.
        assertEquals(8, error.getCode());
        assertEquals(ZWMetaData.ZWSyncType.SynFailDownload, gone.getSyncState());
    }

    @Test
    public void aFolderThatIsThereIsNotMadeAgain() throws Exception {
        // mkdirs returns true only if it created the directory, so this also asserts that the
        // folder did not exist before the server was asked.
        assertTrue(new File(serverFiles, "providers/webdav/files/sub").mkdirs());
        ZWMetaData folder = new ZWMetaData();
        folder.setName("/sub");
        folder.setType("Folder");
        folder.setParent(client.getRootMeta());

        CreateFolderTask create = new CreateFolderTask();
        create.setSourceClient(client);
        create.setSourceFile(folder);
        // The refused create comes back from run as an error, and the test asserts that its code
        // is 7.
        assertEquals(7, StorageTestSupport.run(create).getCode());
    }

    @Test
    public void aFileWithAnAmpersandIsListedByItsWholeName() throws Exception {
        File served = new File(serverFiles, "providers/webdav/files/a&b.dwg");
        // The parent directory may already exist once the server has started, so either case is
        // accepted before the three bytes are written.
        assertTrue(served.getParentFile().isDirectory() || served.getParentFile().mkdirs());
        Files.write(served.toPath(), new byte[]{1, 2, 3});

        // The root is listed by a DownloadTask with the root metadata as its source file; on
        // success the root holds the listed children.
        DownloadTask list = new DownloadTask();
        list.setSourceClient(client);
        list.setSourceFile(client.getRootMeta());
        assertNull(StorageTestSupport.run(list));

        // The lookup uses the whole name including the ampersand, so a name cut at the '&' would
        // not be found; a length of 3 matches the three bytes written.
        ZWMetaData listed = client.getRootMeta().findChildByName("/a&b.dwg");
        assertNotNull(listed);
        assertEquals(3, listed.getContentLength());
    }
}
