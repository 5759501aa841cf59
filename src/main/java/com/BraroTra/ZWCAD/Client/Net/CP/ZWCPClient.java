/*
 * Maps a cloud service's file and project listings onto the app's ZWMetaData tree and runs file
 * operations against that service through the CadPocketsApiManager singleton. Each operation
 * builds request parameters from the identifiers of an entry and its parent and sends an
 * asynchronous request. Its callback then updates the entry and ends the FileOperation with
 * complete() or onResult(error). Listing responses become a temporary tree through the getCC*
 * helpers, which drop entries with ".." components or unsupported formats, and syncSubMetas merges
 * that tree into the live one. The root holds a private folder plus one folder per team, and local
 * copies sit under a root path built from the user's database id.
 */
package com.BraroTra.ZWCAD.Client.Net.CP;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileTypeManager;
import com.BraroTra.ZWCAD.Client.ZWClient;
import com.BraroTra.ZWCAD.Fragment.Me.ZWUserFragment;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.BraroTra.ZWCAD.Utilities.CadPocketsApiManager;
import com.BraroTra.ZWCAD.Utilities.CadPocketsApiManager.DownloadListener;
import com.BraroTra.ZWCAD.Utilities.CadPocketsApiManager.ResponseCallback;
import com.BraroTra.ZWCAD.Utilities.ZWCPUserManager;
import com.loopj.android.http.RequestParams;

import app.error.ErrorInfo;

import java.util.ArrayList;
import java.util.Date;

import app.fileops.FileOperation;
import app.fileops.CreateFileOperation;

import org.json.JSONArray;
import org.json.JSONObject;

import app.file.FileUtils;

public class ZWCPClient extends ZWClient{
    /**
     * SharedPreferences file that holds the per-team boolean flags read and written by
     * getMetaBurnStrategy and setMetaBurnStrategy.
     */
    private static final String sPrefsName = "CPCloudBurnStrategy";
	/**
	 * Code of the server's top folder, taken from a listing whose curParentFileID is empty.
	 * quickCopyOrMoveOperation falls back to it when the target folder has no identifier, and
	 * logOut clears it.
	 */
	private String mCurRootFileCode;
	private boolean mHasUploadDefaultFiles;
	
	public ZWCPClient() {
    	super();
        setClientType(99);
        
        ZWMetaData rootMeta = getRootMeta();
        rootMeta.setSortMode(5);
    }
	
	/**
	 * Builds a detached entry that copies meta's own attributes and holds the listed children. The
	 * "fileData" array wins when present; otherwise "projectData" is read as folders; with
	 * neither, the result has an empty child list rather than null.
	 */
	private ZWMetaData getCCCloudFilesFromJsonObject(JSONObject jsonObject, ZWMetaData meta, boolean isPrivate) {
        ZWMetaData resultMeta = new ZWMetaData();
        resultMeta.setChildren(new ArrayList<ZWMetaData>());
        resultMeta.setModifyDate(meta.getModifyDate());
        resultMeta.setType(meta.getType());
    	resultMeta.setContentType(meta.getContentType());
    	resultMeta.setContentLength(meta.getContentLength());
        resultMeta.setIdentifier(meta.getIdentifier());
        
        JSONArray fileArray = jsonObject.optJSONArray("fileData");
        if (fileArray != null) {
            for (int i = 0; i < fileArray.length(); i++) {
                JSONObject fileObject = fileArray.optJSONObject(i);
                ZWMetaData fileMeta = getCCFileMetaFromJsonObject(fileObject, meta, isPrivate);
                
                if (fileMeta != null) {
                	// The comparison runs on the full path built from the parent name, so only a
                	// folder sitting exactly at /Private/CPPalette, in any letter case, is hidden.
                	if (fileMeta.isFolder() && fileMeta.getName().compareToIgnoreCase("/Private/CPPalette") == 0) {
                		continue;
                	}
                	resultMeta.getChildren().add(fileMeta);
                }
            }
        } else {
        	JSONArray projectArray = jsonObject.optJSONArray("projectData");
            if (projectArray == null) {
                return resultMeta;
            }
            
            for (int i = 0; i < projectArray.length(); i++) {
                JSONObject projectObject = projectArray.optJSONObject(i);
                ZWMetaData projectMeta = getCCProjectMetaFromJsonObject(projectObject, meta, isPrivate);
                
                if (projectMeta != null) {
                	resultMeta.getChildren().add(projectMeta);
                }
            }
        }
        
        return resultMeta;
    }
	
