/*
 * Base class of the storage clients: it keeps the account's identity, an in-memory tree of
 * ZWMetaData rooted at "/", and maps each meta's name onto a local file under rootLocalPath() and
 * a PNG thumbnail under a sibling "_Thumb" tree. loadLocalFile builds a folder's children from the
 * disk or from saved folder info. syncSubMetas merges a listing into the tree, deletes local files
 * of vanished children and re-rates every child with checkFileSyncState. The *ForOperation and
 * quick hooks complete their operation at once here, and subclasses override them. Only the type,
 * user id and description are serialized; the tree, cached paths and transfer maps are rebuilt
 * after loading.
 */
package com.BraroTra.ZWCAD.Client;

import android.content.Context;
import android.graphics.Bitmap;

import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileTypeManager;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Meta.MetaDataManager;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;

import app.error.ActivityTaskQueue;
import app.file.ThumbCache;
import app.fileops.FileOperation;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Future;

public abstract class ZWClient implements Serializable {
  
  public static final String sSamplePath = "/Sample Drawings";
  /**
   * Changing this makes every saved client of the old value fail to deserialize with an
   * InvalidClassException.
   */
  private static final long serialVersionUID = 2L;
  /**
   * Default type; subclasses replace it through setClientType, and it is serialized with the
   * client.
   */
  private int mClientType = 101;
  private transient ZWMetaData mRootMeta;
  private String mUserId;
  private String mDescription;
  /**
   * Cached by the subclass's rootLocalPath(); null means it must be computed again, as after
   * deserialization or syncUser.
   */
  private transient String mRootPath; 
  
  private transient String mThumbImageRootPath;

  /**
   * Running transfers keyed by meta name, so a cancel can find the request. Rebuilt empty after
   * deserialization.
   */
  public transient Map<String, Future<?>> mDownloadOperationMap = new HashMap<String, Future<?>>();
  public transient Map<String, Future<?>> mUploadOperationMap = new HashMap<String, Future<?>>();

  /**
   * Field initializers of transient fields do not run on deserialization, so without these two
   * lines both maps would be null after loading.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    mDownloadOperationMap = new HashMap<String, Future<?>>();
    mUploadOperationMap = new HashMap<String, Future<?>>();
  }

  protected void setThumbImageRootPath(String thumbImageRootPath) {
    mThumbImageRootPath = thumbImageRootPath;
  }
  protected String getThumbImageRootPath() {
    return mThumbImageRootPath;
  }
  
  /**
   * 本地文件的根目录路径，由子类实现
   * @return 本地根目录路径
   */
  public abstract String rootLocalPath();

  public static final String sFontPath="/Fonts";
  public static final String sPlotstyle = "plotstyle";
  public static final String sPlotstyleFolderName = "/Plot Style";
  

  public int getClientType(){
    return mClientType;
  }
  
  protected void setClientType(int clientType) {
    mClientType = clientType;
  }
  
  public String getUserId() {
    return mUserId;
  }

  public void setUserId(String userId) {
    mUserId = userId;
  }

  public String getDescription() {
    return mDescription;
  }

  public void setDescription(String description) {
    mDescription = description;
  }
  
  protected void setRootPath(String rootPath){
    mRootPath = rootPath;
  }
  
  public String getRootPath(){
    return mRootPath;
  }

  /**
   * Attaches the lazily created root meta to this client; getRootMeta touches only this class's
   * fields, so it is usable before subclass fields are set.
   */
  public ZWClient() {
    // 根目录
    getRootMeta().setClient(this);
  }

  /**
   * Every meta name is a path from this root starting with "/", so rootLocalPath() + name gives
   * its local file.
   */
  public ZWMetaData getRootMeta() {
    if (mRootMeta == null) {
      mRootMeta = new ZWMetaData();
      mRootMeta.setName("/");
      mRootMeta.setType("Folder");
    }
    return mRootMeta;
  }

  /**
   * Derived from rootLocalPath(), e.g. "<base>/WebDav(bob@host)" gives
   * "<base>/WebDav(bob@host)_Thumb", so the subclass must be able to compute its root first.
   */
  public String thumbImageRootPath() {
    if (getThumbImageRootPath() == null) {
      setThumbImageRootPath(rootLocalPath() + "_Thumb");
    }
    return getThumbImageRootPath();
  }

  public String metaThumbImagePath(ZWMetaData metaData) {
    return metaThumbImagePath(metaData.getName());
  }

  /**
   * The ".png" is added after the file's own extension, so "/a/b.dwg" maps to "a/b.dwg.png" under
   * the thumbnail root.
   */
  public String metaThumbImagePath(String path) {
    return ZWString.stringByAppendPathComponent(thumbImageRootPath(), path) + ".png";
  }

