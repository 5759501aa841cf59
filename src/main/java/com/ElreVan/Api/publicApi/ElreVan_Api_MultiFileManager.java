/*
 * Keeps one shared, most-recent-first list of open drawing paths, with a parallel list of their
 * metadata types, a pending file to open and a snapshot image per path in a cache folder. Index 0
 * of files is the current file: setCurrentFile pushes a path to the front, replaceCurrentFile
 * renames it, and switchToNextFile drops it and makes the next entry the pending file. Each
 * snapshot is named by a GUID that is created lazily per path, so the image stays tied to the path
 * when the list is reordered. files and metaDataTypes must stay index-aligned, so every add or
 * remove touches both.
 */
package com.ElreVan.Api.publicApi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.ElreVan.Api.Jni.ZWDwgJni;
import com.BraroTra.ZWCAD.Utilities.ZWString;
import app.file.FileUtils;

import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class ElreVan_Api_MultiFileManager{

	/**
	 * Created by shareInstance; the public constructor can also build separate instances, and each
	 * one wipes the shared snapshot folder.
	 */
	private static ElreVan_Api_MultiFileManager	sInstance;
	private ArrayList<String>	files = new ArrayList<String>();
	private ArrayList<Integer> metaDataTypes = new ArrayList<Integer>();
	/**
	 * Maps a file path to the GUID that names its snapshot file; getSnapshotFilePath adds entries
	 * and replaceCurrentFile moves them to a new key.
	 */
	private HashMap<String, String>	snapshotGuids = new HashMap<String, String>();
	
	/**
	 * Set to true by shareInstance, closeAllFile, removeAll and switchToNextFile; nothing in this
	 * class sets it back to false.
	 */
	private boolean	allFilesClosed;
	
	private	String	fileToOpen = null;	
	private int	metaDataTypeToOpen = 0;
	
	
	public ElreVan_Api_MultiFileManager() 
	{

		// Deletes and recreates the snapshot folder, so images from an earlier run are dropped
		// whenever an instance is built.
		resetSnapshotDirectory();
	}
	
	
	private void resetSnapshotDirectory()
	{
		String savePathString = getSnapshotDirectory();
		if(ElreVan_Api_FileManager.fileExistAtPath(savePathString))
		{
			ElreVan_Api_FileManager.deleteFileAtPath(savePathString);
		}
		
		ElreVan_Api_FileManager.createDirectoryAtPath(savePathString);
		
	}
	
	/*
	 * Get Snapshot's directory path.
	 */
	private String getSnapshotDirectory() 
	{
		return ZWString.stringByAppendPathComponent(ElreVan_Api_FileManager.getCacheDirectory(), "ZWSnapshot");
	}
	
	/*
	 * Get Share Instance of Multi file manager.
	 */
	public synchronized static ElreVan_Api_MultiFileManager shareInstance()
	{
		if (sInstance == null) 
		{
			sInstance = new ElreVan_Api_MultiFileManager();
			sInstance.files = new ArrayList<String>();
			sInstance.metaDataTypes = new ArrayList<Integer>();
			sInstance.snapshotGuids = new HashMap<String, String>();
			sInstance.allFilesClosed = true;
		}

		return sInstance;
	}
	
	/*
	 * Clear File to open.
	 */
	public void clearFileToOpen() 
	{
		this.fileToOpen = null;
	}
	
	/*
	 * Close all files.
	 */
	public void closeAllFile() 
	{
		allFilesClosed = true;
	}
	
	/*
	 * Get File path at index.
	 */
	public String fileAtIndex(int index) {

		return files.get(index);
	}

	/*
	 * Get the count of files.
	 */
	public int fileCount()
	{
		return files.size();
	}

	/*
	 * Get the path of file that be opened.
	 */
	public	String getFileToOpen()
	{
		return fileToOpen;
	}
	
	/*
	 * Get the type of file to be opened.
	 */
	public int getMetaDataTypeToOpen() 
	{
		return metaDataTypeToOpen;
	}
	
	/*
	 * Get Snapshot file from index of file.
	 */
	public Bitmap getSnapshot(int index, int width, int height) 
	{
		// getSnapshotFilePath makes a new GUID for a path that has none, so an unknown path gives
		// a missing file and a null result. width and height only choose the orientation; the
		// image is never scaled.
		String imageFilePath = getSnapshotFilePath(files.get(index));
		Bitmap bm;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(imageFilePath);
			bm = BitmapFactory.decodeStream(fis);
		}
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			FileUtils.closeQuietly(fis);
		}
		
		if (bm == null)
		{
			return null;
		}
		
		// The bitmap is returned unchanged only when both it and the target are landscape or both
		// are portrait; a square bitmap or square target never matches and is rotated. Example: an
		// 800x600 image requested as 300x400 comes back as 600x800 after a 270-degree turn.
		if ((bm.getWidth() > bm.getHeight() && width > height) || (bm.getWidth() < bm.getHeight() && width < height)) 
		{
			return bm;
		}
		
		Matrix matrix = new Matrix();
		matrix.setRotate(270);

		Bitmap rotatedBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, false);

		bm.recycle();
		return rotatedBitmap;
	}

	/*
	 * Get Snapshot file's path at file's path.
	 */
	public	String	getSnapshotFilePath(String filePath)
	{

		String scrShotGuid;
		
		// Assigns one GUID per path and reuses it on later calls, so the image file name stays
		// stable.
		if(snapshotGuids.containsKey(filePath) == false) 
		{
			scrShotGuid = ZWDwgJni.createGuid();

			snapshotGuids.put(filePath, scrShotGuid);
		}	
		else 
		{
			scrShotGuid = snapshotGuids.get(filePath);
		}

		String scrShotDir = getSnapshotDirectory();
		scrShotDir = ZWString.stringByAppendPathComponent(scrShotDir, scrShotGuid);

		return	scrShotDir;
	}
	
	/*
	 * Judge has file to be opened.
	 */
	public	boolean	hasFileToOpen()
	{
		if(fileToOpen != null)
		{
			return true;
		}
		
		return	false;
	}
	
	/*
	 * Judge all files has been closed.
	 */
	public boolean isCloseAllFile() 
	{
		return allFilesClosed;
	}
	
	/*
	 * Get file's type at index of files.
	 */
	public int metaDataTypeAtIndex(int index) 
	{

		return metaDataTypes.get(index);
	}
	
	/*
	 * Remove all file's recode.
	 */
	public void removeAll() 
	{
		files = new ArrayList<String>();
		metaDataTypes = new ArrayList<Integer>();
		snapshotGuids = new HashMap<String, String>();
		fileToOpen = null;
		allFilesClosed = true;
		
		resetSnapshotDirectory();
	}

	/*
	 * Remove file at index.
	 */
	public void removeFileAtIndex(int index)
	{

		String filePath = files.get(index);
		files.remove(index);
		metaDataTypes.remove(index);
		
		// The snapshot path is looked up before the GUID entry is removed; in the reverse order a
		// fresh GUID would be made and the real image would be left on disk.
		ElreVan_Api_FileManager.deleteFileAtPath(getSnapshotFilePath(filePath));

		snapshotGuids.remove(filePath);
	}
	
	/*
	 * Replace Cuureent File's path.
	 */
	public void replaceCurrentFile(String filePath, int metaDataType) 
	{

		// Throws if the list is empty, so a current file must already be set.
		String oldFilePath = files.get(0);

		if(snapshotGuids.containsKey(oldFilePath)) 
		{
			String scStr = snapshotGuids.get(oldFilePath);

			snapshotGuids.remove(oldFilePath);
			// The existing GUID moves to the new path, so the renamed file keeps its snapshot
			// image.
			snapshotGuids.put(filePath, scStr);
		}

		files.set(0, filePath);
		metaDataTypes.set(0, metaDataType);
	}
	
	/*
	 * Set file opened.
	 */
	public void setCurrentFile(String filePath, int metaDataType) 
	{
		// Moves an existing entry to the front instead of adding a duplicate. Example: [a, b, c]
		// with b becomes [b, a, c], and b's type becomes the new value.
		if (files.contains(filePath)) 
		{
			int index = files.indexOf(filePath);
			files.remove(index);
			metaDataTypes.remove(index);
		}
		
		files.add(0, filePath);
		metaDataTypes.add(0, metaDataType);
	}
	
	/*
	 * Set to be opened file.
	 */
	public	void	setFileToOpen(String file,  int metaDataType)
	{

		this.fileToOpen = file;
		this.metaDataTypeToOpen = metaDataType;
	}
	
	/*
	 * Save the snapshot bitmap for file.
	 */
	public void setSnapshotForFile(String filePath, Bitmap bm)
	{
		try
		{
			String imageFilePath = getSnapshotFilePath(filePath);
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(imageFilePath));
			bm.compress(Bitmap.CompressFormat.PNG, 80, bos);
			bos.flush();
			bos.close();
		}
		catch (IOException e)
		{
			
			e.printStackTrace();
		}
		
	}
	
	/*
	 * Switch to next files and open.
	 */
	public void switchToNextFile() 
	{
		String filePath = files.get(0);
		files.remove(0);
		metaDataTypes.remove(0);
		
		ElreVan_Api_FileManager.deleteFileAtPath(getSnapshotFilePath(filePath));

		snapshotGuids.remove(filePath);
		
		// When no file remains, the pending file is cleared and the snapshot folder is recreated
		// empty.
		if (files.size() > 0) 
		{
			fileToOpen = files.get(0);
			metaDataTypeToOpen = metaDataTypes.get(0);
		}
		else 
		{
			fileToOpen = null;
			
			resetSnapshotDirectory();
		}
		
		allFilesClosed = true;
	}
	
}