	/**
	 * Turns one "fileData" item into an entry whose name is the parent path plus fileName. Returns
	 * null for a null item, a path containing "..", or a non-folder whose format
	 * isFileSupportFormat rejects, and callers skip such nulls.
	 */
	private ZWMetaData getCCFileMetaFromJsonObject(JSONObject jsonObject, ZWMetaData meta, boolean isPrivate) {
        if (jsonObject == null) {
            return null;
        }
        
        int fileType = jsonObject.optInt("fileType");
        // fileType 1 marks a folder; folders get no extension and no size, date or content type
        // below.
        boolean isFolder = fileType == 1;
        String fileName = jsonObject.optString("fileName");
        
        String fileExt = null;
        if (!isFolder && !TextUtils.isEmpty(jsonObject.optString("suffixName"))) {
            fileExt = jsonObject.optString("suffixName");
        }
        
        // The server's suffixName takes priority, and the numeric fileType only picks the
        // extension when suffixName is empty or the item is a folder. For example, fileType 2 with
        // no suffix gives "name.dwg".
        if (fileExt == null) {
            switch (fileType) {
                case 2:
                    fileExt = "dwg";
                    break;
                case 3:
                    fileExt = "pdf";
                    break;
                case 4:
                    fileExt = "txt";
                    break;
                case 5:
                    fileExt = "doc";
                    break;
                case 6:
                    fileExt = "xls";
                    break;
                case 7:
                    fileExt = "ppt";
                    break;
                case 8:
                    fileExt = "docx";
                    break;
                case 9:
                    fileExt = "xlsx";
                    break;
                case 10:
                    fileExt = "pptx";
                    break;
            }
        }
        
        String file = ZWString.stringByAppendPathComponent(meta.getName(), fileName);
        if (!isFolder) {
        	file += "." + fileExt;
        }
        
        // Rejecting ".." components keeps a server-supplied name from pointing outside the
        // parent's path, which later forms local file paths under the root.
        if (hasParentReference(file)) {
        	return null;
        }
        
        if (!isFolder && !ElreVan_Api_FileTypeManager.isSupportFileFormat(file)) {
        	return null;
        }
        
        ZWMetaData fileMeta = new ZWMetaData();
        fileMeta.setName(file);
        fileMeta.setType(isFolder ? "Folder" : null);
        fileMeta.setIdentifier(jsonObject.optString("fileCode"));
        
        if (!isFolder) {
            fileMeta.setContentType(fileExt);
            // The server timestamp is scaled by 1000 before storing, so 1700 becomes 1700000.
            fileMeta.setModifyDate(jsonObject.optLong("updateTimeStamp") * 1000);
            fileMeta.setContentLength(jsonObject.optLong("fileSize"));
        }
        
        return fileMeta;
	}
	
	/**
	 * Turns one "projectData" item into a folder entry named parent path plus projectName and
	 * identified by projectCode. Returns null when the path has a ".." component.
	 */
	private ZWMetaData getCCProjectMetaFromJsonObject(JSONObject jsonObject, ZWMetaData meta, boolean isPrivate) {
        String projectPath = ZWString.stringByAppendPathComponent(meta.getName(), jsonObject.optString("projectName"));
        if (hasParentReference(projectPath)) {
        	return null;
        }
        
        ZWMetaData projectMeta = new ZWMetaData();
        projectMeta.setName(projectPath);
        projectMeta.setType("Folder");
        projectMeta.setIdentifier(jsonObject.optString("projectCode"));
        
        return projectMeta;
	}
	