  /**
   * Folders have no thumbnail file; for files both the PNG on disk and the in-memory cache entry,
   * keyed by the local file path, are removed.
   */
  public void deleteMetaThumbImage(String metaLocalPath, ZWMetaData metaData) {
    if (!metaData.isFolder()) {
      ElreVan_Api_FileManager.deleteFileAtPath(metaThumbImagePath(metaData));
      ThumbCache.getInstance().removeCache(metaLocalPath);
    }
  }

  /**
   * The thumbnail of a downloaded drawing or image, or null while none is cached. A missing one is
   * built in the background and announced through the meta (or ThumbCache for a bare path).
   */
  public Bitmap thumbImageWithMeta(ZWMetaData metaData) {
    return thumbImageWithMeta(metaData, metaData.getName());
  }

  /**
   * Source and thumbnail paths are both derived from path; file types other than DWG and images
   * return null without touching the cache.
   */
  public Bitmap thumbImageWithMeta(ZWMetaData metaData, String path) {
    String sourcePath = ZWString.stringByAppendPathComponent(rootLocalPath(), path);
    ElreVan_Api_FileTypeManager.FileType type = ElreVan_Api_FileTypeManager.fileType(path);
    ThumbCache cache = ThumbCache.getInstance();
    ThumbCache.ThumbTask task;
    if (type == ElreVan_Api_FileTypeManager.FileType.DWG) {
      task = new ThumbCache.DwgThumbTask(this, metaData, path, cache);
    } else if (type == ElreVan_Api_FileTypeManager.FileType.IMAGE) {
      task = new ThumbCache.ImageThumbTask(this, metaData, path, cache);
    } else {
      return null;
    }
    return cache.getThumbnail(sourcePath, metaThumbImagePath(path), task);
  }
  
  /**
   * Folder icons for folders (font and plot-style folders get their own), the file type's icon
   * otherwise; large selects the big variant where a type has one.
   */
  public int fileTypeIcon(ZWMetaData metaData, boolean large){
    if (! metaData.isFolder()) {
      return ElreVan_Api_FileTypeManager.fileTypeIcon(metaData.getName(), large);
    }
    
    if (isFontDirectory(metaData)) {
      return R.drawable.icon_filetype_folder_font;
    }
    
    if (isPlotstyleDirectory(metaData)) {
      return R.drawable.icon_filetype_folder_plot1;
    }
    
    return R.drawable.icon_filetype_folder;
  }

  public void deleteLocalFile(ZWMetaData metaData) {
    // Plain concatenation relies on the name starting with "/"; the thumbnail is removed before
    // the file itself.
    String metaLocalPath = rootLocalPath() + metaData.getName();
    deleteMetaThumbImage(metaLocalPath, metaData);
    ElreVan_Api_FileManager.deleteFileAtPath(metaLocalPath);
  }

  public boolean shouldModifyFile(){
    return true;
  };

  public void loadLocalFile(ZWMetaData metaData) {
    loadLocalFile(metaData, true);
  }
  
