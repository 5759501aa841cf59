/*
 * Checks that ClientManager persists its account list. Each test changes the singleton's list,
 * then clears its static instance so that getInstance builds a new manager from what was saved,
 * and compares that manager's accounts. StorageTestSupport.setUp runs before every test, ahead of
 * any manager call.
 */
package com.BraroTra.ZWCAD.Client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.BraroTra.ZWCAD.AppStartSupport;
import com.BraroTra.ZWCAD.Client.Net.DropBox.ZWDropBoxClient;
import com.BraroTra.ZWCAD.Client.Net.GoogleDrive.ZWGoogleDriveClient;
import com.BraroTra.ZWCAD.Client.Net.GoogleDrive.ZWGoogleDriveClient3;
import com.BraroTra.ZWCAD.Client.Net.WebDav.ZWWebDavClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The saved cloud accounts: what the list writes is read back by the next start of the app.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientManagerTest {
    @Before
    public void join() throws Exception {
        StorageTestSupport.setUp();
    }

    /**
     * Builds a WebDAV account for the user, with the password "pw-" plus the user name.
     * addClientUniquely is handed the manager's current list before the caller adds the client
     * with addClient; the assertions below expect a second account on the same service to come
     * back with a numbered description.
     */
    private ZWWebDavClient webDav(String user) throws Exception {
        ZWWebDavClient client = (ZWWebDavClient) ClientTypes.createClient(3);
        client.setServerUrl("http://127.0.0.1:8080/dav");
        client.setUserName(user);
        client.setUserPassword("pw-" + user);
        ClientManager.addClientUniquely(client, ClientManager.getInstance().getClients());
        return client;
    }

    /**
     * Drops the list in memory, as a new start of the app would.
     */
    private ClientManager restart() throws Exception {
        // Nulls the static instance field, so the next getInstance cannot return the old object
        // and has to read the saved list.
        AppStartSupport.clearStatic(ClientManager.class, "instance");
        return ClientManager.getInstance();
    }

    @Test
    public void savedAccountsAreReadBackInOrder() throws Exception {
        ClientManager.getInstance().addClient(webDav("bob"));
        ClientManager.getInstance().addClient(webDav("amy"));
        // After the swap amy is at index 0 and bob at index 1; the reload must keep this order,
        // not the order in which they were added.
        ClientManager.getInstance().swapClients(0, 1);

        ClientManager manager = restart();

        assertEquals(2, manager.getClientCount());
        ZWWebDavClient first = (ZWWebDavClient) manager.getClient(0);
        assertEquals("amy", first.getUserName());
        assertEquals("pw-amy", first.getUserPassword());
        assertEquals("http://127.0.0.1:8080/dav", first.getServerUrl());
        // Same service twice: the second account got a numbered name.
        assertEquals("Other WebDAV1", first.getDescription());
        assertEquals("Other WebDAV", manager.getClient(1).getDescription());
        // The reloaded account's root folder must refer back to the same client object, not to a
        // copy.
        assertSame(first, first.getRootMeta().getClient());
    }

    @Test
    public void aRemovedAccountStaysRemoved() throws Exception {
        ClientManager.getInstance().addClient(webDav("bob"));
        ClientManager.getInstance().addClient(webDav("amy"));
        // Index 0 is bob, the first one added, so only amy should survive the reload.
        ClientManager.getInstance().removeClient(0);

        ClientManager manager = restart();

        assertEquals(1, manager.getClientCount());
        assertEquals("amy", ((ZWWebDavClient) manager.getClient(0)).getUserName());
    }

    @Test
    public void accountsOfOldVersionsAreUpgradedOrDropped() throws Exception {
        ZWGoogleDriveClient google = new ZWGoogleDriveClient();
        google.setUserId("g-1");
        google.setDescription("My Drive");
        ClientManager.getInstance().addClient(google);
        // A Dropbox account with nothing set is saved too; after the restart only the Google Drive
        // account remains, so the count is 1.
        ClientManager.getInstance().addClient(new ZWDropBoxClient());

        ClientManager manager = restart();

        assertEquals(1, manager.getClientCount());
        ZWClient upgraded = manager.getClient(0);
        assertTrue(upgraded instanceof ZWGoogleDriveClient3);
        assertEquals("g-1", upgraded.getUserId());
        assertEquals("My Drive", upgraded.getDescription());
        // The upgraded account keeps its user id and description but is flagged as having to sign
        // in again.
        assertTrue(upgraded.needReOAuth());
    }
}
