package com.BraroTra.ZWCAD.Client.Net.WebDav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.BraroTra.ZWCAD.Client.ClientManager;
import com.BraroTra.ZWCAD.Client.ClientTypes;
import com.BraroTra.ZWCAD.Client.StorageTestSupport;
import com.BraroTra.ZWCAD.Client.Net.Box.ZWBoxClient;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.loopj.android.http.ZWHttpClient;

import org.apache.catalina.Context;
import org.apache.catalina.Wrapper;
import org.apache.catalina.servlets.WebdavServlet;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.modeler.Registry;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.error.ErrorInfo;
import app.fileops.CreateFolderTask;
import app.fileops.DeleteTask;
import app.fileops.DownloadTask;
import app.fileops.LocalCopyOperation;
import app.fileops.SaveFileOperation;
import app.fileops.UploadOperation;

/**
 * A WebDAV account as the cloud tab uses it, against Tomcat's WebDAV servlet on loopback: the
 * account is checked and saved, then the operations of the file list run through it.
 */
@RunWith(RobolectricTestRunner.class)
public class ZWWebDavClientTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private Tomcat tomcat;
    private File davRoot;
    private ZWWebDavClient client;

    @Before
    public void startServerAndAddAccount() throws Exception {
        StorageTestSupport.setUp();
        davRoot = temp.newFolder("dav");
        Files.write(new File(davRoot, "a.dwg").toPath(), "drawing-a".getBytes(StandardCharsets.UTF_8));
        assertTrue(new File(davRoot, "sub").mkdir());

        Registry.disableRegistry();
        tomcat = new Tomcat();
        tomcat.setBaseDir(temp.newFolder("tomcat").getAbsolutePath());
        tomcat.setPort(0);
        tomcat.getConnector().setProperty("address", "127.0.0.1");
        Context context = tomcat.addContext("/dav", davRoot.getAbsolutePath());
        context.addMimeMapping("dwg", "application/octet-stream");
        Wrapper servlet = Tomcat.addServlet(context, "webdav", new WebdavServlet());
        servlet.addInitParameter("readonly", "false");
        // Tomcat answers PROPFIND only where listings are on.
        servlet.addInitParameter("listings", "true");
        context.addServletMappingDecoded("/*", "webdav");
        tomcat.start();

        // What the account screen does: a client of the chosen type, checked with the server
        // before it joins the list.
        client = (ZWWebDavClient) ClientTypes.createClient(3);
        client.setServerUrl("http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/dav");
        client.setUserName("bob");
        client.setUserPassword("secret");
        SaveFileOperation save = new SaveFileOperation();
        save.setSourceClient(client);
        assertNull(StorageTestSupport.run(save));
        ClientManager.addClientUniquely(client, ClientManager.getInstance().getClients());
        ClientManager.getInstance().addClient(client);
    }

    @After
    public void stopServer() throws Exception {
        tomcat.stop();
        tomcat.destroy();
    }

    private ZWMetaData listRoot() throws Exception {
        DownloadTask list = new DownloadTask();
        list.setSourceClient(client);
        list.setSourceFile(client.getRootMeta());
        assertNull(StorageTestSupport.run(list));
        return client.getRootMeta();
    }

    @Test
    public void listsTheServerFolder() throws Exception {
        ZWMetaData root = listRoot();

        ZWMetaData file = root.findChildByName("/a.dwg");
        assertNotNull(file);
        assertFalse(file.isFolder());
        assertEquals(9, file.getContentLength());
        assertEquals(ZWMetaData.ZWSyncType.SynUndownload, file.getSyncState());
        assertTrue(root.findChildByName("/sub").isFolder());
        assertEquals(2, root.getChildren().size());
    }

    @Test
    public void downloadsAFileIntoTheAccountFolder() throws Exception {
        ZWMetaData file = listRoot().findChildByName("/a.dwg");

        UploadOperation download = new UploadOperation();
        download.setSourceClient(client);
        download.setSourceFile(file);
        assertNull(StorageTestSupport.run(download));

        File local = new File(client.rootLocalPath() + "/a.dwg");
        assertEquals("drawing-a", new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));
        assertEquals(ZWMetaData.ZWSyncType.SynDownloaded, file.getSyncState());
    }

    @Test
    public void aMissingFileFailsAsNotFound() throws Exception {
        ZWMetaData gone = new ZWMetaData();
        gone.setName("/gone.dwg");
        gone.setParent(listRoot());

        UploadOperation download = new UploadOperation();
        download.setSourceClient(client);
        download.setSourceFile(gone);
        ErrorInfo error = StorageTestSupport.run(download);

        assertEquals(8, error.getCode());
        assertEquals(ZWMetaData.ZWSyncType.SynFailDownload, gone.getSyncState());
    }

    @Test
    public void uploadsALocalFile() throws Exception {
        ZWMetaData root = listRoot();
        File source = temp.newFile("b.dwg");
        Files.write(source.toPath(), "drawing-b".getBytes(StandardCharsets.UTF_8));
        ZWMetaData target = new ZWMetaData();
        target.setName("/b.dwg");
        target.setParent(root);

        LocalCopyOperation upload = new LocalCopyOperation();
        upload.setSourceClient(client);
        upload.setSourceFile(target);
        upload.setLocalPath(source.getAbsolutePath());
        assertNull(StorageTestSupport.run(upload));

        assertEquals("drawing-b", new String(Files.readAllBytes(new File(davRoot, "b.dwg").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void makesAFolderOnceOnly() throws Exception {
        ZWMetaData root = listRoot();
        ZWMetaData folder = new ZWMetaData();
        folder.setName("/new");
        folder.setType("Folder");
        folder.setSortMode(root.getSortMode());
        folder.setParent(root);

        CreateFolderTask create = new CreateFolderTask();
        create.setSourceClient(client);
        create.setSourceFile(folder);
        assertNull(StorageTestSupport.run(create));
        assertTrue(new File(davRoot, "new").isDirectory());

        CreateFolderTask again = new CreateFolderTask();
        again.setSourceClient(client);
        again.setSourceFile(folder);
        assertEquals(7, StorageTestSupport.run(again).getCode());
    }

    @Test
    public void aServiceWithAFixedAddressGoesToItsBaseUrlSetting() throws Exception {
        ZWBoxClient box = (ZWBoxClient) ClientTypes.createClient(6);
        box.setUserName("bob");
        ZWHttpClient.setBaseUrl("https://dav.box.com", "http://127.0.0.1:" + tomcat.getConnector().getLocalPort());
        try {
            DownloadTask list = new DownloadTask();
            list.setSourceClient(box);
            list.setSourceFile(box.getRootMeta());
            assertNull(StorageTestSupport.run(list));
        } finally {
            ZWHttpClient.setBaseUrl("https://dav.box.com", null);
        }

        assertNotNull(box.getRootMeta().findChildByName("/a.dwg"));
    }

    @Test
    public void deletesTheChosenItems() throws Exception {
        ZWMetaData root = listRoot();
        java.util.ArrayList<ZWMetaData> chosen = new java.util.ArrayList<ZWMetaData>();
        chosen.add(root.findChildByName("/a.dwg"));
        chosen.add(root.findChildByName("/sub"));

        DeleteTask delete = new DeleteTask();
        delete.setSourceClient(client);
        delete.setSourceFile(root);
        delete.setItemsToDelete(chosen);
        assertNull(StorageTestSupport.run(delete));

        assertFalse(new File(davRoot, "a.dwg").exists());
        assertFalse(new File(davRoot, "sub").exists());
        assertTrue(root.getChildren().isEmpty());
    }
}