  /**
   * Cloud folders (sort mode 5) are refreshed from their saved folder info without scanning the
   * disk. Other metas are rebuilt from the local directory listing. Existing child objects are
   * reused by name, and children no longer on disk are only dropped from the list, not deleted.
   * sort re-sorts the listing for display; callers that order it themselves pass false.
   */
  public void loadLocalFile(ZWMetaData metaData, boolean sort) {
    if (metaData == null) {
      return;
    }
    
    // The saved info is merged with hasNewItem false, so nothing is selected and nothing is saved
    // back, but syncSubMetas still deletes the local files of children missing from that info.
    if (metaData.getSortMode() == 5) {
      ZWMetaData meta = new ZWMetaData();
      if(metaData.loadFolderInfo(meta)){
        syncSubMetas(metaData, meta, false, sort);
      }
      return;
    }
    
    String rootName = rootLocalPath();
    
    // File.mkdir creates only the last level, so this works only when the parent folder already
    // exists locally.
    if (metaData.isFolder()) {
      String localFolderPath = rootLocalPath() + metaData.getName();
      File localFolder = new File(localFolderPath);
      if (! localFolder.exists()) {
        localFolder.mkdir();
      }
      
      String thumbImageFilePath = thumbImageRootPath() + metaData.getName();
      File thumbImageFolder = new File(thumbImageFilePath);
      if (! thumbImageFolder.exists()) {
        thumbImageFolder.mkdir();
      }
    }
    
    String filePath = rootName + metaData.getName();
    File localFile = new File(filePath);
    if (localFile.exists()) {
      metaData.setModifyDate(localFile.lastModified());
    }
    // The children list is replaced before the existence check, so a missing local path, or a
    // listFiles that returns null, leaves the meta with no children.
    ArrayList<ZWMetaData> oldChildArray = metaData.getChildren();
    metaData.setChildren(new ArrayList<ZWMetaData>());
    if (localFile.exists())
    {
      File[] files = localFile.listFiles();
      if (files == null) {
        return;
      }
      int length = files.length;
      
      for (int i = 0; i < length; i++) {
        File f = files[i];
        // Only folders and supported formats are listed; hidden names starting with "." are
        // skipped even when supported.
        if (f.isDirectory() || ElreVan_Api_FileTypeManager.isSupportFileFormat(f.getPath())) {
          if (ZWString.lastPathComponent(f.getPath()).startsWith(".")) {
            continue;
          }
          
          String name = ZWString.relativePath(f.getPath(), rootName);
          ZWMetaData subMetaData = findSubMetaByPath(oldChildArray, name);
          if (subMetaData == null) {
            subMetaData = new ZWMetaData();
          } else {
            // Removing the match keeps it from being reused twice; its parent is set again below
            // once it is re-added.
            oldChildArray.remove(subMetaData);
            subMetaData.setParent(null);
          }
          
          // Children inherit the parent's sort mode. A file found on disk is local.
          subMetaData.setSortMode(metaData.getSortMode());
          subMetaData.setSyncState(ZWMetaData.ZWSyncType.SynNone);
          subMetaData.setName(name);
          if (f.isDirectory()) {
            subMetaData.setType("Folder");
          }else{
            subMetaData.setType(null);
          }
          subMetaData.setContentType(ZWString.pathExtension(f.getName()));
          subMetaData.setModifyDate(f.lastModified());
          subMetaData.setContentLength(f.length());
          
          metaData.getChildren().add(subMetaData);
          subMetaData.setParent(metaData);
        }
      }
      if (sort) {
        metaData.sortChildren();
      }
    }
  }

  /**
   * The drawings of this client's loaded tree, folders left out, in tree order. Nothing is read
   * from disk or the server.
   */
  public ArrayList<ZWMetaData> loadBookmarkFiles() {
    // Walks level by level: the files of a folder come before those of its subfolders.
    ArrayList<ZWMetaData> result = new ArrayList<ZWMetaData>();
    ArrayList<ZWMetaData> folders = new ArrayList<ZWMetaData>();
    folders.add(getRootMeta());
    while (!folders.isEmpty()) {
      for (ZWMetaData child : folders.remove(0).getChildren()) {
        if (child.isFolder()) {
          folders.add(child);
        } else {
          result.add(child);
        }
      }
    }
    return result;
  }

  /**
   * Takes the drawing off the bookmark list.
   */
  public void unBookmark(ZWMetaData metaData) {
    MetaDataManager.getInstance().unBookmark(metaData);
  }

  /**
   * Each lookup uses the path accumulated so far, so children must be named by their full path
   * from the root; "", "/" and doubled slashes add no level, and the first two return the root
   * itself.
   */
  public ZWMetaData getMeta(String path) {
    String[] components = path.split("/");
    ZWMetaData metaData = getRootMeta();
    String subPath = "/";
    // 按路径逐级查找子节点
    for (int i = 0; i < components.length; i++) {
      if (!components[i].isEmpty()) {
        subPath = ZWString.stringByAppendPathComponent(subPath, components[i]);
        metaData = findSubMetaByPath(metaData.getChildren(), subPath);
        if (metaData == null) {
          return null;
        }
      }
    }
    return metaData;
  }

  /**
   * First exact match wins; entries with a null name are skipped, and null is returned when
   * nothing matches.
   */
  public ZWMetaData findSubMetaByPath(ArrayList<ZWMetaData> metaArray, String metaName) {
    Iterator<ZWMetaData> it = metaArray.iterator();
    ZWMetaData metaData = null;
    while (it.hasNext()) {
      ZWMetaData temp = it.next();
      if (temp.getName() != null && temp.getName().equals(metaName)) {
        metaData = temp;
        break;
      }
    }
    return metaData;
  }
  
  /**
   * The default shows the stored path unchanged.
   */
  public String localizedPath(String path){
    return path;
  };
  
  public String localizedPath(ZWMetaData metaData)
  {
    return metaData.getName();
  }
  