	/**
	 * Splits on both '/' and '\', so "a/../b" and "a\..\b" both return true, while a name like
	 * "a..b" does not; null counts as no reference.
	 */
	private static boolean hasParentReference(String path) {
		if (path == null) {
			return false;
		}
		for (String component : path.split("[/\\\\]")) {
			if (component.equals("..")) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Finds or creates the root child named after dir, so repeated calls return the same entry
	 * instead of adding duplicates. An existing entry gets its identifier replaced by code each
	 * time. The root's child list is created here first if it is still null.
	 */
	private ZWMetaData getMeta(String dir, String code) {
		if (getRootMeta().getChildren() == null) {
        	getRootMeta().setChildren(new ArrayList<ZWMetaData>());
        }
    	
        ZWMetaData dirMeta = null;
    	String path = ZWString.stringByAppendPathComponent("/", dir);
    	
        dirMeta = getRootMeta().findChildByName(path);
        if (dirMeta == null) {
        	dirMeta = new ZWMetaData();
        	dirMeta.setName(path);
        	dirMeta.setSortMode(5);
        	dirMeta.setType("Folder");
        	dirMeta.setParent(getRootMeta());
        	dirMeta.setIdentifier(code);
            getRootMeta().getChildren().add(dirMeta);
        } else {
            dirMeta.setIdentifier(code);
        }
    	
    	return dirMeta;
	}
	
	/**
	 * Climbs until meta's parent is the root, so it returns the identifier of the top-level folder
	 * containing meta; for /Team/Proj/a.dwg that is the /Team entry. Called on the root itself, it
	 * returns the root's identifier.
	 */
	private String getTeamCode(ZWMetaData meta) {
		while (meta.getParent() != null && meta.getParent().getParent() != null) {
            meta = meta.getParent();
        }
    	
		return meta.getIdentifier();
	}
	
	@Override
	public boolean canUseQuickCopyOrMoveOperation() {
		return true;
	}
	
	@Override
	public boolean canUseQuickRenameOperation() {
		return true;
	}
	
	@Override
	public void cancelLoadFileForOperation(final FileOperation operation) {
		// The local path matches the one loadFileForOperation downloads to, which is what the
		// download is keyed by here.
		String file = ZWString.stringByAppendPathComponent(getRootPath(), operation.getSourceFile().getName());
		CadPocketsApiManager.getInstance().cancelDownload(file);
	}
	
	@Override
	public void cancelUploadFileForOperation(final FileOperation operation) {
		
	}
	
	@Override
	public void createFileForOperation(final FileOperation operation) {
		CreateFileOperation creatOperation = (CreateFileOperation)operation;
		// A new drawing is an upload of the template file that getDwtFilePath finds for the chosen
		// template name.
		String templateFile = ElreVan_Api_FileManager.getDwtFilePath(creatOperation.getTemplateName());
		uploadFileForOperationFromPath(operation, templateFile);
	}
	
	@Override
	public void createFolderForOperation(final FileOperation operation) {
		final ZWMetaData meta = operation.getSourceFile();
		
        RequestParams params = new RequestParams();
        // Only the new folder's last path component is sent, and pFileCode is left out when the
        // parent has no identifier.
        params.put("folderName", ZWString.lastPathComponent(meta.getName()));
        if (meta.getParent().getIdentifier() != null) {
        	params.put("pFileCode", meta.getParent().getIdentifier());
        }
        
        CadPocketsApiManager.getInstance().addFolder(params, new ResponseCallback() {
			@Override
			public void onResult(JSONObject jsonObject, ErrorInfo error) {
				if (error != null) {
					// A response state of -2 is reported with its own error code in place of the
					// generic error.
					if (jsonObject.optInt("state") == -2) {
						error = ErrorInfo.fromCode(19);
					}
					operation.onResult(error);
					return;
				}
				
				String resCode = jsonObject.optString("fileCode");
                // A success reply without a fileCode is still treated as a failure, because the
                // entry would have no identifier for later requests.
                if (resCode == null || resCode.equalsIgnoreCase("")) {
                	operation.onResult(ErrorInfo.fromCode(13));
                    return;
                }
                
                meta.setIdentifier(resCode);
                operation.complete();
			}
		});
	}
	
	@Override
	public void deleteFileForOperation(final FileOperation operation) {
        // The flag is set before the request, so it is raised whether or not the delete succeeds.
        ZWUserFragment.shouldRefreshCloud = true;
		
		ZWMetaData meta = operation.getSourceFile();
		
		RequestParams params = new RequestParams();
        params.put("files", meta.getIdentifier());
        
        CadPocketsApiManager.getInstance().deleteFile(params, new ResponseCallback() {
			@Override
			public void onResult(JSONObject jsonObject, ErrorInfo error) {
				if (error != null) {
					operation.onResult(error);
					return;
				}
				
				operation.complete();
			}
		});
	}
	
	@Override
	public boolean getMetaBurnStrategy(final ZWMetaData meta, Context context) {
		// The flag key combines the user's database id with the top-level folder's identifier, so
		// one setting covers every entry under the same team folder. An unset key reads as false.
		SharedPreferences prefs = context.getSharedPreferences(sPrefsName, Context.MODE_PRIVATE);
	    if (prefs == null) {
	        return false;
	    }
	    
	    String dateBaseId = ZWCPUserManager.getInstance().getDatebaseId();
	    String teamId = getTeamCode(meta);
	    String objBurnStrategy = String.format("CPTeam_isBurn:%s_%s", dateBaseId, teamId);
	    
	    return prefs.getBoolean(objBurnStrategy, false);
	}
	
	public ZWMetaData getPrivateMeta() {
		// The private area is a root child with an empty identifier.
		return getMeta("/Private", "");
	}

	/**
	 * A team's folder under the root, named after the team and identified by its id, made on
	 * first use like "/Private".
	 */
	public ZWMetaData getTeamMeta(String teamId, String teamName) {
		return getMeta(teamName, teamId);
	}
	
	@Override
	public void loadFileForOperation(final FileOperation operation) {
		final ZWMetaData meta = operation.getSourceFile();
        // The download target is the local root path plus the entry's full name, e.g. root +
        // "/Private/a.dwg".
        final String file = ZWString.stringByAppendPathComponent(getRootPath(), meta.getName());
        
        CadPocketsApiManager.getInstance().downloadFileByCode(meta.getIdentifier(), file, new ResponseCallback() {
			@Override
			public void onResult(JSONObject jsonObject, ErrorInfo error) {
				if (error != null) {
					operation.onResult(error);
					return;
				}
				
				operation.complete();
			}
        }, new DownloadListener() {
			@Override
			public void onStart() {
				// The sync state and progress change on the entry itself while the transfer runs,
				// before the result callback completes the operation.
				meta.setSyncState(ZWMetaData.ZWSyncType.SynDownloading);
			}
			
			@Override
			public void onUpdateProgress(float progress) {
				meta.setProgress(progress);
			}
        });
	}
	
	@Override
	public void loadForOperation(final FileOperation operation) {
        ZWUserFragment.shouldRefreshCloud = true;
		
		final ZWMetaData meta = operation.getSourceFile();
        // A folder with an identifier is listed directly. A folder without one, or a file, is
        // looked up through its parent's listing instead.
        final ZWMetaData tmpMeta = meta.isFolder() ? (meta.getIdentifier() == null ? meta.getParent() : meta) : meta.getParent();
        // The private flag depends only on whether the listed folder's path starts with
        // "/Private".
        final boolean isPrivate = tmpMeta.getName().startsWith("/Private");
        
        CadPocketsApiManager.getInstance().fetchFiles(tmpMeta.getName(), tmpMeta.getIdentifier(), new ResponseCallback() {
			@Override
			public void onResult(JSONObject jsonObject, ErrorInfo error) {
				if (error != null) {
					operation.onResult(error);
					return;
				}
				
				// Only a listing with a curFileCode and an empty curParentFileID updates the
				// cached top folder code, so listings of subfolders leave it alone.
				if (!TextUtils.isEmpty(jsonObject.optString("curFileCode"))) {
					if (TextUtils.isEmpty(jsonObject.optString("curParentFileID"))) {
						mCurRootFileCode = jsonObject.optString("curFileCode");
					}
				}
            	
                if (tmpMeta == meta) {
                    ZWMetaData cloudMeta = getCCCloudFilesFromJsonObject(jsonObject, meta, isPrivate);
                    syncSubMetas(meta, cloudMeta);
                } else {
                    // The parent's listing is rebuilt, and the requested entry must appear in it
                    // by full name; an empty listing or no match ends with the same error code.
                    ZWMetaData cloudMeta = getCCCloudFilesFromJsonObject(jsonObject, meta.getParent(), isPrivate);
                    if (cloudMeta == null || cloudMeta.getChildren().size() == 0) {
                    	operation.onResult(ErrorInfo.fromCode(8));
                    	return;
                    }
                    
                    cloudMeta = cloudMeta.findChildByName(meta.getName());
                    if (cloudMeta == null) {
                    	operation.onResult(ErrorInfo.fromCode(8));
                    	return;
                    }
                    	
                    syncSubMetas(meta, cloudMeta);
                }
                
                operation.complete();
			}
		});
	}
	
	@Override
	public String localizedPath(ZWMetaData metaData) {
		// Defers to localizedPath(String), which drops the top-level folder from the path.
		return localizedPath(metaData.getName());
	}
	
	@Override
    public void logOut() {
		super.logOut();
		
		// Clearing the root path makes the next rootLocalPath call rebuild it for whichever user
		// logs in next.
		setRootPath(null);
    	setThumbImageRootPath(null);
        getRootMeta().getChildren().clear();
        // Without this reset, a later copy could fall back to the previous user's top folder code.
        mCurRootFileCode = null;
    }
	
	public void login() {
		// The root path is reset first so rootLocalPath rebuilds it from the current database id
		// and does not reuse a cached value.
		setRootPath(null);
        
        String rootPath = rootLocalPath();
        if (!ElreVan_Api_FileManager.fileExistAtPath(rootPath)) {
            ElreVan_Api_FileManager.createDirectoryAtPath(rootPath);
        }
        // The local copies of "My Cloud" are kept in its folder beneath the root.
        ElreVan_Api_FileManager.createDirectoryAtPath(ZWString.stringByAppendPathComponent(rootPath, getPrivateMeta().getName()));
	}
	
	@Override
	public void quickCopyOrMoveOperation(final FileOperation operation, int keepOriginMode, boolean overwrite) {
		final ZWMetaData srcFile = operation.getSourceFile();
		final ZWMetaData dstFile = operation.getTargetFile();
		
		// An empty target-parent identifier falls back to the cached top folder code, so copying
		// into a top folder without a code still names a destination.
		String folderCode = dstFile.getParent().getIdentifier();
		if (TextUtils.isEmpty(folderCode)) {
			folderCode = mCurRootFileCode;
		}
		
		RequestParams params = new RequestParams();
		params.put("fileCode", srcFile.getIdentifier());
		params.put("folderCode", folderCode);
		
		// Mode 2 sends keepOrigin true and flags a cloud refresh, mode 1 sends false, and any
		// other mode leaves keepOrigin out of the request.
		if (keepOriginMode == 2) { //keep origin
			ZWUserFragment.shouldRefreshCloud = true;
			params.put("keepOrigin", Boolean.TRUE);
		} else if (keepOriginMode == 1) { //not keep origin
			params.put("keepOrigin", Boolean.FALSE);
		}
		
		params.put("isOverwrite", Boolean.valueOf(overwrite));
		
		String srcName = ZWString.lastPathComponent(srcFile.getName());
		String dstName = ZWString.lastPathComponent(dstFile.getName());
		// displayName is only sent when the last path component changes, e.g. copying a.dwg to
		// b.dwg sends "b.dwg".
		if (!srcName.equals(dstName)) {
			params.put("displayName", dstName);
		}
		
		CadPocketsApiManager.getInstance().copyAndMoveFile(params, new ResponseCallback() {
			@Override
			public void onResult(JSONObject jsonObject, ErrorInfo error) {
				if (error != null) {
					operation.onResult(error);
					return;
				}
				
				if (jsonObject.optString("fileCode", null) != null) {
					dstFile.setIdentifier(jsonObject.optString("fileCode"));
				}
				
				// When the reply leaves out size or timestamp, the local file's size and the
				// current time are used instead, and the local file's modified date is then set to
				// match.
				if (jsonObject.optLong("fileSize", 0l) != 0l) {
					dstFile.setContentLength(jsonObject.optLong("fileSize"));
				} else {
					dstFile.setContentLength(FileUtils.fileSizeAtPath(ZWString.stringByAppendPathComponent(getRootPath(), dstFile.getName())));
				}
				
				if (jsonObject.optLong("updateTimeStamp", 0l) != 0l) {
					dstFile.setModifyDate(jsonObject.optLong("updateTimeStamp"));
				} else {
					dstFile.setModifyDate(new Date().getTime());
				}
				
				ElreVan_Api_FileManager.setModifiedDateForPath(dstFile.getModifyDate(), ZWString.stringByAppendPathComponent(getRootPath(), dstFile.getName()));
				// The copy inherits the source's sync state.
				dstFile.setSyncState(srcFile.getSyncState());
				
				operation.complete();
			}
		});
	}
	
	@Override
	public void quickRenameOperation(final FileOperation operation) {
		final ZWMetaData srcFile = operation.getSourceFile();
		final ZWMetaData dstFile = operation.getTargetFile();
		
		RequestParams params = new RequestParams();
		params.put("fileCode", srcFile.getIdentifier());
		
		// The rename sends only the last component, passed through deletePathExtension, under the
		// same fileCode.
		String dstName = ZWString.lastPathComponent(dstFile.getName());
		dstName = ZWString.deletePathExtension(dstName);
		params.put("displayName", dstName);
		
		
		CadPocketsApiManager.getInstance().renameFile(params, new ResponseCallback() {
			@Override
			public void onResult(JSONObject jsonObject, ErrorInfo error) {
				if (error != null) {
					operation.onResult(error);
					return;
				}
				
				// The renamed entry keeps the source's identifier and size, because the server
				// renames in place.
				dstFile.setIdentifier(srcFile.getIdentifier());
				dstFile.setContentLength(srcFile.getContentLength());
				
				if (jsonObject.optLong("updateTimeStamp", 0l) != 0l) {
					dstFile.setModifyDate(jsonObject.optLong("updateTimeStamp"));
				} else {
					dstFile.setModifyDate(new Date().getTime());
				}
				
				dstFile.setSyncState(srcFile.getSyncState());
				
				operation.complete();
			}
		});
	}
	
	@Override
	public String rootLocalPath() {
		if (getRootPath() == null) {
            String basePath = ElreVan_Api_FileManager.getBaseDirectory();
            String clientDir = String.format("CC(%s)", ZWCPUserManager.getInstance().getDatebaseId());
            setRootPath(ZWString.stringByAppendPathComponent(basePath, clientDir));
        }
        
        return getRootPath();
    }
	
	@Override
	public void setMetaBurnStrategy(final ZWMetaData meta, boolean isBurn, Context context) {
	    // Writes the same key getMetaBurnStrategy reads; commit writes synchronously.
	    SharedPreferences.Editor editor = context.getSharedPreferences(sPrefsName, Context.MODE_PRIVATE).edit();
	    if (editor == null) {
	        return;
	    }
	    
	    String dateBaseId = ZWCPUserManager.getInstance().getDatebaseId();
	    String teamId = getTeamCode(meta);
	    editor.putBoolean(String.format("CPTeam_isBurn:%s_%s", dateBaseId, teamId), isBurn);
	    editor.commit();
	}
	
	@Override
	public void uploadFileForOperationFromPath(final FileOperation operation, final String filePath) {
        ZWUserFragment.shouldRefreshCloud = true;
		
		final ZWMetaData meta = operation.getSourceFile();
		
		String fileCode = null;
		String parentCode = null;
		String rootFolderCode = null;
		
		// An entry with an identifier is updated by fileCode. Otherwise the parent and top-folder
		// codes tell the server where to create it.
		if (meta.getIdentifier() != null) {
			fileCode = meta.getIdentifier();
		} else {
			ZWMetaData parentMeta = meta.getParent();
			String[] pathComponents = parentMeta.getName().split("/");
			
			// Splitting "/Private/a" gives ["", "Private", "a"], so index 1 is the top-level
			// folder name.
			if (pathComponents[1].compareToIgnoreCase("Private") == 0) {
				parentCode = meta.getParent().getIdentifier();
			} else {
				ZWMetaData srcMeta = parentMeta;
				int componentCount = pathComponents.length;
				
				// walk up to the top-level project folder
				while (componentCount > 3) {
					srcMeta = srcMeta.getParent();
					componentCount = srcMeta.getName().split("/").length;
				}
				
				// When the parent is itself the project folder, only its code is sent. Deeper
				// parents send both the project code and the direct parent's code.
				if (srcMeta == parentMeta) {
					rootFolderCode = srcMeta.getIdentifier();
				} else {
					rootFolderCode = srcMeta.getIdentifier();
					parentCode = parentMeta.getIdentifier();
				}
			}
		}
		
		CadPocketsApiManager.getInstance().uploadOrUpdateFile(fileCode, parentCode,
				rootFolderCode, ZWString.lastPathComponent(meta.getName()), filePath, new ResponseCallback() {
			@Override
			public void onResult(JSONObject jsonObject, ErrorInfo error) {
				if (error != null) {
    				operation.onResult(error);
    				return;
    			}
    			
				if (jsonObject.optString("fileCode", null) != null) {
					meta.setIdentifier(jsonObject.optString("fileCode"));
				}
				
				if (jsonObject.optLong("fileSize", 0l) != 0l) {
					meta.setContentLength(jsonObject.optLong("fileSize"));
				} else {
					// The size falls back to the uploaded local file and the date to the current
					// time. The local file's modified date is then set to the stored value so both
					// sides agree.
					meta.setContentLength(FileUtils.fileSizeAtPath(filePath));
				}
				
				if (jsonObject.optLong("updateTimeStamp", 0l) != 0l) {
					meta.setModifyDate(jsonObject.optLong("updateTimeStamp"));
				} else {
					meta.setModifyDate(new Date().getTime());
				}
				
				ElreVan_Api_FileManager.setModifiedDateForPath(meta.getModifyDate(), filePath);
				// After a successful upload the local copy is marked as in sync (SynDownloaded).
				meta.setSyncState(ZWMetaData.ZWSyncType.SynDownloaded);
				operation.complete();
			}
		}, new DownloadListener() {
			@Override
			public void onStart() {
				meta.setSyncState(ZWMetaData.ZWSyncType.SynUploading);
			}
			
			@Override
			public void onUpdateProgress(float progress) {
				meta.setProgress(progress);
			}
		});
	}
	
	@Override
	public String localizedPath(String fullPath) {
		String[] paths = fullPath.split("/");
        if (paths.length <= 2) {
            return "/";
        }
        
        StringBuilder string = new StringBuilder();
        for (int i = 2; i < paths.length; i++) {
            string.append("/");
        	string.append(paths[i]);
        }
        return string.toString();
    }
}
