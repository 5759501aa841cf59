package com.BraroTra.CPSDK.Client;

import android.content.Context;

import com.BraroTra.CPSDK.AppResources;
import com.BraroTra.CPSDK.Client.Operation.ClientOperation;
import com.BraroTra.CPSDK.Meta.ZWMetaData;
import com.BraroTra.CPSDK.Utilities.ActivityHolder;
import com.BraroTra.CPSDK.Utilities.FileUtils;
import com.BraroTra.CPSDK.Utilities.PathUtils;
import com.BraroTra.CPSDK.Utilities.ZWFileTypeManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Base for storage clients. Root meta, root path and thumbnail path are transient, so after
 * deserialization they start as null and are rebuilt lazily through getRootMeta() and
 * thumbImageRootPath().
 */
public abstract class CPSDKClient implements Serializable {
  
  public static final String sSamplePath = "/Sample Drawings";
  private static final long serialVersionUID = 2L;
  /**
   * 101 is the default type. The save-as screen reports a type of 101 as MetaType 0 and any other
   * type as MetaType 4.
   */
  private int mClientType = 101;
  private transient ZWMetaData mRootMeta;
  private String mUserId;
  private String mDescription;
  private transient String mRootPath; 
  
  private transient String mThumbImageRootPath;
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
   * Creates the root meta on the spot and gives it a back-reference to this client. A root rebuilt
   * later by getRootMeta() does not get that reference.
   */
  public CPSDKClient() {
    // 根目录
    getRootMeta().setClient(this);
  }

  /**
   * Lazily creates the root, named "/" and typed "Folder". getMeta() treats it as the start of
   * every path.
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
   * Defaults to rootLocalPath() plus "_Thumb", for example "/data/Root" becomes
   * "/data/Root_Thumb". The value is cached, so a later change to rootLocalPath() does not move
   * it.
   */
  public String thumbImageRootPath() {
    if (getThumbImageRootPath() == null) {
      setThumbImageRootPath(rootLocalPath() + "_Thumb");
    }
    return getThumbImageRootPath();
  }

  /**
   * The thumbnail mirrors the meta's path under the thumbnail root, with ".png" appended.
   */
  public String metaThumbImagePath(ZWMetaData metaData) {
    return PathUtils.join(thumbImageRootPath(), metaData.getName()) + ".png";
  }

  public void deleteMetaThumbImage(String metaLocalPath, ZWMetaData metaData) {
    if (!metaData.isFolder()) {
      FileUtils.deleteFile(metaThumbImagePath(metaData));
    }
  }
  
  /**
   * Folders at level 4 never get the font or plot-style icon, even if the client reports them as
   * such.
   */
  public int thumbImageResourceWithMeta(ZWMetaData metaData){
    if (! metaData.isFolder()) {
      
      int metaResId = ZWFileTypeManager.iconResourceForPath(metaData.getName());
      return metaResId;
    }
    
    if (metaData.getLevel() != 4 && metaData.getClient().isFontDirectory(metaData)) {
      return AppResources.DrawableIds.icon_filetype_folder_font;
    }
    
    if (metaData.getLevel() != 4 && metaData.getClient().isPlotstyleDirectory(metaData)) {
      return AppResources.DrawableIds.icon_filetype_folder_plot1;
    }
    
    return AppResources.DrawableIds.icon_filetype_folder;
  }

  public void deleteLocalFile(ZWMetaData metaData) {
    // Meta names are appended directly to the root path, so they must begin with a separator.
    String metaLocalPath = rootLocalPath() + metaData.getName();
    deleteMetaThumbImage(metaLocalPath, metaData);
    FileUtils.deleteFile(metaLocalPath);
  }

  public boolean shouldModifyFile(){
    return true;
  };
  