  /**
   * This and the hooks below report the operation complete at once without doing any work, so an
   * operation on a client without the feature still finishes.
   */
  public void openFromActivityForOperation(FileOperation operation, ActivityTaskQueue activityHolder){
    operation.complete();
  };
  
  public void  saveForOperation( FileOperation operation){
    operation.complete();
  };
  
  public void  loadForOperation( FileOperation operation){
    operation.complete();
  };
  public void  loadFileForOperation( FileOperation operation){
    operation.complete();
  };
  public void  uploadFileForOperationFromPath( FileOperation operation, String filePath){
    operation.complete();
  };
  public void  createFolderForOperation( FileOperation operation){
    operation.complete();
  };
  public void  createFileForOperation( FileOperation operation){
    operation.complete();
  };
  public void  deleteFileForOperation( FileOperation operation){
    operation.complete();
  };
  public void  cancelLoadFileForOperation( FileOperation operation){
    operation.complete();
  }; 
  public void  cancelUploadFileForOperation( FileOperation operation){
    operation.complete();
  }; 

  /**
   * Clients whose service copies, moves or renames on the server say so here, and then implement
   * the quick hooks.
   */
  public boolean canUseQuickCopyOrMoveOperation() {
    return false;
  }

  public boolean canUseQuickRenameOperation() {
    return false;
  }

  /**
   * Both keepOriginMode and overwrite are ignored by this default.
   */
  public void quickCopyOrMoveOperation(FileOperation operation, int keepOriginMode, boolean overwrite) {
    operation.complete();
  }

  public void quickRenameOperation(FileOperation operation) {
    operation.complete();
  }
  
  /**
   * Removes both the local file tree and the thumbnail tree of this client. The stubs kept for old
   * saved accounts have no local root, and nothing is removed for them.
   */
  public void logOut() {
    if (rootLocalPath() == null) {
      return;
    }
    // The root is read before the thumbnail root because the latter is derived from it; the cached
    // paths stay set after the trees are removed.
    ElreVan_Api_FileManager.deleteFileAtPath(rootLocalPath());
    ElreVan_Api_FileManager.deleteFileAtPath(thumbImageRootPath());
  }

  /**
   * Overridden to true by ZWBasicAuthClient.
   */
  public boolean isBasicAuthentication() {
    return false;
  }

  public boolean needReOAuth() {
    return false;
  }

  public void reOAuthClient() {
  }
  
  /**
   * The default reports false and the setter below stores nothing.
   */
  public boolean getMetaBurnStrategy(ZWMetaData metaData,Context context) {
    return false;
  }
  
  public void setMetaBurnStrategy(ZWMetaData metaData, boolean shouldSync,Context context) {
  }

  /**
   * A fresh listing: new or changed items are marked, the first-view flag is cleared and the
   * folder info is saved.
   */
  public void syncSubMetas(ZWMetaData parentMeta, ZWMetaData newParentMeta) {
    syncSubMetas(parentMeta, newParentMeta, true, true);
  }
  
