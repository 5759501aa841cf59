/*
 * A node in a tree of folder and file entries for a storage client, kept as an Observable so views
 * can follow it. Each node holds its children in a list, its parent through a weak reference and a
 * client through a soft reference; only the root's client is read, by walking up the parent chain.
 * Changes to a child are reported through the parent's observers, with the child itself, a
 * MetaEntry, or an added, removed or update notice as the argument. A folder's child list and
 * first-view flag persist as FolderInfo.json in a directory named after the node under the
 * client's thumbnail root, so a client must be reachable before loading or saving.
 */
package com.BraroTra.ZWCAD.Meta;

import android.content.Context;

import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.publicApi.ElreVan_Api_ApplicationContext;
import com.BraroTra.ZWCAD.Client.ZWClient;

import app.error.ErrorInfo;
import app.error.ResourceStrings;

import app.file.CadApplicationContext;
import app.file.FileUtils2;

import app.recent.MetaEntry;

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
import java.util.Iterator;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ZWMetaData extends Observable {
	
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
	
	/**
	 * Only stored and returned; sortChildren orders by the application's view mode, not by this
	 * value.
	 */
	private int sortMode = 5;
	
	private String name = null;
	private String type = null;
	private String contentType = null;
	private long contentLength = 0;
	private long modifyDate = 0;
	/**
	 * Both date texts derive from modifyDate: displayDate is rebuilt in setModifyDate, and the
	 * localized text is cached lazily and cleared there.
	 */
	private String displayDate = null;
	private String localizedDateText = null;
	private String revision;
	private String versionTag;
	private String identifier;
	
	/**
	 * sortChildren and setChildren replace this list object, so a list obtained earlier through
	 * getChildren stops reflecting the node after either call.
	 */
	private ArrayList<ZWMetaData> children = new ArrayList<ZWMetaData>();
	/**
	 * Weak, so a child does not keep its parent alive. Once the parent is collected, the child's
	 * notifications are dropped and getClient stops at the child.
	 */
	private WeakReference<ZWMetaData> parentRef = null;
	private ZWSyncType syncState = ZWSyncType.SynUndownload;
	private float progress = 0.0f;
	private SoftReference<ZWClient> clientRef = null;
	private boolean firstView = false;
	private boolean selected = false;

	/**
	 * SynNone counts as downloaded as well.
	 */
	public Boolean isDownloaded() {
		return ((syncState == ZWSyncType.SynDownloaded || syncState == ZWSyncType.SynNone));
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * A null type is neither a file nor a folder. Entries loaded from FolderInfo.json as files get
	 * a null type, so isFile is false for them.
	 */
	public Boolean isFile() {
		return (type != null && !type.equals("Folder"));
	}

	/**
	 * Clears the flag on direct children only; this node's own flag and deeper levels keep theirs.
	 */
	public void clearSelection() {
		for (ZWMetaData child : getChildren()) {
			child.selected = false;
		}
	}
	
	public void deselect() {
		selected = false;
	}
	
	/**
	 * Persists at once by rewriting the whole FolderInfo.json, child list included.
	 */
	public void markFirstViewed() {
		firstView = true;
		saveFolderInfo();
	}
	
	public void select() {
		selected = true;
	}

	public String localizedDate(Context ctx) {
		if (this.localizedDateText == null)
			this.localizedDateText = FileUtils2.formatRelativeTime(ctx, this.modifyDate);
		return localizedDateText;
	}

	public String getDisplayDate() {
		return displayDate;
	}

	/**
	 * Does nothing for a root or for a node whose parent was collected.
	 */
	public void notifyChanged() {
		
		if (parentRef != null && parentRef.get() != null) {
			parentRef.get().setChanged();
			parentRef.get().notifyObservers(new MetaUpdateNotice(this));
		}
	}

	/**
	 * Reads this node's FolderInfo.json into the target node. The target first takes this node's
	 * own attributes and a fresh child list, then gets one child per FileList entry. False is
	 * returned only when the file is absent. Loaded children have no parent or client set and
	 * start in SynUndownload. Missing keys fall back to the JSON defaults: a missing FileName
	 * becomes an empty string, and a missing modifyDate leaves the date at 0 because setModifyDate
	 * ignores 0.
	 */
	public boolean loadFolderInfo(ZWMetaData metaData) {
		
		String tag = ZWString.stringByAppendPathComponent(this.getClient().thumbImageRootPath(), this.getName());
		
		File file = new File(ZWString.stringByAppendPathComponent(tag, "FolderInfo.json"));
		if (!file.exists()) {
			return false;
		}
		
		// The list is replaced before the file is read, so if reading or parsing stops partway the
		// target keeps only the entries added so far.
		metaData.setChildren(new ArrayList<ZWMetaData>());
		metaData.setModifyDate(this.getModifyDate());
		metaData.setType(this.getType());
		metaData.setContentType(this.getContentType());
		metaData.setContentLength(this.getContentLength());
		metaData.setRevision(this.getRevision());
		metaData.setIdentifier(this.getIdentifier());
		metaData.setVersionTag(this.getVersionTag());
		
		try {
			FileInputStream fIn = new FileInputStream(file);
			StringBuffer sb = new StringBuffer("");   
            String line = "";   
            BufferedReader bufReader = new BufferedReader(new InputStreamReader(fIn));   
            try {
                while((line = bufReader.readLine()) != null) {   
                    sb.append(line);   
                }   
            } finally {
                bufReader.close();
                fIn.close();
            }
		
			JSONObject obj = new JSONObject(sb.toString());
			metaData.firstView = obj.optBoolean("isFirstView", false);
			JSONArray fileList = obj.optJSONArray("FileList");
			if(fileList != null)
			{
				for (int i = 0; i < fileList.length(); i ++) {
					JSONObject fileObj = fileList.getJSONObject(i);
					ZWMetaData data = new ZWMetaData();
					data.setSortMode(5);
					data.setName(fileObj.optString("FileName"));
					boolean isFolder = fileObj.optBoolean("isFolder", false);
					if(isFolder)
					{
						// Folders are marked by their type; files get a null type and keep their
						// content type and length.
						data.setType("Folder");
						data.setContentType(null);
					}
					else
					{
						data.setType(null);
						data.setContentType(fileObj.optString("contentType"));
						data.setContentLength(fileObj.optLong("contentLength"));
					}
					data.setModifyDate(fileObj.optLong("modifyDate"));
					data.setRevision(fileObj.optString("rev"));
					data.setIdentifier(fileObj.optString("identifier"));
					metaData.getChildren().add(data);
				}
			}
			
            return true;
		} catch (IOException e) {
		} catch (JSONException e) {
		}
		
		return true;
	}
	
	/**
	 * Writes the direct children and the first-view flag to the same path loadFolderInfo reads, so
	 * the two round-trip. Folders omit the content fields, and a null revision or identifier is
	 * left out, which the loader turns into an empty string. The path is built before the try, so
	 * a node with no reachable client throws there; errors while writing are swallowed.
	 */
	public void saveFolderInfo() {
		
		String tag = ZWString.stringByAppendPathComponent(this.getClient().thumbImageRootPath(), this.getName());
		File file = new File(ZWString.stringByAppendPathComponent(tag, "FolderInfo.json"));
		
		try {
			
			JSONObject obj = new JSONObject();			
			obj.put("isFirstView", this.firstView);
			
			JSONArray fileList = new JSONArray();
			for (ZWMetaData child : this.getChildren()) {
				JSONObject fileObj = new JSONObject();
				fileObj.put("FileName", child.getName());
				fileObj.put("isFolder", child.isFolder());
				if (!child.isFolder()) {
					fileObj.put("contentType", child.contentType);
					fileObj.put("contentLength", child.contentLength);
				}
				fileObj.put("modifyDate", child.modifyDate);
				if(null != child.revision)
					fileObj.put("rev", child.revision);
				if(null != child.identifier)
					fileObj.put("identifier", child.identifier);

				fileList.put(fileObj);
			}
			
			obj.put("FileList", fileList);
			
			FileWriter writer = new FileWriter(file);
			try {
				writer.write(obj.toString());
			} finally {
				writer.close();
			}
			
		} catch (Exception e) {
		}		
	}

	public void setClient(ZWClient client) {
		
		// A soft reference may be cleared under memory pressure, after which getClient returns
		// null.
		clientRef = new SoftReference<ZWClient>(client);
	}

	public void setContentLength(long contentLength) {
		this.contentLength = contentLength;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setVersionTag(String versionTag) {
		this.versionTag = versionTag;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public void setFirstView(boolean firstView) {
		this.firstView = firstView;
	}

	public void setSortMode(int sortMode) {
		this.sortMode = sortMode;
	}

	/**
	 * Zero or negative times are ignored; for example, a File.lastModified of 0 for a missing file
	 * leaves the old date in place.
	 */
	public void setModifyDate(long modifyDate) {
		if (modifyDate <= 0)
			return;
		
		this.modifyDate = modifyDate;
		this.displayDate = ZWString.ZWStringWithDate(modifyDate);
		this.localizedDateText = null;
	}

	public void setParent(ZWMetaData parent) {
		this.parentRef = new WeakReference<ZWMetaData>(parent);
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setRevision(String rev) {
		this.revision = rev;
	}

	public void setChildren(ArrayList<ZWMetaData> children) {
		this.children = children;
	}

	/**
	 * Sends this node to the parent's observers unless the parent already has a pending change
	 * flag; nothing is sent without a parent.
	 */
	public void setProgress(float progress) {
		this.progress = progress;
		
		if (parentRef != null && parentRef.get() != null && !parentRef.get().hasChanged()) {
			parentRef.get().setChanged();
			parentRef.get().notifyObservers(this);
		}
	}

	/**
	 * Matches children by exact name. An existing child takes the incoming state, revision,
	 * identifier, length, date and progress through setters, so the state and progress setters
	 * notify this node's observers, and the incoming object is not stored. An unknown name adds
	 * the object itself, re-sorts the children and sends a MetaAddedNotice.
	 */
	public void addOrUpdateChild(final ZWMetaData metaData) {
		ZWMetaData child = findChildByName(metaData.getName());
		if (child != null) {
			child.setSyncState(metaData.getSyncState());
			child.setRevision(metaData.getRevision());
			child.setIdentifier(metaData.getIdentifier());
			child.setContentLength(metaData.getContentLength());
			child.setModifyDate(metaData.getModifyDate());
			child.setProgress(metaData.getProgress());

		} else {
			metaData.setParent(this);
			getChildren().add(metaData);
			
			sortChildren();
			
			setChanged();
			notifyObservers(new MetaAddedNotice(metaData));
		}
	}
	

	/**
	 * Repeating the current state does nothing. Entering Downloading or Uploading restarts
	 * progress at 0. The parent's observers receive this node, and on reaching SynDownloaded they
	 * receive a second update carrying a MetaEntry flagged false with no error.
	 */
	public void setSyncState(ZWSyncType syncState) {
		
		if (this.syncState == syncState)
			return;
		
		this.syncState = syncState;
		if (syncState == ZWSyncType.SynDownloading || syncState == ZWSyncType.SynUploading) {
			this.progress = 0.0f;
		}
		

		if (parentRef != null && parentRef.get() != null) {
			
			parentRef.get().setChanged();
			parentRef.get().notifyObservers(this);
			
			if (this.syncState == ZWSyncType.SynDownloaded) {
				parentRef.get().setChanged();
				parentRef.get().notifyObservers(new MetaEntry(this, false, null));
			}
		}
	}

	/**
	 * ZWMetaData does not override equals, so the list is searched by identity; the removed node
	 * keeps its parent reference.
	 */
	public void removeChild(final ZWMetaData metaData) {
		if (getChildren().contains(metaData)) {
			getChildren().remove(metaData);
			setChanged();
			notifyObservers(new MetaRemovedNotice(metaData));
		}
	}

	/**
	 * Rebuilds the child list from the application's view mode. Mode 0 puts newer dates first, 1
	 * orders names ignoring case, and 2 puts larger sizes first; other modes keep the current
	 * order because the sort is stable. Example in mode 0 with children [file f, folder A (date
	 * 100), null-type X, folder B (date 200)]: f is taken out, the rest sort to B, A, X, and the
	 * result is f, B, A, X.
	 */
	public void sortChildren() {
		
		final int mode = ((CadApplicationContext)ElreVan_Api_ApplicationContext.getInstance()).getViewMode();

		// Files are taken out first and stay in front, unsorted
		ArrayList<ZWMetaData> files = new ArrayList<ZWMetaData>();
		ArrayList<ZWMetaData> array = getChildren();
		Iterator<ZWMetaData> iter = array.iterator();
		while (iter.hasNext()) {
			ZWMetaData data = iter.next();
			if (data.isFile()) {
				iter.remove();
				files.add(data);
			}
		}
		
		Collections.sort(array, new Comparator<ZWMetaData>() {

			@Override
			public int compare(ZWMetaData meta1, ZWMetaData meta2) {
				
				if (meta1.isFolder() && !meta2.isFolder()) {
					return -1;
				} else if (!meta1.isFolder() && meta2.isFolder()) {
					return 1;
				}
				
				// A null name sorts first. Modes 3 to 5 and unknown modes treat entries as equal.
				if (meta1.getName() == null) return meta2.getName() == null ? 0 : -1;
				if (meta2.getName() == null) return 1;
				
				switch (mode) {
				case 0:
					return Long.compare(meta2.getModifyDate(), meta1.getModifyDate());
				case 1:
					return meta1.getName().compareToIgnoreCase(meta2.getName());
				case 2:
					return Long.compare(meta2.getContentLength(), meta1.getContentLength());
				case 3:
					break;
				case 4:
					break;
				case 5:
					break;					
				}
				
				return 0;
			}
			
		});
		
		// 移动文件夹到前面
		for(ZWMetaData meta : array) {
			if (meta.isFolder()) {
				files.add(meta);
			}
		}
		
		for(ZWMetaData meta : array) {
			if (!meta.isFolder()) {
				files.add(meta);
			}
		}

		// The old list object is left holding only the non-file entries, sorted, while the node
		// now uses the combined list.
		this.children = files;
	}

	/**
	 * findChildByNameIgnoreCase skips exact matches. Given "A.dwg", this removes a child named
	 * "a.dwg" but not one named "A.dwg". Nameless children whose type equals the name are removed
	 * too.
	 */
	public void removeSameNamedChild(ZWMetaData metaData) {
		ZWMetaData data = findChildByNameIgnoreCase(metaData.getName());
		if (data != null && getChildren().contains(data)) {
			getChildren().remove(data);
			setChanged();
			notifyObservers(new MetaRemovedNotice(data));
		}
	}

	/**
	 * Sorts in place without notifying. Non-folders come before folders, and each group is ordered
	 * by name ignoring case; every child must have a non-null name.
	 */
	public void sortByName() {
		Collections.sort(getChildren(), new Comparator<ZWMetaData>() {

			@Override
			public int compare(ZWMetaData o1, ZWMetaData o2) {
				if (!o1.isFolder() && !o2.isFolder()) {
					return o1.getName().compareToIgnoreCase(o2.getName());
				} else if (o1.isFolder()) {
					if (o2.isFolder()) {
						return o1.getName().compareToIgnoreCase(o2.getName());
	 
					} else {
						return 1;
					}
				} else {
					return -1;
				}
			}
		});
	}

	/**
	 * Sends a single MetaRemovedNotice with a null node after the loop, even when none of the
	 * given nodes were children.
	 */
	public void removeChildren(ArrayList<ZWMetaData> toRemovedData) {
		for (ZWMetaData metaData : toRemovedData) {
			if (getChildren().contains(metaData)) {
				getChildren().remove(metaData);
			}
		}
		setChanged();
		notifyObservers(new MetaRemovedNotice(null));
	}

	/**
	 * Sets the state directly rather than through setSyncState, so progress is kept. The parent's
	 * observers then receive this node and a MetaEntry flagged true with the error. Calling it
	 * again while already failed sends nothing.
	 */
	public void markDownloadFailed(ErrorInfo errorInfo) {
		
		if (syncState != ZWSyncType.SynFailDownload) {
			syncState = ZWSyncType.SynFailDownload;
			
			if (parentRef != null && parentRef.get() != null) {
				parentRef.get().setChanged();
				parentRef.get().notifyObservers(this);
			
				parentRef.get().setChanged();
				parentRef.get().notifyObservers(new MetaEntry(this, true, errorInfo));
			}
		}
	}

	/**
	 * With a zero length and a client, the size and date are taken from the local file under the
	 * client's root path, and the length is cached. A missing file gives length 0, so the check
	 * repeats on each call.
	 */
	public String getSizeText() {
		if (contentLength == 0) {
			ZWClient client = getClient();
			if (client == null) return ZWString.ZWStringWithFileSize(contentLength);
			
			String localPath = ZWString.stringByAppendPathComponent(client.rootLocalPath(), this.getName());
			File file = new File(localPath);
			contentLength = file.length();
			setModifyDate(file.lastModified());
		}
		
		return ZWString.ZWStringWithFileSize(contentLength);
	}
	
	/**
	 * Example: while downloading with progress 0.375, the text is "(37.5%) " followed by the
	 * downloading label. Folders, SynNone and the states without a label return null.
	 */
	public String getStatusText() {
		if (isFolder())
			return null;
		
		switch (syncState) {
		case SynNone:
			return null;
			
		case SynDownloaded:
			return ResourceStrings.getDownloadedText();
		case SynNotLatest:
			return ResourceStrings.getNotLatestText();
		case SynUndownload:
			return ResourceStrings.getNotDownloadedText();
			
		case SynDownloading:
			return String.format("(%2.1f%%) ", progress * 100) + ResourceStrings.getDownloadingText();
		case SynUploading: // 正在上传
			return String.format("(%2.1f%%) ", progress * 100) + ResourceStrings.getUploadingText();
		case SynFailDownload:
			return ResourceStrings.getFailedDownloadText();
		case SynFailUpload:
			return ResourceStrings.getFailedUploadText();
			
		case SynModified:
		case SynUnupload:
		case SynConflict:
			break;
			
		case SynNotQuery:
		case SynNotExist:
			break;
		}
		
		return null;
	}
	
	/**
	 * Returns the first child with an equal name; a child without a name matches when its type
	 * equals the name.
	 */
	public ZWMetaData findChildByName(String name) {
		for (int i = 0; i < children.size(); i++) {
			ZWMetaData entry = children.get(i);
			if (entry.name != null && entry.name.equals(name)) {
				return entry;
			}
			if (entry.name == null && entry.getType() != null && entry.getType().equals(name)) {
				return entry;
			}
		}
		
		return null;
	}

	/**
	 * Unlike findChildByName, a named child matches only when it differs from the given name in
	 * case alone.
	 */
	public ZWMetaData findChildByNameIgnoreCase(String name) {
		for (int i = 0; i < children.size(); i++) {
			ZWMetaData entry = children.get(i);
			if (entry.name != null) {
				if (!entry.name.equals(name) && entry.name.equalsIgnoreCase(name))
					return entry;
			}

			if (entry.name == null && entry.getType() != null && entry.getType().equals(name)) {
				return entry;
			}
		}
		
		return null;
	}

	/**
	 * Walks parent links to the topmost reachable node and reads its client; clients set on inner
	 * nodes are ignored.
	 */
	public ZWClient getClient() {
		
		ZWMetaData meta = this;
		while (meta.getParent() != null) {
			meta = meta.getParent();
		}
				
		if (meta.clientRef == null) return null;
		
		return meta.clientRef.get();
	}

	public long getContentLength() {
		return contentLength;
	}

	public String getContentType() {
		return contentType;
	}

	public String getVersionTag() {
		return versionTag;
	}

	public String getIdentifier() {
		return identifier;
	}

	public int getSortMode() {
		return sortMode;
	}

	public long getModifyDate() {
		return modifyDate;
	}

	public ZWMetaData getParent() {
		
		if (parentRef == null)
			return null;
		
		return parentRef.get();
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getRevision() {
		return revision;
	}

	public ArrayList<ZWMetaData> getChildren() {
		return children;
	}
	
	public float getProgress() {
		return progress;
	}

	public ZWSyncType getSyncState() {
		return syncState;
	}
	
	/**
	 * Without a client, the raw name is shown, or an empty string if there is none. The node named
	 * "/" shows the client's description; any other node shows the last component of the client's
	 * localized path.
	 */
	public String getDisplayName() {
		
		ZWClient client = getClient();
		if (null == client) {
			return this.getName() != null ? this.getName() : "";
		}
		
		if("/".equalsIgnoreCase(getName())) {
			return client.getDescription();
		} else {
			return ZWString.lastPathComponent(client.localizedPath(this));
		}
	}

	public Boolean isFolder() {
		return (this.type != null ? this.type.equals("Folder") : false);
	}

	public boolean isFirstView() {
		return firstView;
	}

	/**
	 * Whether the drawing is on the bookmark list.
	 */
	public boolean isBookmarked() {
		// Checks list membership by identity, so a node made by copy() counts only if that copy
		// itself is on the list.
		return MetaDataManager.getInstance().getBookmarkList().contains(this);
	}
	

	/**
	 * A new node with this node's fields, client and parent. It shares the children list's
	 * entries but not the list, and no observers.
	 */
	public ZWMetaData copy() {
		// The selected flag is not copied, so the copy starts unselected.
		ZWMetaData copy = new ZWMetaData();
		copy.sortMode = sortMode;
		copy.name = name;
		copy.type = type;
		copy.contentType = contentType;
		copy.contentLength = contentLength;
		copy.modifyDate = modifyDate;
		copy.displayDate = displayDate;
		copy.localizedDateText = localizedDateText;
		copy.revision = revision;
		copy.versionTag = versionTag;
		copy.identifier = identifier;
		copy.children = new ArrayList<ZWMetaData>(children);
		copy.parentRef = parentRef;
		copy.syncState = syncState;
		copy.progress = progress;
		copy.clientRef = clientRef;
		copy.firstView = firstView;
		return copy;
	}

}