  /**
   * Level 4 metas are refreshed from saved folder info without scanning the disk. Other metas are
   * rebuilt from the local directory listing. Existing child objects are reused by name, and
   * children no longer on disk are only dropped from the list, not deleted.
   */
  public void loadLocalFile(ZWMetaData metaData) {
    if (metaData == null) {
      return;
    }
    
    if (metaData.getLevel() == 4) {
      ZWMetaData meta = new ZWMetaData();
      if(metaData.loadFolderInfo(meta)){
        syncSubMetas(metaData, meta, false);
      }
      return;
    }
    
    String rootName = rootLocalPath();
    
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
    ArrayList<ZWMetaData> oldChildArray = metaData.getChildren();
    // The child list is replaced before the existence check. A missing folder, or an unreadable
    // one (listFiles() returns null), therefore leaves an empty, unsorted list.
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
        if (f.isDirectory() || ZWFileTypeManager.isSupportedFile(f.getPath())) {
          // Dot-prefixed entries are skipped even if their type is supported.
          if (PathUtils.lastPathComponent(f.getPath()).startsWith(".")) {
            continue;
          }
          
          String name = PathUtils.relativePath(f.getPath(), rootName);
          ZWMetaData subMetaData = findSubMetaByPath(oldChildArray, name);
          if (subMetaData == null) {
            subMetaData = new ZWMetaData();
          } else {
            // Removing the match from the old list means each old child can be reused at most
            // once.
            oldChildArray.remove(subMetaData);
            subMetaData.setParent(null);
          }
          
          // Children inherit the parent's level. At level 4, a file found on disk counts as
          // downloaded.
          subMetaData.setLevel(metaData.getLevel());
          if (subMetaData.getLevel() != 4) {
            subMetaData.setSyncType(ZWMetaData.ZWSyncType.SynNone);
          } else {
            subMetaData.setSyncType(ZWMetaData.ZWSyncType.SynDownloaded);
          }
          subMetaData.setName(name);
          if (f.isDirectory()) {
            subMetaData.setType("Folder");
          }else{
            subMetaData.setType(null);
          }
          subMetaData.setContentType(PathUtils.pathExtension(f.getName()));
          subMetaData.setModifyDate(f.lastModified());
          subMetaData.setContentLength(f.length());
          
          metaData.getChildren().add(subMetaData);
          subMetaData.setParent(metaData);
        }
      }
      System.gc();
      metaData.sortFoldersFirst();
    }
  }

  /**
   * Empty components are skipped, so "", "/" and "//" all return the root. Each step matches the
   * accumulated path: "/a/b" finds "/a" among the root's children, then "/a/b" among its children.
   * Returns null as soon as a level is not loaded in memory; nothing is read from disk.
   */
  public ZWMetaData getMeta(String path) {
    String[] components = path.split("/");
    ZWMetaData metaData = getRootMeta();
    String subPath = "/";
    // 按路径逐级查找子节点
    for (int i = 0; i < components.length; i++) {
      if (!components[i].isEmpty()) {
        subPath = PathUtils.join(subPath, components[i]);
        metaData = findSubMetaByPath(metaData.getChildren(), subPath);
        if (metaData == null) {
          return null;
        }
      }
    }
    return metaData;
  }

  @SuppressWarnings("unchecked")
  public ZWMetaData findSubMetaByPath(ArrayList<ZWMetaData> metaArray, String metaName) {
    Iterator<ZWMetaData> it = metaArray.iterator();
    ZWMetaData metaData = null;
    while (it.hasNext()) {
      ZWMetaData temp = it.next();
      if (temp.getName().equals(metaName)) {
        metaData = temp;
        break;
      }
    }
    return metaData;
  }
  
  public String localizedPath(String path){
    return path;
  };
  
  public String localizedPath(ZWMetaData metaData)
  {
    return metaData.getName();
  }
  
  /**
   * The default transfer hooks finish the operation immediately without doing any work. Clients
   * that support an operation override its hook.
   */
  public void openFromActivityForOperation(ClientOperation operation, ActivityHolder activityHolder){
    operation.finish();
  };
  
  public void  saveForOperation( ClientOperation operation){
    operation.finish();
  };
  
  public void  loadForOperation( ClientOperation operation){
    operation.finish();
  };
  public void  loadFileForOperation( ClientOperation operation){
    operation.finish();
  };
  public void  uploadFileForOperationFromPath( ClientOperation operation, String filePath){
    operation.finish();
  };
  public void  createFolderForOperation( ClientOperation operation){
    operation.finish();
  };
  public void  createFileForOperation( ClientOperation operation){
    operation.finish();
  };
  public void  deleteFileForOperation( ClientOperation operation){
    operation.finish();
  };
  public void  cancelLoadFileForOperation( ClientOperation operation){
    operation.finish();
  }; 
  public void  cancelUploadFileForOperation( ClientOperation operation){
    operation.finish();
  }; 
  
  /**
   * Removes both the local file tree and the thumbnail tree of this client.
   */
  public void logOut() {
    FileUtils.deleteFile(rootLocalPath());
    FileUtils.deleteFile(thumbImageRootPath());
  }

  public boolean isBasicAuthentication() {
    return false;
  }

  public boolean needReOAuth() {
    return false;
  }

  public void reOAuthClient() {
  }
  
  public boolean getMetaBurnStrategy(ZWMetaData metaData,Context context) {
    return false;
  }
  
  public void setMetaBurnStrategy(ZWMetaData metaData, boolean shouldSync,Context context) {
  }

  protected void syncSubMetas(ZWMetaData parentMeta, ZWMetaData newParentMeta) {
    syncSubMetas(parentMeta, newParentMeta, true);
  }
  
  /**
   * Merges the listing in newParentMeta into parentMeta. Matching children are updated in place,
   * so references held elsewhere stay valid. New children are inserted as given. Old children
   * absent from the new listing are deleted from disk along with their thumbnails.
   */
  protected void syncSubMetas(ZWMetaData parentMeta, ZWMetaData newParentMeta, boolean hasNewItem) {
    ArrayList<ZWMetaData> oldChildArray = parentMeta.getChildren();
    parentMeta.setChildren(new ArrayList<ZWMetaData>());
    
    parentMeta.setModifyDate(newParentMeta.getModifyDate());
    parentMeta.setType(newParentMeta.getType());
    parentMeta.setContentType(newParentMeta.getContentType());
    parentMeta.setContentLength(newParentMeta.getContentLength());
    parentMeta.setRev(newParentMeta.getRev());
    parentMeta.setIdentifier(newParentMeta.getIdentifier());
    parentMeta.setTag(newParentMeta.getTag());
    if (! hasNewItem) {
      parentMeta.setFirstView(newParentMeta.isFirstView());
    }
    
    Iterator<ZWMetaData> it = newParentMeta.getChildren().iterator();
    while (it.hasNext()) {
      ZWMetaData newSubMeta = it.next();
      ZWMetaData subMeta = findSubMetaByPath(oldChildArray, newSubMeta.getName());
      
      if (subMeta == null) {
        // New entries are highlighted only when hasNewItem is true and the parent has been viewed
        // before.
        if (! parentMeta.isFirstView() && hasNewItem) {
          newSubMeta.markSelected();
        }
        
        if (newSubMeta.isFolder()) {
          String localFolderPath = rootLocalPath() + newSubMeta.getName();
          if (!FileUtils.exists(localFolderPath)){
            FileUtils.makeDirectory(localFolderPath);
          }
          
          // markFirstView() is called only when the thumbnail folder had to be created here. A
          // folder whose thumbnail folder already exists is not marked.
          boolean needMarkFirstView = true;
          
          String thumbImageFolderPath = PathUtils.join(thumbImageRootPath(), newSubMeta.getName());
          if (!FileUtils.exists(thumbImageFolderPath)) {
            FileUtils.makeDirectory(thumbImageFolderPath);
            needMarkFirstView = false;
          } else {
            needMarkFirstView = true;
          }
          
          newSubMeta.setParent(parentMeta);

          if (!needMarkFirstView) {
            newSubMeta.markFirstView();
          }
        }
      } else {
        oldChildArray.remove(subMeta);
        subMeta.setParent(null);

        if (! parentMeta.isFirstView() && hasNewItem
            && (newSubMeta.getModifyDate() - subMeta.getModifyDate() > 5000)) {
          subMeta.markSelected();
        }

        subMeta.setModifyDate(newSubMeta.getModifyDate());
        subMeta.setType(newSubMeta.getType());
        subMeta.setContentType(newSubMeta.getContentType());
        subMeta.setContentLength(newSubMeta.getContentLength());
        subMeta.setRev(newSubMeta.getRev());
        subMeta.setIdentifier(newSubMeta.getIdentifier());
        subMeta.setTag(newSubMeta.getTag());
        
        newSubMeta = subMeta;

      }
      
      // 最终与所有 newSubMeta 内容一致
      parentMeta.getChildren().add(newSubMeta);
    }
    
    
    if (oldChildArray.size() > 0) {
      Iterator<ZWMetaData> it1 = oldChildArray.iterator();
      while (it1.hasNext()) {
        ZWMetaData oldChild = it1.next();
        deleteLocalFile(oldChild);
      }
    }
    
    // Sorting runs after all merging, so new and reused children end up in one ordered list.
    System.gc();
    parentMeta.sortFoldersFirst();

    it = parentMeta.getChildren().iterator();
    while (it.hasNext()) {
      ZWMetaData meta = it.next();
      // Items that are downloading or uploading keep their in-flight state. Every child's parent
      // is reset afterwards.
      if (ZWMetaData.ZWSyncType.SynDownloading != meta.getSyncType() && ZWMetaData.ZWSyncType.SynUploading != meta.getSyncType()) {
        checkFileSyncState(meta);
      }

      meta.setParent(parentMeta);
    }
    
    // The flag is cleared before saveFolderInfo(), so the saved info records the folder as already
    // viewed.
    if (hasNewItem) {
      parentMeta.setFirstView(false);
    }
    
    if (hasNewItem && parentMeta.isFolder()) {
      parentMeta.saveFolderInfo();
    }
  }

  public void checkFileSyncState(ZWMetaData metaData) {
    String filePath = rootLocalPath() + metaData.getName();
    if (!FileUtils.exists(filePath)) {
      metaData.setSyncType(ZWMetaData.ZWSyncType.SynUndownload);
    } else {

      File file = new File(filePath);
      
      // 本地文件比云端旧 5 秒以上视为非最新
      if (file.lastModified() - metaData.getModifyDate() < -5000){
        metaData.setSyncType(ZWMetaData.ZWSyncType.SynNotLatest);
      }else {
        metaData.setSyncType(ZWMetaData.ZWSyncType.SynDownloaded);
      }
    }
  }

  public int getDefaultLocation(){
    return 0;
  }
  public boolean isFontDirectory(ZWMetaData metaData) {
    return false;
  }

  public boolean isPlotstyleDirectory(ZWMetaData metaData) {
    return false;
  }

}