  /**
   * Existing child objects are kept by name and updated in place, so state such as sync state and
   * selection survives; hasNewItem false replays saved info instead of fresh data.
   */
  public void syncSubMetas(ZWMetaData parentMeta, ZWMetaData newParentMeta, boolean hasNewItem, boolean sort) {
    ArrayList<ZWMetaData> oldChildArray = parentMeta.getChildren();
    parentMeta.setChildren(new ArrayList<ZWMetaData>());
    
    parentMeta.setModifyDate(newParentMeta.getModifyDate());
    parentMeta.setType(newParentMeta.getType());
    parentMeta.setContentType(newParentMeta.getContentType());
    parentMeta.setContentLength(newParentMeta.getContentLength());
    parentMeta.setRevision(newParentMeta.getRevision());
    parentMeta.setIdentifier(newParentMeta.getIdentifier());
    parentMeta.setVersionTag(newParentMeta.getVersionTag());
    // When replaying, the saved first-view flag is restored; for fresh data the current flag stays
    // until it is cleared at the end.
    if (! hasNewItem) {
      parentMeta.setFirstView(newParentMeta.isFirstView());
    }
    
    Iterator<ZWMetaData> it = newParentMeta.getChildren().iterator();
    while (it.hasNext()) {
      ZWMetaData newSubMeta = it.next();
      ZWMetaData subMeta = findSubMetaByPath(oldChildArray, newSubMeta.getName());
      
      if (subMeta == null) {
        // New items are selected only if the folder was seen before, so a first listing does not
        // mark everything.
        if (! parentMeta.isFirstView() && hasNewItem) {
          newSubMeta.select();
        }
        newSubMeta.setSortMode(parentMeta.getSortMode());
        
        if (newSubMeta.isFolder()) {
          String localFolderPath = rootLocalPath() + newSubMeta.getName();
          if (!ElreVan_Api_FileManager.fileExistAtPath(localFolderPath)){
            ElreVan_Api_FileManager.createDirectoryAtPath(localFolderPath);
          }
          
          // The first-view flag is set only when the thumbnail folder had to be created here. A
          // folder whose thumbnail folder already exists is not marked.
          String thumbImageFolderPath = ZWString.stringByAppendPathComponent(thumbImageRootPath(), newSubMeta.getName());
          // A new folder gets both its local and its thumbnail directory.
          if (!ElreVan_Api_FileManager.fileExistAtPath(thumbImageFolderPath)) {
            ElreVan_Api_FileManager.createDirectoryAtPath(thumbImageFolderPath);
            newSubMeta.setFirstView(true);
          }
          
          newSubMeta.setParent(parentMeta);
        }
      } else {
        oldChildArray.remove(subMeta);
        subMeta.setParent(null);

        // Only a date newer by more than 5000 ms marks the item, e.g. old 1000000 and new 1006000
        // selects it, while new 1004000 does not.
        if (! parentMeta.isFirstView() && hasNewItem
            && (newSubMeta.getModifyDate() - subMeta.getModifyDate() > 5000)) {
          subMeta.select();
        }

        subMeta.setModifyDate(newSubMeta.getModifyDate());
        subMeta.setType(newSubMeta.getType());
        subMeta.setContentType(newSubMeta.getContentType());
        subMeta.setContentLength(newSubMeta.getContentLength());
        subMeta.setRevision(newSubMeta.getRevision());
        subMeta.setIdentifier(newSubMeta.getIdentifier());
        subMeta.setVersionTag(newSubMeta.getVersionTag());
        
        // The old object goes back into the list, so references held elsewhere stay valid.
        newSubMeta = subMeta;

      }
      
      // 最终与所有 newSubMeta 内容一致
      parentMeta.getChildren().add(newSubMeta);
    }
    
    
    // Children left here are no longer in the listing; their local file and thumbnail are deleted
    // and they drop out of the tree.
    if (oldChildArray.size() > 0) {
      Iterator<ZWMetaData> oldIt = oldChildArray.iterator();
      while (oldIt.hasNext()) {
        ZWMetaData oldChild = oldIt.next();
        deleteLocalFile(oldChild);
      }
    }
    
    if (sort) {
      parentMeta.sortChildren();
    }

    it = parentMeta.getChildren().iterator();
    while (it.hasNext()) {
      ZWMetaData meta = it.next();
      // Entries mid-transfer keep their state; all others are re-rated against the disk.
      if (ZWMetaData.ZWSyncType.SynDownloading != meta.getSyncState() && ZWMetaData.ZWSyncType.SynUploading != meta.getSyncState()) {
        checkFileSyncState(meta);
      }

      // Restores the parent of each reused child, which was cleared while matching.
      meta.setParent(parentMeta);
    }
    
    // Cleared only after the loop, so the selection checks above used the earlier value.
    if (hasNewItem) {
      parentMeta.setFirstView(false);
    }
    
    // The replay in loadLocalFile passes false here, so it never rewrites the info it just read.
    if (hasNewItem && parentMeta.isFolder()) {
      parentMeta.saveFolderInfo();
    }
  }

  /**
   * Worked case: meta date 100000 and file date 94000 give -6000, below -5000, so the file is not
   * latest; a file date of 96000, or any newer local file, counts as downloaded, and a missing
   * file as not downloaded.
   */
  public void checkFileSyncState(ZWMetaData metaData) {
    String filePath = rootLocalPath() + metaData.getName();
    if (!ElreVan_Api_FileManager.fileExistAtPath(filePath)) {
      metaData.setSyncState(ZWMetaData.ZWSyncType.SynUndownload);
    } else {

      File file = new File(filePath);
      
      // 本地文件比云端旧 5 秒以上视为非最新
      if (file.lastModified() - metaData.getModifyDate() < -5000){
        metaData.setSyncState(ZWMetaData.ZWSyncType.SynNotLatest);
      }else {
        metaData.setSyncState(ZWMetaData.ZWSyncType.SynDownloaded);
      }
    }
  }

  public int getDefaultLocation(){
    return 0;
  }
  /**
   * With both defaults false, fileTypeIcon gives every folder the plain folder icon.
   */
  public boolean isFontDirectory(ZWMetaData metaData) {
    return false;
  }

  public boolean isPlotstyleDirectory(ZWMetaData metaData) {
    return false;
  }

}
