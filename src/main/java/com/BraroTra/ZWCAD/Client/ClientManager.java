/*
 * Keeps the app's list of storage clients in a lazily created singleton, which also tells
 * observers when a client changes. The user's accounts live in clients. The private constructor
 * reads that list from SharedPreferences, where it is stored as Java serialization wrapped in
 * Base64, and the methods that change the list write it back through saveClients. The built-in
 * clients are separate fields, made on first use and kept out of that list. The SD card clients
 * get their folder tree from sdCardPaths, a flat parent-first path list that reloadSdCardPaths
 * saves and that initSdCardTree reads back and rebuilds. setContext must run before the first
 * getInstance call, because the constructor reads preferences through that context.
 */
package com.BraroTra.ZWCAD.Client;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;

import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.BraroTra.ZWCAD.Client.Local.ZWContentClient;
import com.BraroTra.ZWCAD.Client.Local.ZWFileClient;
import com.BraroTra.ZWCAD.Client.Local.ZWLocalClient;
import com.BraroTra.ZWCAD.Client.Local.ZWOuterSdCardClient;
import com.BraroTra.ZWCAD.Client.Local.ZWSdCardClient;
import com.BraroTra.ZWCAD.Client.Net.CP.ZWCPClient;
import com.BraroTra.ZWCAD.Client.Net.DropBox.ZWDropBoxClient;
import com.BraroTra.ZWCAD.Client.Net.GoogleDrive.ZWGoogleDriveClient;
import com.BraroTra.ZWCAD.Client.Net.GoogleDrive.ZWGoogleDriveClient2;
import com.BraroTra.ZWCAD.Client.Net.SkyDrive.ZWSkyDriveClient;
import com.BraroTra.ZWCAD.Client.Net.SugarSync.ZWSugarSyncClient;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Observable;
import java.util.Stack;

public final class ClientManager extends Observable
{
    /**
     * The stored context is also used by saveClients, by the SD card path load and save, and by
     * getCpClient for its description string.
     */
    public static void setContext(Context a_Context)
    {
        context = a_Context;
    }
    
    private static Context context;
    /**
     * Walks the tree depth first and appends each child's name before that child's contents, so a
     * folder always comes before what it holds. buildSdCardTree depends on that order to rebuild
     * the nesting. Each folder is sorted by name before its children are visited.
     */
    private void addMetaPaths(ArrayList<ZWMetaData> a_Children)
    {
        for (ZWMetaData child : a_Children)
        {
            if (child.isFolder())
            {
                sdCardPaths.add(child.getName());
                child.sortByName();
                addMetaPaths(child.getChildren());
            }
            else
            {
                sdCardPaths.add(child.getName());
            }
        }
    }
    
    /**
     * Re-sorts every folder's children with sortChildren, all the way down, which restores the
     * display order after the name sort that addMetaPaths applies.
     */
    private void resetMetaTree(ArrayList<ZWMetaData> a_Children)
    {
        for (ZWMetaData child : a_Children)
        {
            if (child.isFolder())
            {
                child.sortChildren();
                resetMetaTree(child.getChildren());
            }
        }
    }
    
    /**
     * Returns true only when it set a new description. It never adds a_Client to a_Clients; the
     * caller does that, after this call, so that the client is not compared with itself. Names are
     * compared without regard to case.
     */
    public static boolean addClientUniquely(ZWClient a_Client, ArrayList<ZWClient> a_Clients)
    {
        // A client needs a new description when it has none or shares one with another client
        boolean needRename = true;
        if (a_Client.getDescription() != null
                && !a_Client.getDescription().equalsIgnoreCase(""))
        {
            needRename = false;
            for (ZWClient client : a_Clients)
            {
                if (a_Client.getDescription().equalsIgnoreCase(client.getDescription()))
                {
                    needRename = true;
                    break;
                }
            }
        }
        if (!needRename)
        {
            return false;
        }
        
        String altName = ClientTypes.getName(a_Client.getClientType());
        // With no other clients there can be no clash, so the plain type name is taken unchecked.
        if (a_Clients.size() == 0)
        {
            a_Client.setDescription(altName);
            return true;
        }
        
        // The first name tried has no number. Example: if the list holds "Box" and "Box1", then
        // "Box" clashes, "Box1" clashes, and "Box2" is chosen.
        int addIdx = 1;
        boolean findValidAltName = false;
        while (!findValidAltName)
        {
            boolean hasSame = false;
            for (ZWClient client : a_Clients)
            {
                if (altName.equalsIgnoreCase(client.getDescription()))
                {
                    hasSame = true;
                    break;
                }
            }
            if (hasSame)
            {//try the next numbered name
                altName = String.format(Locale.getDefault(), "%s%d", ClientTypes.getName(a_Client.getClientType()), addIdx);
            }
            else
            {//found a valid altName
                findValidAltName = true;
            }
            addIdx++;
        }
        a_Client.setDescription(altName);
        return true;
    }
    
