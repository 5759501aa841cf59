/*
 * Serves as the local client for font files. Its constructor tags it with client type 11 and
 * creates the font directory and a font thumbnail directory under the base directory if either is
 * missing. Loading an operation checks that the named file is in the font directory and copies its
 * modification time into the metadata. Uploading does not copy any file; it only refreshes the
 * metadata and completes the operation.
 */
package com.BraroTra.ZWCAD.Client.Local;

import com.BraroTra.ZWCAD.Client.ZWClient;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.BraroTra.ZWCAD.Utilities.ZWFileManager;
import com.BraroTra.ZWCAD.Utilities.ZWLocalizationString;
import com.BraroTra.ZWCAD.Utilities.ZWString;

import app.error.ErrorInfo;
import app.fileops.FileOperation;

import java.io.File;

public final class ZWFontClient extends ZWClient {

	private static final long serialVersionUID = 1L;
	
	public ZWFontClient() {
		
		this.setClientType(11);
		
		if(!ZWFileManager.fileExistAtPath(rootLocalPath())){
			
			ZWFileManager.createDirectoryAtPath(rootLocalPath());
		}
		
		if(!ZWFileManager.fileExistAtPath(thumbImageRootPath())){
			
			ZWFileManager.createDirectoryAtPath(thumbImageRootPath());
		}
	}

	
	public String getDescription() {
		
		return ZWLocalizationString.fonts();
	}
	
	public String rootLocalPath() {
		
		return ZWFileManager.getFontDirectory();
	}
	
	public String thumbImageRootPath() {
		
		// The thumbnail path is built on the first call and stored through the setter, so later
		// calls return the stored value.
		if (this.getThumbImageRootPath() == null){
			
			this.setThumbImageRootPath(ZWString.stringByAppendPathComponent(ZWFileManager.getBaseDirectory(), "font_Thumb"));
		}
		
		return this.getThumbImageRootPath();
	}
	
	public void loadForOperation(FileOperation operation) {
		
		ZWMetaData meta = operation.getSourceFile();
		
		// The path is plain concatenation, so the font directory string must already end with a
		// separator for the path to resolve.
		String filePath = rootLocalPath() + meta.getName();
		if (!ZWFileManager.fileExistAtPath(filePath)) {
			// 8: file does not exist
			operation.onResult(ErrorInfo.fromCode(8));
		}
		else {
			
			meta.setSyncState(ZWMetaData.ZWSyncType.SynNone);

			File file = new File(filePath);
			meta.setModifyDate(file.lastModified());
			
			operation.complete();
		}
	}
	
	public void uploadFileForOperationFromPath(
			FileOperation operation, 
			String filePath
			) {
		
		ZWMetaData meta = operation.getSourceFile();
		// The modify date is the current time, not the file's own timestamp. File.length returns 0
		// if nothing exists at filePath.
		meta.setModifyDate(System.currentTimeMillis());
		File file = new File(filePath);
		meta.setContentLength(file.length());
		meta.setSyncState(ZWMetaData.ZWSyncType.SynNone);
		operation.complete();
	}
}
