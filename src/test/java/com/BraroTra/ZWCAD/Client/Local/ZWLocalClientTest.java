/*
 * Exercises the local client on a real folder t under its root. Before each test, the setup writes
 * two drawings, a file with another extension, a dot-named drawing and a subfolder. It then builds
 * a folder entry for /t under the root entry and loads its listing from disk. Each test runs one
 * file operation through StorageTestSupport.run, where a null result is taken as no error, then
 * checks both the files on disk and the entry tree.
 */
package com.BraroTra.ZWCAD.Client.Local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.BraroTra.ZWCAD.AppStartSupport;
import com.BraroTra.ZWCAD.Client.ClientManager;
import com.BraroTra.ZWCAD.Client.StorageTestSupport;
import com.BraroTra.ZWCAD.Client.ZWClient;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import app.fileops.DeleteTask;
import app.fileops.SingleFileOperation;

/**
 * The local drawings client on a folder of its own under the app's document folder: listing, and
 * copy, move, rename and delete as the file list runs them.
 */
@RunWith(RobolectricTestRunner.class)
public class ZWLocalClientTest {
    private ZWClient client;
    private File dir;
    private ZWMetaData folder;

    @Before
    public void makeFolder() throws Exception {
        StorageTestSupport.setUp();
        // Clears ZWLocalClient's static mRootLocalPath before the client is fetched, so
        // rootLocalPath below is not left over from an earlier test.
        AppStartSupport.clearStatic(ZWLocalClient.class, "mRootLocalPath");
        client = ClientManager.getInstance().getLocalClient();
        dir = new File(client.rootLocalPath(), "t");
        // mkdirs creates t and t/sub in one call; it returns false, failing the setup, if t/sub
        // already exists.
        assertTrue(new File(dir, "sub").mkdirs());
        write("a.dwg", "drawing-a");
        write("b.dwg", "drawing-b");
        write("notes.xyz", "not a drawing");
        write(".hidden.dwg", "hidden");

        folder = new ZWMetaData();
        // Entry names are full paths from the root with a leading slash; children are named like
        // "/t/a.dwg".
        folder.setName("/t");
        folder.setType("Folder");
        // The sort mode is copied from the root, and the parent is set before loading, so /t hangs
        // in the tree the way a listed folder would.
        folder.setSortMode(client.getRootMeta().getSortMode());
        folder.setParent(client.getRootMeta());
        client.loadLocalFile(folder, true);
    }

    private void write(String name, String text) throws Exception {
        Files.write(new File(dir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private ZWMetaData target(String name, ZWMetaData parent) {
        ZWMetaData meta = new ZWMetaData();
        meta.setName(name);
        // Targets start in the SynNotQuery state, while listed children come back as SynNone, as
        // the listing test checks.
        meta.setSyncState(ZWMetaData.ZWSyncType.SynNotQuery);
        meta.setParent(parent);
        return meta;
    }

    /**
     * Source and target use the same client. Going by the tests, mode 2 copies, 1 moves and 3
     * renames.
     */
    private SingleFileOperation task(ZWMetaData source, ZWMetaData target, int mode) {
        SingleFileOperation task = new SingleFileOperation();
        task.setSourceClient(client);
        task.setSourceFile(source);
        task.setTargetClient(client);
        task.setTargetFile(target);
        task.setOperationMode(mode);
        return task;
    }

    @Test
    public void listsDrawingsAndFoldersOnly() {
        ArrayList<ZWMetaData> children = folder.getChildren();

        // Three children: a.dwg, b.dwg and sub. notes.xyz is left out for its extension and
        // .hidden.dwg for its leading dot.
        assertEquals(3, children.size());
        assertNotNull(folder.findChildByName("/t/a.dwg"));
        assertEquals(ZWMetaData.ZWSyncType.SynNone, folder.findChildByName("/t/a.dwg").getSyncState());
        assertTrue(folder.findChildByName("/t/sub").isFolder());
        assertNull(folder.findChildByName("/t/notes.xyz"));
        assertNull(folder.findChildByName("/t/.hidden.dwg"));
    }

    @Test
    public void copiesIntoASubfolder() throws Exception {
        ZWMetaData sub = folder.findChildByName("/t/sub");

        assertNull(StorageTestSupport.run(task(folder.findChildByName("/t/a.dwg"), target("/t/sub/a.dwg", sub), 2)));

        assertEquals("drawing-a", read(new File(dir, "sub/a.dwg")));
        assertTrue(new File(dir, "a.dwg").exists());
        // The copy is also added to sub's children, so the tree matches the disk without a new
        // listing.
        assertNotNull(sub.findChildByName("/t/sub/a.dwg"));
    }

    @Test
    public void movesIntoASubfolder() throws Exception {
        ZWMetaData sub = folder.findChildByName("/t/sub");

        assertNull(StorageTestSupport.run(task(folder.findChildByName("/t/a.dwg"), target("/t/sub/a.dwg", sub), 1)));

        assertEquals("drawing-a", read(new File(dir, "sub/a.dwg")));
        assertFalse(new File(dir, "a.dwg").exists());
        // The move also takes a.dwg out of /t's children.
        assertNull(folder.findChildByName("/t/a.dwg"));
    }

    @Test
    public void renamesInPlace() throws Exception {
        assertNull(StorageTestSupport.run(task(folder.findChildByName("/t/a.dwg"), target("/t/c.dwg", folder), 3)));

        assertEquals("drawing-a", read(new File(dir, "c.dwg")));
        assertFalse(new File(dir, "a.dwg").exists());
        assertNotNull(folder.findChildByName("/t/c.dwg"));
    }

    @Test
    public void deletesTheChosenItems() throws Exception {
        ArrayList<ZWMetaData> chosen = new ArrayList<ZWMetaData>();
        chosen.add(folder.findChildByName("/t/a.dwg"));
        chosen.add(folder.findChildByName("/t/sub"));

        DeleteTask delete = new DeleteTask();
        delete.setSourceClient(client);
        // The source is the parent folder; the items to delete are entries among its children.
        delete.setSourceFile(folder);
        delete.setItemsToDelete(chosen);
        assertNull(StorageTestSupport.run(delete));

        assertFalse(new File(dir, "a.dwg").exists());
        // sub is removed although it is a folder; b.dwg, which was not chosen, stays.
        assertFalse(new File(dir, "sub").exists());
        assertTrue(new File(dir, "b.dwg").exists());
        // Only b.dwg is left of the three listed children.
        assertEquals(1, folder.getChildren().size());
    }
}