    private static ClientManager instance;
    
    /**
     * Synchronized so that two threads racing on first use cannot build two instances, each with
     * its own copy of the saved list.
     */
    public static synchronized ClientManager getInstance()
    {
        if (instance == null)
        {
            instance = new ClientManager();
        }
        return instance;
    }
    
    /**
     * Reverses saveSdCardPaths. When nothing is saved, when a class is not found or when reading
     * fails, sdCardPaths keeps whatever it already held.
     */
    private void loadSdCardPaths()
    {
        SharedPreferences spData = context.getSharedPreferences("SdClientPaths", Context.MODE_PRIVATE);
        if (spData == null) return;
        String dataString = spData.getString("SdClientPaths", "");
        // The saved value is Base64 text, which is plain ASCII, so the platform charset does not
        // change the bytes.
        byte[] clientBytes = dataString.getBytes();
        if (clientBytes.length == 0) return;
        
        ByteArrayInputStream baIn = new ByteArrayInputStream(clientBytes);
        // The flag must match the flag used when saving.
        Base64InputStream baseIn = new Base64InputStream(baIn, Base64.DEFAULT);
        try
        {
            ObjectInputStream ois = new ObjectInputStream(baseIn);
            try
            {
                sdCardPaths = (ArrayList<String>) ois.readObject();
            }
            catch (ClassNotFoundException e)
            {
            }
            baseIn.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        
    }
    
    /**
     * Gives the depth that buildSdCardTree uses to nest entries. For example, "/A/b.dwg" gives 2.
     * A null or empty path gives -1.
     */
    private int countSlashes(String a_Path)
    {
        if (a_Path == null || a_Path.isEmpty()) return -1;
        int cnt = 0;
        for (int i = 0; i < a_Path.length(); i++)
        {
            if ('/' == a_Path.charAt(i))
            {
                cnt++;
            }
        }
        return cnt;
    }
    
    private void initSdCardTree(ZWClient a_SdClient)
    {
        // The paths must be loaded first, because the build walks sdCardPaths. The final two sorts
        // put the entries into display order.
        loadSdCardPaths();
        ZWMetaData root = a_SdClient.getRootMeta();
        buildSdCardTree(a_SdClient);
        root.sortChildren();
        resetMetaTree(root.getChildren());
    }
    
    /**
     * Builds the tree of the sdCardClient field, so that client must already exist.
     */
    private void buildSdCardTree()
    {
        buildSdCardTree(sdCardClient);
    }
    
    /**
     * Attaches each saved path under the folder that is open at its depth, using a stack of open
     * folders with the root at the bottom at depth 0. Paths that are missing or unreadable are
     * skipped. Example: "/A" has depth 1, which is more than 0, so it goes under root and is
     * pushed. "/A/x.dwg" has depth 2, so it goes under A. "/B" has depth 1, which is not more than
     * 1, so one pop leaves root, and B goes under root and is pushed.
     */
    private void buildSdCardTree(ZWClient a_SdClient)
    {
        String rootPath = a_SdClient.rootLocalPath();
        ZWMetaData root = a_SdClient.getRootMeta();
        Stack<ZWMetaData> sdStack = new Stack<ZWMetaData>();
        sdStack.push(root);
        int lastNestedDepth = 0;
        for (String path : sdCardPaths)
        {
            File file = new File(rootPath + path);
            if (!file.exists() || !file.canRead())
            {
                continue;
            }
            // This relative name is what addMetaPaths later stores back into the path list.
            String name = ZWString.relativePath(file.getPath(), rootPath);
            ZWMetaData metaData = new ZWMetaData();
            metaData.setSortMode(3);
            metaData.setSyncState(ZWMetaData.ZWSyncType.SynNone);
            metaData.setName(name);
            metaData.setType(file.isDirectory() ? "Folder" : null);
            metaData.setContentType(ZWString.pathExtension(file.getName()));
            metaData.setModifyDate(file.lastModified());
            metaData.setContentLength(file.length());
            // Files go under the open folder one level above their own depth.
            if (file.isFile())
            {
                int fileLevel = countSlashes(path);
                if (fileLevel <= lastNestedDepth)
                {
                    int popTimes = lastNestedDepth - fileLevel + 1;
                    // The size check keeps the root on the stack, so a file always has a parent to
                    // attach to.
                    while (popTimes-- > 0 && sdStack.size() > 1)
                    {
                        sdStack.pop();
                    }
                    // The root sits at depth 0, so the stack size minus one is the depth of the
                    // folder now open.
                    lastNestedDepth = sdStack.size() - 1;
                }
                sdStack.peek().getChildren().add(metaData);
                metaData.setParent(sdStack.peek());
            }
            else if (file.isDirectory())
            {
                int nestedLevel = countSlashes(path);
                if (nestedLevel > lastNestedDepth)
                {
                    sdStack.peek().getChildren().add(metaData);
                    metaData.setParent(sdStack.peek());
                    sdStack.push(metaData);
                    lastNestedDepth = nestedLevel;
                }
                else
                {
                    int popTimes = lastNestedDepth - nestedLevel + 1;
                    while (popTimes-- > 0)
                    {
                        sdStack.pop();
                    }
                    // If the pops empty the stack, the folder is neither attached nor pushed.
                    if (!sdStack.isEmpty())
                    {
                        sdStack.peek().getChildren().add(metaData);
                        metaData.setParent(sdStack.peek());
                        sdStack.push(metaData);
                    }
                    lastNestedDepth = sdStack.size() - 1;
                }
            }
        }
    }
    
    /**
     * Serializes the list with ObjectOutputStream, Base64-encodes it with the DEFAULT flag that
     * loadSdCardPaths decodes with, and commits it under "SdClientPaths". If writing fails, the
     * earlier saved value stays, because nothing is committed.
     */
    private void saveSdCardPaths()
    {
        SharedPreferences spData = context.getSharedPreferences("SdClientPaths", Context.MODE_PRIVATE);
        SharedPreferences.Editor edtData = spData.edit();
        try
        {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            ObjectOutputStream output = new ObjectOutputStream(stream);
            output.writeObject(sdCardPaths);
            byte[] bytes = stream.toByteArray();
            output.close();
            stream.close();
            
            stream = new ByteArrayOutputStream();
            Base64OutputStream base64Out = new Base64OutputStream(stream, Base64.DEFAULT);
            base64Out.write(bytes);
            // Closing the Base64 stream flushes its last group, so the buffer is read only after
            // close.
            base64Out.close();
            stream.close();
            edtData.putString("SdClientPaths", new String(stream.toByteArray()));
            edtData.commit();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Flat, parent-first list of paths relative to an SD card root. Both SD card clients build
     * their trees from this one list.
     */
    private ArrayList<String> sdCardPaths = new ArrayList<String>();
    /**
     * Saved accounts in display order, which swapClients changes. Only this list is persisted by
     * saveClients.
     */
    private ArrayList<ZWClient> clients = new ArrayList<ZWClient>();
    private ZWClient localClient = null;
    private ZWClient contentClient = null;
    private ZWClient fileClient = null;
    private ZWClient sdCardClient = null;
    private ZWClient outerSdCardClient = null;
    private ZWCPClient cpClient = null;
    private ZWClient secondaryClient = null;
    private ZWClient tertiaryClient = null;
    
    /**
     * Equal clients are not added twice, but the list is saved in either case. No description is
     * assigned here.
     */
    public void addClient(ZWClient a_Client)
    {
        if (!clients.contains(a_Client))
        {
            clients.add(a_Client);
        }
        saveClients();
    }
    
    /**
     * Makes every saved account sign in again on its next use, and saves the list.
     */
    public void reOAuthClient()
    {
        for (ZWClient client : clients)
        {
            client.reOAuthClient();
        }
        saveClients();
    }
    
    public void notifyClientChanged(ZWClient a_Client)
    {
        // Observable sends nothing unless setChanged was called first. The changed client is
        // passed on as the argument.
        setChanged();
        notifyObservers(a_Client);
    }
    
    public int getClientCount()
    {
        return clients.size();
    }
    
    /**
     * Both indexes must be valid positions in clients, or ArrayList throws before anything is
     * swapped.
     */
    public void swapClients(int a_FromIdx, int a_ToIdx)
    {
        ZWClient fromClient = this.clients.get(a_FromIdx);
        this.clients.set(a_FromIdx, this.clients.get(a_ToIdx));
        this.clients.set(a_ToIdx, fromClient);
        
        saveClients();
    }
    
    /**
     * Made on first use with a description from the string resources, so the context must be set.
     * This client is never in clients; getClient(-2) is how an index reaches it.
     */
    public ZWClient getCpClient()
    {
        if (cpClient == null)
        {
            cpClient = new ZWCPClient();
            cpClient.setDescription(context.getString(R.string.CadCloud));
        }
        return cpClient;
    }
    
    /**
     * The vendor's cloud, the client that the team and cooperation screens work in.
     */
    public ZWClient getClient()
    {
        return getCpClient();
    }
    
    public ZWClient getCurrentClient()
    {
        return getCpClient();
    }
    
    public ZWClient getCooperationClient()
    {
        return getCpClient();
    }
    
    /**
     * The folder of a team in the vendor's cloud, made on first use.
     */
    public ZWMetaData findMeta(String a_TeamName, String a_TeamId)
    {
        // The team id is passed first and the name second, the reverse of this method's own
        // parameters.
        return ((ZWCPClient) getCpClient()).getTeamMeta(a_TeamId, a_TeamName);
    }
    
    public ZWMetaData getCpMeta()
    {
        ZWCPClient cpClient = (ZWCPClient) getCpClient();
        return cpClient.getPrivateMeta();
    }
    
    public ZWClient getClient(int a_Index)
    {
        // Any other value is a position in clients, and ArrayList throws for any index outside the
        // list.
        if (a_Index == -2/*index of the cp client*/)
        {
            return getCpClient();
        }
        return clients.get(a_Index);
    }
    
    public int getClientIcon(int a_PageIndex)
    {
        // Takes the client through the singleton, then maps its type to an icon with ClientTypes.
        return ClientTypes.getIcon(ClientManager.getInstance().getClient(a_PageIndex).getClientType());
    }
    
    public ArrayList<ZWClient> getClients()
    {
        // This is the live list, not a copy, so changes made through it are saved only by a later
        // saveClients.
        return clients;
    }
    
    public ZWClient getContentClient()
    {
        if (contentClient == null)
        {
            contentClient = new ZWContentClient();
        }
        return contentClient;
    }
    
    public ZWClient getFileClient()
    {
        if (fileClient == null)
        {
            fileClient = new ZWFileClient();
        }
        return fileClient;
    }
    
    public ZWClient getLocalClient()
    {
        if (localClient == null)
        {
            localClient = new ZWLocalClient();
        }
        return localClient;
    }
    
    public ZWClient getOuterSdCardClient()
    {
        if (outerSdCardClient == null)
        {
            outerSdCardClient = new ZWOuterSdCardClient();
            // The tree is built once, when the client is first made, from the saved SD card paths.
            initSdCardTree(outerSdCardClient);
        }
        return outerSdCardClient;
    }
    
    public ZWClient getSdCardClient()
    {
        if (sdCardClient == null)
        {
            sdCardClient = new ZWSdCardClient();
            initSdCardTree(sdCardClient);
        }
        return sdCardClient;
    }
    
    public int indexOfClient(ZWClient a_Client)
    {
        return clients.indexOf(a_Client);
    }
    
    /**
     * Each client is logged out before it is dropped. Saving an empty list removes the stored key.
     */
    public void clearClients()
    {
        for (ZWClient client : clients)
        {
            client.logOut();
        }
        clients.clear();
        saveClients();
    }
    
    /**
     * Back to a first start: every saved account is logged out and dropped, and the built-in
     * clients are made again on their next use.
     */
    public void reset()
    {
        clearClients();
        // The saved SD card path list is kept, so the SD card clients get their tree back when
        // they are made again.
        cpClient = null;
        localClient = null;
        contentClient = null;
        fileClient = null;
        sdCardClient = null;
        outerSdCardClient = null;
    }
    
    /**
     * a_Index is a position in clients. The client is logged out before it is removed, and the
     * shortened list is then saved.
     */
    public void removeClient(int a_Index)
    {
        ZWClient client = getClient(a_Index);
        client.logOut();
        clients.remove(a_Index);
        saveClients();
    }
    
    /**
     * The format is an int count followed by each client object, Base64-encoded and committed
     * under "ClientList". The constructor reads it back in that same order. If writing fails, the
     * previous saved list stays.
     */
    public void saveClients()
    {
        SharedPreferences spData = context.getSharedPreferences("ZWClient", Context.MODE_PRIVATE);
        SharedPreferences.Editor edtData = spData.edit();
        if (clients.size() == 0)
        {
            edtData.remove("ClientList");
            edtData.commit();
            return;
        }
        
        try
        {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            ObjectOutputStream output = new ObjectOutputStream(stream);
            output.writeInt(clients.size());
            for (ZWClient client : clients)
            {
                output.writeObject(client);
            }
            
            byte[] bytes = stream.toByteArray();
            output.close();
            stream.close();
            
            stream = new ByteArrayOutputStream();
            Base64OutputStream base64Out = new Base64OutputStream(stream, Base64.DEFAULT);
            base64Out.write(bytes);
            base64Out.close();
            stream.close();
            edtData.putString("ClientList", new String(stream.toByteArray()));
            edtData.commit();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Flattens the main SD card tree into sdCardPaths and saves them, then re-sorts the tree for
     * display. sdCardClient must already exist, so getSdCardClient has to have been called.
     */
    public void reloadSdCardPaths()
    {
        ZWMetaData root = sdCardClient.getRootMeta();
        
        sdCardPaths.clear();
        
        root.sortByName();
        addMetaPaths(root.getChildren());
        saveSdCardPaths();
        
        root.sortChildren();
        resetMetaTree(root.getChildren());
    }
    
    /**
     * Reads the saved clients one at a time. A class that cannot be found skips only that entry,
     * while an IOException ends the reading and keeps the clients read so far. Four older types
     * are replaced with the results of their upgrade calls, and a fifth type is logged out and
     * dropped. Any change sets needSave, so the saved list is rewritten in its new form.
     */
    private ClientManager()
    {
        boolean needSave = false;
        SharedPreferences spData = context.getSharedPreferences("ZWClient", Context.MODE_PRIVATE);
        if (spData == null) return;
        String dataString = spData.getString("ClientList", "");
        
        byte[] clientBytes = dataString.getBytes();
        // Nothing has been saved, so the instance starts with an empty list.
        if (clientBytes.length == 0) return;
        ByteArrayInputStream baIn = new ByteArrayInputStream(clientBytes);
        Base64InputStream baseIn = new Base64InputStream(baIn, Base64.DEFAULT);
        ObjectInputStream ois;
        try
        {
            ois = new ObjectInputStream(baseIn);
            int count = ois.readInt();
            for (int i = 0; i < count; i++)
            {
                try
                {
                    ZWClient client = (ZWClient) ois.readObject();
                    if (client instanceof ZWSugarSyncClient)
                    {
                        client = ((ZWSugarSyncClient) client).upgrade(5);
                        needSave = true;
                    }
                    else if (client instanceof ZWGoogleDriveClient)
                    {
                        client = ((ZWGoogleDriveClient) client).upgrade(17);
                        needSave = true;
                    }
                    else if (client instanceof ZWGoogleDriveClient2)
                    {
                        client = ((ZWGoogleDriveClient2) client).upgrade(49);
                        needSave = true;
                    }
                    else if (client instanceof ZWDropBoxClient)
                    {// Log out and drop the client
                        client.logOut();
                        needSave = true;
                        continue;
                    }
                    else if (client instanceof ZWSkyDriveClient)
                    {
                        client = ((ZWSkyDriveClient) client).upgrade(17);
                        needSave = true;
                    }
                    // Two clients with the same root local path are treated as duplicates: the
                    // first one read is kept and the later ones are dropped.
                    String rootPath = client.rootLocalPath();
                    boolean hasFound = false;
                    for (ZWClient existingClient : clients)
                    {
                        if (rootPath.equals(existingClient.rootLocalPath()))
                        {
                            hasFound = true;
                            needSave = true;
                            break;
                        }
                    }
                    if (!hasFound)
                    {
                        needSave = addClientUniquely(client, clients) ? true : needSave;
                        // Points the root meta back at this client object, which may be the one
                        // returned by an upgrade.
                        client.getRootMeta().setClient(client);
                        clients.add(client);
                    }
                }
                catch (ClassNotFoundException e)
                {
                }
            }
        }
        catch (IOException e)
        {
        }
        if (needSave)
        {
            saveClients();
        }
    }
}
