/*
 * Models one node of a file tree, file or folder, with its sync state, size, dates and children,
 * and is an Observable so views can follow changes. Each node holds its parent weakly and only the
 * root's client reference is read, so getClient walks up to the root. Sync and progress changes on
 * a child are announced through the parent's observers. Adding and removing children are announced
 * on the folder itself with ZWChildAddedEvent or ZWChildRemovedEvent. A folder's child list can be
 * written to and read back from a FolderInfo.json file under the client's thumbnail root.
 */
package com.BraroTra.CPSDK.Meta;

import com.BraroTra.CPSDK.Client.CPSDKClient;
import com.BraroTra.CPSDK.Utilities.DownloadError;
import com.BraroTra.CPSDK.Utilities.PathUtils;
import com.BraroTra.CPSDK.Utilities.SyncStatusStrings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ZWMetaData extends Observable {
    /**
     * Defaults to 4; loadFolderInfo also gives every restored child level 4.
     */
    private int level = 4;
    private String name = null;
    private String type = null;
    private String rev;
    private String identifier;
    private String contentType = null;
    private long contentLength = 0;
    private long modifyDate = 0;
    private String modifyDateText = null;
    private String tag;
    private ArrayList<ZWMetaData> children = new ArrayList<ZWMetaData>();
    /**
     * Weak, so a child never keeps its parent alive; once the parent is collected, notifications
     * from this node stop silently.
     */
    private WeakReference<ZWMetaData> parent = null;

    private ZWSyncType syncType = ZWSyncType.SynUndownload;

    /**
     * A fraction, shown times 100 in getSummary, so 0.425 displays as "(42.5%) ".
     */
    private float progress = 0.0f;

    /**
     * Soft and only meaningful on the root node, because getClient ignores this field on every
     * non-root node.
     */
    private SoftReference<CPSDKClient> client = null;

    private boolean firstView = false;
    private boolean selected = false;

    public void setClient(CPSDKClient client) {
        this.client = new SoftReference<CPSDKClient>(client);
    }

    /**
     * Climbs parent links to the top and returns that root's client, or null when the root never
     * had one or the soft reference was cleared.
     */
    public CPSDKClient getClient() {
        ZWMetaData rootNode = this;
        while (rootNode.getParent() != null)
            rootNode = rootNode.getParent();
        if (rootNode.client == null)
            return null;
        return rootNode.client.get();
    }

    /**
     * Without a client only the bare name is available (empty string if unset); the node named "/"
     * shows the client's description instead of a path.
     */
    public String getDisplayPath() {
        final CPSDKClient client = this.getClient();
        if (client == null)
            return this.getName() != null ? this.getName() : "";
        if ("/".equalsIgnoreCase(this.getName()))
            return client.getDescription();
        return PathUtils.formatDisplayPath(client.localizedPath(this));
    }

    /**
     * Only a type of exactly "Folder" counts; a null type means a file.
     */
    public Boolean isFolder() {
        if (type != null) {
            return this.type.equals("Folder");
        } else {
            return false;
        }
    }

    /**
     * SynNone counts as available offline alongside SynDownloaded.
     */
    public Boolean isAvailableOffline() {
        return this.syncType == ZWSyncType.SynDownloaded || this.syncType == ZWSyncType.SynNone;
    }

    /**
     * When no size is known yet, reads it lazily from the local file at rootLocalPath joined with
     * this node's name only, and takes the file's modification time too. A missing file yields 0
     * for both, so the lookup repeats on every call.
     */
    public String getDisplaySize() {
        CPSDKClient client = getClient();
        if (this.contentLength == 0 && client != null) {
            String path = PathUtils.joinPath(client.rootLocalPath(), this.getName());
            File file = new File(path);
            this.contentLength = file.length();
            this.setModifyDate(file.lastModified());
        }
        return PathUtils.formatFileSize(this.contentLength);
    }

    public String getModifyDateText() {
        return modifyDateText;
    }

    /**
     * Folders get no summary. SynNone shows date and size without a status word. With isServer the
     * raw modifyDate is reformatted as yyyy-MM-dd. Transfers in progress show only the percentage
     * and status, without date or size.
     */
    public String getSummary(boolean isServer) {
        if (this.isFolder())
            return null;
        String size = PathUtils.formatFileSize(this.contentLength);

        if (this.syncType == ZWSyncType.SynNone)
            return this.modifyDateText + ", " + size;

        if (isServer) {
            java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String dateString = formatter.format(this.modifyDate);
            return dateString + ", " + size;
        }

        switch (this.syncType) {
            case SynDownloaded:
                return SyncStatusStrings.downloadedText() + ", " + this.modifyDateText + ", " + size;
            case SynUndownload:
                return SyncStatusStrings.undownloadedText() + ", " + this.modifyDateText + ", " + size;
            case SynNotLatest:
                return SyncStatusStrings.notLatestText() + ", " + this.modifyDateText + ", " + size;
            case SynDownloading:
                return String.format("(%2.1f%%) ", this.progress * 100) + SyncStatusStrings.downloadingText();
            case SynUploading:
                return String.format("(%2.1f%%) ", this.progress * 100) + SyncStatusStrings.uploadingText();
            case SynFailDownload:
                return SyncStatusStrings.downloadFailedText() + ", " + this.modifyDateText + ", " + size;
            case SynFailUpload:
                return SyncStatusStrings.uploadFailedText() + ", " + this.modifyDateText + ", " + size;
            default:
                return this.modifyDateText + ", " + size;
        }
    }

    /**
     * Linear scan with case-sensitive name equality; the first match wins.
     */
    public ZWMetaData findChild(String name) {
        for (int index = 0; index < children.size(); index++) {
            ZWMetaData c = children.get(index);
            if (c.name.equals(name))
                return c;
        }

        return null;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public long getModifyDate() {
        return modifyDate;
    }

    /**
     * The text form is recomputed here, so the date must always be changed through this setter to
     * keep modifyDateText in step.
     */
    public void setModifyDate(long modifyDate) {
        this.modifyDate = modifyDate;
        this.modifyDateText = PathUtils.formatDate(this.modifyDate);
    }

    public ArrayList<ZWMetaData> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<ZWMetaData> children) {
        this.children = children;
    }

    public ZWMetaData getParent() {
        return this.parent == null ? null : this.parent.get();
    }

    public void setParent(ZWMetaData parent) {
        this.parent = new WeakReference<ZWMetaData>(parent);
    }

    public ZWSyncType getSyncType() {
        return syncType;
    }

    /**
     * Setting the same state again does nothing, so observers see each transition once. Entering a
     * transfer state resets progress to zero. The parent's observers then receive this node, and
     * on reaching SynDownloaded they also receive a ZWSyncStateEvent with the failure flag false.
     */
    public void setSyncType(ZWSyncType syncType) {
        if (this.syncType == syncType)
            return;

        this.syncType = syncType;
        if (syncType == ZWSyncType.SynDownloading || syncType == ZWSyncType.SynUploading)
            this.progress = 0.0f;
        if (this.parent == null || this.parent.get() == null)
            return;

        this.parent.get().setChanged();
        this.parent.get().notifyObservers(this);

        if (this.syncType == ZWSyncType.SynDownloaded) {
            this.parent.get().setChanged();
            this.parent.get().notifyObservers(new ZWSyncStateEvent(this, false, null));
        }
    }

    /**
     * Like setSyncType but for failure: parent observers get this node and then a ZWSyncStateEvent
     * carrying true and the error. Progress is left as it was.
     */
    public void markDownloadFailed(DownloadError error) {
        if (this.syncType == ZWSyncType.SynFailDownload)
            return;

        this.syncType = ZWSyncType.SynFailDownload;
        if (this.parent == null || this.parent.get() == null)
            return;

        this.parent.get().setChanged();
        this.parent.get().notifyObservers(this);

        this.parent.get().setChanged();
        this.parent.get().notifyObservers(new ZWSyncStateEvent(this, true, error));
    }

    public float getProgress() {
        return progress;
    }

    /**
     * The value is always stored. Observers are not notified when the parent already has its
     * changed flag set and not yet cleared by notifyObservers, which limits notifications while
     * updates overlap.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        if (this.parent == null || this.parent.get() == null || this.parent.get().hasChanged())
            return;

        this.parent.get().setChanged();
        this.parent.get().notifyObservers(this);
    }

    public String getRev() {
        return rev;
    }

    public void setRev(String rev) {
        this.rev = rev;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Stable partition that keeps the existing order within folders and within files. It installs
     * a new list, so a list fetched earlier from getChildren no longer reflects the children.
     */
    public void sortFoldersFirst() {
        List<ZWMetaData> sortResult = new ArrayList<ZWMetaData>();
        for (ZWMetaData child : this.getChildren()) {
            if (child.isFolder())
                sortResult.add(child);
        }
        for (ZWMetaData file : this.getChildren()) {
            if (!file.isFolder())
                sortResult.add(file);
        }
        this.children = (ArrayList<ZWMetaData>) sortResult;
    }

    // Files before folders, each group ordered by name ignoring case.
    public void sortChildren() {
        Collections.sort(getChildren(), new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareItems((ZWMetaData) lhs, (ZWMetaData) rhs);
            }

            public int compareItems(ZWMetaData lhs, ZWMetaData rhs) {
                if (lhs.isFolder() || rhs.isFolder()) {
                    if (!lhs.isFolder())
                        return -1;
                    if (!rhs.isFolder())
                        return 1;
                    return lhs.getName().compareToIgnoreCase(rhs.getName());
                }
                return lhs.getName().compareToIgnoreCase(rhs.getName());
            }
        });
    }

    /**
     * A child whose name already exists is merged into the existing node, which keeps its identity
     * and fires no add event. Its setSyncType and setProgress calls may still notify. Progress is
     * copied after sync type, so a reset caused by entering a transfer state is overwritten by the
     * incoming value.
     */
    public void addChild(ZWMetaData child) {
        ZWMetaData found = this.findChild(child.getName());
        if (found != null) {
            found.setSyncType(child.getSyncType());
            found.setRev(child.getRev());
            found.setIdentifier(child.getIdentifier());
            found.setContentLength(child.getContentLength());
            found.setModifyDate(child.getModifyDate());
            found.setProgress(child.getProgress());
        } else {
            child.setParent(this);
            this.getChildren().add(child);

            // New children always land in folders-first order, unlike sortChildren which puts
            // files first.
            this.sortFoldersFirst();

            this.setChanged();
            this.notifyObservers(new ZWChildAddedEvent(child));
        }
    }

    public void removeChild(ZWMetaData child) {
        if (this.getChildren().contains(child)) {
            this.getChildren().remove(child);
            this.setChanged();
            this.notifyObservers(new ZWChildRemovedEvent(child));
        }
    }

    /**
     * Always notifies once with a null child, even if nothing was removed; the null marks a batch
     * removal.
     */
    public void removeChildren(ArrayList<ZWMetaData> children) {
        for (ZWMetaData child : children) {
            if (this.getChildren().contains(child))
                this.getChildren().remove(child);
        }
        this.setChanged();
        this.notifyObservers(new ZWChildRemovedEvent(null));
    }

    /**
     * Persists right away, so the flag is remembered through FolderInfo.json.
     */
    public void markFirstView() {
        this.firstView = true;
        saveFolderInfo();
    }

    public void markSelected() {
        this.selected = true;
    }

    /**
     * Writes to thumbImageRootPath/name/FolderInfo.json using only this node's name, not its full
     * path. The directory is not created here. Any exception while building or writing the JSON is
     * ignored, so callers get no signal of failure.
     */
    public void saveFolderInfo() {
        String folderPath = this.getClient().thumbImageRootPath();
        folderPath = PathUtils.joinPath(folderPath, this.getName());

        String infoFile = PathUtils.joinPath(folderPath, "FolderInfo.json");
        File pFile = new File(infoFile);

        try {
            JSONObject folderObject = new JSONObject();
            folderObject.put("isFirstView", this.firstView);

            JSONArray fileArray = new JSONArray();
            for (ZWMetaData child : this.getChildren()) {
                JSONObject fileObject = new JSONObject();
                fileObject.put("FileName", child.getName());
                fileObject.put("isFolder", child.isFolder());
                // Folders carry no content type or length in the file; rev and identifier are
                // written only when non-null.
                if (!child.isFolder()) {
                    fileObject.put("contentType", child.contentType);
                    fileObject.put("contentLength", child.contentLength);
                }
                fileObject.put("modifyDate", child.modifyDate);
                if (child.rev != null)
                    fileObject.put("rev", child.rev);
                if (child.identifier != null)
                    fileObject.put("identifier", child.identifier);
                fileArray.put(fileObject);
            }
            folderObject.put("FileList", fileArray);

            FileWriter writer = new FileWriter(pFile);
            try {
                writer.write(folderObject.toString());
            } finally {
                writer.close();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Fills the given node, not this one, copying this node's metadata except its name and
     * replacing its children with the entries read from FolderInfo.json. It returns false only
     * when the file does not exist. A read or parse error still returns true, possibly with some
     * or no children loaded.
     */
    public boolean loadFolderInfo(ZWMetaData folderInfo) {
        String folderPath = this.getClient().thumbImageRootPath();
        folderPath = PathUtils.joinPath(folderPath, this.getName());

        String infoFile = PathUtils.joinPath(folderPath, "FolderInfo.json");
        File pFile = new File(infoFile);
        if (!pFile.exists())
            return false;

        folderInfo.setChildren(new ArrayList<ZWMetaData>());
        folderInfo.setModifyDate(this.getModifyDate());
        folderInfo.setType(this.getType());
        folderInfo.setContentType(this.getContentType());
        folderInfo.setContentLength(this.getContentLength());
        folderInfo.setRev(this.getRev());
        folderInfo.setIdentifier(this.getIdentifier());
        folderInfo.setTag(this.getTag());

        try {
            FileInputStream instream = new FileInputStream(pFile);
            StringBuffer jsonData = new StringBuffer("");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(instream));
            try {
                String line = null;
                // Lines are joined without separators, which is harmless for JSON.
                while ((line = bufferedReader.readLine()) != null) {
                    jsonData.append(line);
                }
            } finally {
                bufferedReader.close();
                instream.close();
            }
            JSONObject folderObject = new JSONObject(jsonData.toString());
            folderInfo.firstView = folderObject.optBoolean("isFirstView", false);

            JSONArray fileArray = folderObject.optJSONArray("FileList");
            if (fileArray != null) {
                for (int i = 0; i < fileArray.length(); i++) {
                    JSONObject fileObject = fileArray.getJSONObject(i);
                    // Restored children are added directly: they get no parent, no sort and no
                    // events, and keep the default SynUndownload state.
                    ZWMetaData child = new ZWMetaData();
                    child.setLevel(4);
                    child.setName(fileObject.optString("FileName"));
                    if (fileObject.optBoolean("isFolder", false)) {
                        child.setType("Folder");
                        child.setContentType(null);
                    } else {
                        child.setType(null);
                        child.setContentType(fileObject.optString("contentType"));
                        child.setContentLength(fileObject.optLong("contentLength"));
                    }
                    child.setModifyDate(fileObject.optLong("modifyDate"));
                    // optString yields an empty string for a missing key, so a rev or identifier
                    // left out on save comes back as "" rather than null.
                    child.setRev(fileObject.optString("rev"));
                    child.setIdentifier(fileObject.optString("identifier"));
                    folderInfo.getChildren().add(child);
                }
            }
        } catch (IOException e) {

        } catch (JSONException e) {

        }

        return true;
    }

    public boolean isFirstView() {
        return firstView;
    }

    public void setFirstView(boolean firstView) {
        this.firstView = firstView;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Clears only the direct children's flags, not this node's own or any deeper levels.
     */
    public void clearChildrenSelected() {
        for (ZWMetaData child : this.getChildren()) {
            child.selected = false;
        }
    }

    public void clearSelected() {
        this.selected = false;
    }

    /**
     * Returns the first folder in the current child order, which depends on the most recent sort.
     */
    public ZWMetaData findFirstFolder() {
        for (int i = 0; i < children.size(); i++) {
            ZWMetaData c = children.get(i);
            if (c.isFolder())
                return c;
        }
        return null;
    }

    public enum ZWSyncType {
        SynNone,
        SynDownloaded,
        SynNotLatest,
        SynModified,
        SynUndownload,
        SynUnupload,
        SynConflict,
        SynDownloading,
        SynUploading,
        SynFailDownload,
        SynFailUpload,
        SynNotQuery,
        SynNotExist,
    }
}
