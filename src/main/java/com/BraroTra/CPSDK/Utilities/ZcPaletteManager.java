/*
 * Manages a signed-in user's palette drawings: it lists the .dwg files in the palette directory,
 * remembers the chosen palette, and records sync metadata per file. Both the chosen palette and
 * the metadata live in SharedPreferences under the key "PaletteList_<userId>"; the metadata map is
 * stored as Java serialization wrapped in Base64 text. getFileState compares the stored times with
 * the file on disk and the server's time, using a 10-second tolerance, to classify each file.
 * Create, insert and delete run native calls on an AsyncTask, then uploadPalette sends the result
 * through SettingsManager, moves it into the palette directory and records a new FileInfo.
 * setAppContext must be called before any method that reads preferences while the license is
 * valid.
 */
package com.BraroTra.CPSDK.Utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;

import com.BraroTra.CPSDK.Activity.ZWDwgViewerActivity;
import com.BraroTra.CPSDK.Jni.ZWDwgJni;
import com.BraroTra.CPSDK.ResourceIds;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ZcPaletteManager {
							
	public interface PaletteCallback{
		public void onResult(boolean success);
	}
	
	// Private members
	private ArrayList<String> paletteNames = new ArrayList<String>();
	/**
	 * The palette currently opened natively, kept apart from the persisted "CurrentPalette" value;
	 * "" means none, which lets setCurrentPaletteName reopen any name.
	 */
	private String currentPaletteName = "";
	/**
	 * Set and cleared on the calling thread by beginBusy and endBusy; the UI side of the change is
	 * posted separately to the main thread.
	 */
	private boolean busy = false;
	/**
	 * Maps a palette file name to its last recorded sync times; an entry is replaced on each
	 * successful upload through putFileInfo.
	 */
	private Map<String, FileInfo> fileInfos = new HashMap<String, FileInfo>();
	private static ZcPaletteManager instance;
	private static Context appContext;
	
	/**
	 * The stored metadata is read once, when the singleton is first created.
	 */
	public static ZcPaletteManager getInstance() {
		if (instance == null) {
			instance = new ZcPaletteManager();
			//Load FileInfos
			instance.loadFileInfos();
		}
		return instance;
	}
	public static void setAppContext(Context context){
		appContext = context;
	}
	@SuppressWarnings("unchecked")
	public void loadFileInfos(){	
		//Load FileInfos from SharedPreference
		fileInfos = new HashMap<String, FileInfo>();
		if(!ExportLicense.getInstance().isValid())
			return;
		
		String strKey = String.format("%s_%s", "PaletteList", ExportLicense.getInstance().getUserId());
		SharedPreferences settings = appContext.getSharedPreferences(strKey, Context.MODE_PRIVATE);
		if (settings != null) {
			String itemsString = settings.getString("FileInfoList", "");
			byte[] itemsData = itemsString.getBytes();
			if (itemsData.length == 0)
				return;
			
			InputStream bi = new ByteArrayInputStream(itemsData); 
			// The stored text is Base64, so it is decoded before the object stream reads the
			// serialized map.
			InputStream b64 = new Base64InputStream(bi, android.util.Base64.DEFAULT); 
			try {
				ObjectInputStream ois = new ObjectInputStream(b64);
				try {
					fileInfos = (Map<String, FileInfo>)ois.readObject();
					
				} catch (ClassNotFoundException e) {
					
				}
			} catch (IOException e) {
			};
			
		}
		
	}

	public void clearFileInfos(){
		fileInfos = new HashMap<String, FileInfo>();
	}
	public FileInfo getFileInfo(final String fileName){
		// Matching ignores case and scans every key. putFileInfo and removeFileInfo use the exact
		// name, so a name differing only in case is found here but is not removed there.
		for (String key : fileInfos.keySet()) {   
			if (key.equalsIgnoreCase(fileName)) {
				return fileInfos.get(key);  
			}
		}
		return null;
	}
	public void putFileInfo(String fileId, String fileName, Date serverLastMofified, Date localLastModified) {
		// Locks the instance so that the map change and its save happen together.
		synchronized(this) {
			fileInfos.put(fileName, new FileInfo(fileId, serverLastMofified, localLastModified));
			//Save FileInfos to SharedPreference
			saveFileInfos();
		}
	}
	
	public void removeFileInfo(String fileName) {
		synchronized(this) {
			fileInfos.remove(fileName);
			//Save FileInfos to SharedPreference
			saveFileInfos();
		}
	}
	
	public FileState getFileState(String fileName, Date lastModified){
		String strFilePath = FileUtils.getPalettePath(fileName);
		boolean bFileExist = FileUtils.exists(strFilePath);
		final FileInfo info = getFileInfo(fileName);
		// With no record: no local file but a server date gives SERVERADD; a local file with no
		// server date gives LOCALADD; both give SERVERUPDATE; neither gives UNKOWN.
		if(info == null){		
			if(!bFileExist && lastModified!=null)
				return FileState.SERVERADD;
			else if(bFileExist && lastModified==null)
				return FileState.LOCALADD;
			else if(bFileExist && lastModified!=null)
				return FileState.SERVERUPDATE;
			else 
				return FileState.UNKOWN;
		}
		else{	
			if(bFileExist && lastModified != null){			
				Date localLastModified = new Date(new File(strFilePath).lastModified());
				// A side counts as changed only when its time moved more than 10000 ms from the
				// recorded value. For example, a server time 15 s newer with a local time within
				// 10 s gives SERVERUPDATE.
				boolean bLocalModified = Math.abs(localLastModified.getTime()-info.mLocalModified.getTime())>10000;
				boolean bServerModified = Math.abs(lastModified.getTime() - info.mLastModified.getTime())>10000;
				if(!bLocalModified && bServerModified){
					return FileState.SERVERUPDATE;
				}
				else if(bLocalModified && !bServerModified){
					return FileState.LOCALUPDATE;
				}
				else if(bLocalModified && bServerModified){
					// When both sides changed, the newer one wins, but the server needs a lead of
					// more than 10 s. A local time 5 s older gives diff -5000 and LOCALUPDATE; 20
					// s older gives -20000 and SERVERUPDATE.
					long diff = localLastModified.getTime()-lastModified.getTime();
					if(diff < -10000)
						return FileState.SERVERUPDATE;
					else
						return FileState.LOCALUPDATE;
				}		
				else
					return FileState.SYNC;
			}				
			else if(!bFileExist && lastModified != null){
				// The file was recorded and the server still has it, but it is gone locally.
				return FileState.LOCALDELETE;
			}
			else if(bFileExist && lastModified == null){	
				final File file = new File(strFilePath);
				// The server no longer lists a recorded file. A local edit more than 10 s after
				// the recorded local time keeps it as LOCALUPDATE; otherwise it counts as deleted
				// on the server.
				long diff = file.lastModified()-info.mLocalModified.getTime();
				if(diff > 10000) {
					return FileState.LOCALUPDATE;
				}
				else{
					return FileState.SERVERDELETE;
				}
			}
			else
				return FileState.SYNC;
		}	
	}	
	
	/**
	 * Writes the whole map each time: it is serialized, then Base64-encoded into text, because
	 * SharedPreferences holds only strings.
	 */
	private void saveFileInfos() {
		String strKey = String.format("%s_%s", "PaletteList", ExportLicense.getInstance().getUserId());
		
		SharedPreferences settings = appContext.getSharedPreferences(strKey, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		if (editor != null) {
			try {
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(bo);
				oos.writeObject(fileInfos);
				byte[] itemData = bo.toByteArray();
				
				oos.close();
				bo.close();
				 
				bo = new ByteArrayOutputStream();
				OutputStream b64 = new Base64OutputStream(bo, android.util.Base64.DEFAULT);
				b64.write(itemData);
				// Closing the Base64 stream flushes its final encoded block, so bo must be read
				// only after this point.
				b64.close();
				bo.close();
				 
				String strItemList = new String(bo.toByteArray());					
				editor.putString("FileInfoList", strItemList);
				editor.commit();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}	
	}

	/**
	 * Names are refreshed before the settings sync and again after it, so files the sync added or
	 * removed show up before the caller's callback runs.
	 */
	public void sync(final SettingsManager.SyncCallback callback) {
		refreshPaletteNames();
			
		SettingsManager.getInstance().sync(new SettingsManager.SyncCallback() {
			
			@Override
			public void onSyncDone() {
				refreshPaletteNames();
				callback.onSyncDone();
			}
		});
		
	}
	
	public boolean isServerAvailable(){
		return SettingsManager.getInstance().isLoggedIn();
	}
	
	/**
	 * The list is reset first, so an invalid license leaves it empty.
	 */
	public void refreshPaletteNames() {
		paletteNames = new ArrayList<String>();

		if (!ExportLicense.getInstance().isValid()) {
			return;
		}

		String paletteDir = FileUtils.getPaletteDirectory();
		// Copying palette assets
		if (!FileUtils.exists(paletteDir)) {
			FileUtils.makeDirs(paletteDir);

			// Mechanical
			String srcPath = FileUtils.getAssetPath("Mechanical");
			String dstPath = FileUtils.getPalettePath("Mechanical");
			FileUtils.copyFile(srcPath, dstPath);

			// Architecture
			srcPath = FileUtils.getAssetPath("Architecture");
			dstPath = FileUtils.getPalettePath("Architecture");
			FileUtils.copyFile(srcPath, dstPath);

			// Electrical
			srcPath = FileUtils.getAssetPath("Electrical");
			dstPath = FileUtils.getPalettePath("Electrical");
			FileUtils.copyFile(srcPath, dstPath);
		}

		File file = new File(paletteDir);
		if(!file.exists()) {
			return;
		}
	
		File[] files = file.listFiles();
		if (files == null) {
			return;
		}
	
		for (File f : files) {
			String bareName = FileNameHelper.removeExtension(FileNameHelper.getFileName(f.getPath()));
			String ext = FileNameHelper.getExtension(f.getPath());
			// Only files with the dwg extension, in any case, are listed; other files in the
			// directory are ignored.
			if (ext.compareToIgnoreCase("dwg") == 0)
				paletteNames.add(bareName);
		}

		String strKey = String.format("%s_%s", "PaletteList", ExportLicense.getInstance().getUserId());
		
		SharedPreferences settings = appContext.getSharedPreferences(strKey, Context.MODE_PRIVATE);
		String currentPalette = null;
		if (settings != null)
			currentPalette = settings.getString("CurrentPalette", null);

		// A missing or unlisted saved name (checked case-sensitively) falls back in order to
		// Mechanical, Architecture, Electrical, then the first listed name, then "". The fallback
		// is written back to preferences.
		if (currentPalette == null || !paletteNames.contains(currentPalette)) {
			currentPalette = "Mechanical";
			if (!FileUtils.exists(FileUtils.getPalettePath("Mechanical"))) {
				currentPalette = "Architecture";
				if (!FileUtils.exists(FileUtils.getPalettePath("Architecture"))) {
					currentPalette = "Electrical";
					if (!FileUtils.exists(FileUtils.getPalettePath("Electrical"))) {
						if (paletteNames.size() == 0)
							currentPalette = "";
						else
							currentPalette = paletteNames.get(0);
					}
				}
			}
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("CurrentPalette", currentPalette);
			editor.commit();
		}
	}
	
	/**
	 * Applies the same fallback as refreshPaletteNames but does not persist it. The result depends
	 * on paletteNames having been filled by an earlier refresh.
	 */
	public String getSavedPaletteName() {
		
		String strKey = String.format("%s_%s", "PaletteList", ExportLicense.getInstance().getUserId());
		SharedPreferences settings = appContext.getSharedPreferences(strKey, Context.MODE_PRIVATE);
		String currentPalette = null;
		if (settings != null)
			currentPalette = settings.getString("CurrentPalette", "");

		if (currentPalette == null || !paletteNames.contains(currentPalette)) {
			currentPalette = "Mechanical";
			if (!FileUtils.exists(FileUtils.getPalettePath("Mechanical"))) {
				currentPalette = "Architecture";
				if (!FileUtils.exists(FileUtils.getPalettePath("Architecture"))) {
					currentPalette = "Electrical";
					if (!FileUtils.exists(FileUtils.getPalettePath("Electrical"))) {
						if (paletteNames.size() == 0)
							currentPalette = "";
						else
							currentPalette = paletteNames.get(0);
					}
				}
			}
		}
		return currentPalette;
	}

	public ArrayList<String> getPaletteNames() {
		return paletteNames;
	}
	
	public String getPaletteName(int index) {
		return paletteNames.get(index);
	}
	
	public String getCurrentPaletteName() {
		return currentPaletteName;
	}
	
	public int getCurrentPaletteIndex() {
		int index = paletteNames.indexOf(currentPaletteName);
		// An unknown or empty current name maps to index 0.
		if (index < 0)
			index = 0;
		return index;
	}
	
	public void setCurrentPaletteName(String paletteName) {
		// Same name in any case is a no-op, so a caller must clear currentPaletteName first to
		// force a reopen.
		if (paletteName.compareToIgnoreCase(currentPaletteName) == 0)
			return;
		
		currentPaletteName = paletteName;
		
		// The name is updated in memory even without a valid license; only the persisted copy
		// depends on it.
		if (ExportLicense.getInstance().isValid()) {
			String strKey = String.format("%s_%s", "PaletteList", ExportLicense.getInstance().getUserId());
			
			SharedPreferences settings = appContext.getSharedPreferences(strKey, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("CurrentPalette", currentPaletteName);
			editor.commit();
		}

		String path = FileUtils.getPalettePath(paletteName);
		// A missing palette file leaves the name set but opens nothing natively.
		if (!FileUtils.exists(path))
			return;

		beginBusy();
		ZWDwgJni.openPalette(path);
		endBusy();
	}
	
	public String getBlockDefName(int index) {
		String str;
		// The second argument is passed as the native call requires; the block is looked up in the
		// currently opened palette.
		str = ZWDwgJni.getBlockDefNameByIndex(index, 0);
		return str;
	}
	
	public void createPalette(final String paletteName, String wickblockPath, final PaletteCallback callback) {
		class CreatePaletteTask extends AsyncTask<String, Void, String> {
			private String paletteName;

			public CreatePaletteTask(final String sname) {
				paletteName = sname;
			}

			@Override
			protected void onPreExecute() {
				beginBusy();
			}
			
			@Override
			protected String doInBackground(String... params) {
				String tempDirectory = FileUtils.getTempPath(2);
				// The native call receives the palette file name with .dwg added, the source path
				// passed to execute, and a temp directory; it returns the path of the created
				// file.
				String tempPath = ZWDwgJni.createPalette(FileNameHelper.appendExtension(paletteName, "dwg"), params[0],
						tempDirectory);
				return tempPath;
			}

			@Override
			protected void onPostExecute(String tempPath) {
				onPaletteCreated(tempPath);
			}

			@Override
			protected void onCancelled() {
				endBusy();
			}


			public void onPaletteCreated(String localPath) {
				endBusy();
				uploadPalette(localPath, paletteName, new PaletteCallback() {
					@Override
					public void onResult(boolean success) {
						// The name is added only after a successful upload, so a failed upload
						// leaves the list unchanged.
						if (success)
							paletteNames.add(paletteName);
						if(callback != null)
							callback.onResult(success);						
					}
				});		
			}		
		}

		new CreatePaletteTask(paletteName).execute(wickblockPath);
	}
	
	public void deleteBlock(final int blockIndex, final PaletteCallback callback) {
		class DeleteBlockTask extends AsyncTask<String, Void, String> {
			private int blockIndex;

			public DeleteBlockTask(int index) {
				blockIndex = index;
			}

			@Override
			protected void onPreExecute() {
				beginBusy();
			}
			
			@Override
			protected String doInBackground(String... params) {
				// The native call returns the path of the edited palette file, or null on failure.
				String resultPath = ZWDwgJni.deletBlock(blockIndex);
				return resultPath;
			}

			@Override
			protected void onPostExecute(String resultPath) {
				onBlockDeleted(resultPath);
			}

			@Override
			protected void onCancelled() {
				endBusy();
			}
			
			public void onBlockDeleted(String localPath) {
				endBusy();
				if (localPath == null) {
					if(callback != null)
						callback.onResult(false);
					return;
				}
				
				// The current name is captured before upload because it is cleared below on
				// success.
				final String palettePath = currentPaletteName;
				uploadPalette(localPath, palettePath, new PaletteCallback() {
					@Override
					public void onResult(boolean success) {
						if(success) {
							// Clearing the name defeats the equality check in
							// setCurrentPaletteName, so the rewritten file is reopened. That
							// reopen runs in a further background task, and the callback reports
							// true only after it.
							currentPaletteName = "";
							class SetPaletteTask extends AsyncTask<String, Void, String> {
								@Override
								protected String doInBackground(String... params) {
									setCurrentPaletteName(params[0]);
									return null;
								}
								
								@Override
								protected void onPostExecute(String result) {
									onPaletteSet(result);
								}
								
								public void onPaletteSet(String err) {
									if (callback != null)
										callback.onResult(true);
								}
							}
							
							new SetPaletteTask().execute(palettePath);
						}
						else {
							if(callback != null)
								callback.onResult(success);
						}
					}
				});				
			}
		}

		new DeleteBlockTask(blockIndex).execute();
	}
	
	public void insertBlock(final String wickblockName, final PaletteCallback callback) {
		// The block source is resolved as a palette file path and passed to the task as params[0].
		final String wickblockPath = FileUtils.getPalettePath(wickblockName);

		class InsertBlockTask extends AsyncTask<String, Void, String> {
			private String blockName;

			public InsertBlockTask(final String strName) {
				blockName = strName;
			}

			@Override
			protected void onPreExecute() {
				beginBusy();
			}
			
			@Override
			protected String doInBackground(String... params) {
				String resultStr = ZWDwgJni.insertBlockIntoPalette(params[0]);
				return resultStr;
			}

			@Override
			protected void onPostExecute(String resultStr) {
				onBlockInserted(resultStr);
			}

			@Override
			protected void onCancelled() {
				endBusy();
			}

			
			public void onBlockInserted(String localPath) {
				endBusy();

				if (localPath != null) {
					uploadPalette(localPath, blockName, new PaletteCallback() {
						@Override
						public void onResult(boolean success) {
							// If the palette that was just rewritten is open, it is closed and the
							// name is cleared, so the next setCurrentPaletteName reopens the new
							// file. The callback is called whether or not the upload succeeded.
							if (currentPaletteName.compareToIgnoreCase(blockName) == 0) {
								ZWDwgJni.closePalette();
								currentPaletteName = "";
							}
							
	
							if (callback != null)
								callback.onResult(success);						
						}
					});		
				}
				else {
					// A null path means the native insert failed. Result 1 shows the
					// InsertBlockFailed message and 2 the BlockExist message; other values show
					// nothing, and the callback still reports false.
					switch (ZWDwgJni.getInsertBlockResult()) {
					case 1: 
						LocaleManager.showMessage(ResourceIds.StringRes.InsertBlockFailed);
						break;
					case 2: 
						LocaleManager.showMessage(ResourceIds.StringRes.BlockExist);
						break;
					default:
						break;
					}
					if (callback != null) {
						callback.onResult(false);
					}
				}

			}
		}

		new InsertBlockTask(wickblockName).execute(wickblockPath);
	}
	
	/**
	 * Shows the panel and an uploading message on the main thread, uploads localPath under
	 * paletteName, and on success replaces the stored palette file with the uploaded one.
	 */
	private void uploadPalette(final String localPath, final String paletteName, final PaletteCallback callback) {
		
		ZWDwgViewerActivity.mainThreadHelper.post(new Runnable() {
			@Override
			public void run() {
				ZWDwgViewerActivity activity = (ZWDwgViewerActivity)ZWDwgViewerActivity.mainThreadHelper.getActivity();
				activity.showMarkPanel();
				// Display a waiting message
				activity.showToolbarMessage(ResourceIds.StringRes.Uploading);
			}
		});
		
		
		SettingsManager.getInstance().uploadFile(paletteName, localPath, new SettingsManager.UploadCallback() {
			
			@Override
			public void onUploaded(boolean success, String palettePaletteName, String fileId, Date lastModified) {
				ZWDwgViewerActivity.mainThreadHelper.post(new Runnable() {
					@Override
					public void run() {
						ZWDwgViewerActivity activity = (ZWDwgViewerActivity)ZWDwgViewerActivity.mainThreadHelper.getActivity();
						activity.hideToolbarPanel();
					}
				});
				
				
				if (success) {
					// The name reported by the upload callback is used, not the one passed in. Any
					// existing file is deleted first so the temp file can be moved into its place.
					final String palettePath = FileUtils.getPalettePath(palettePaletteName);
					if (FileUtils.exists(palettePath)) {
						FileUtils.deleteFile(palettePath);
					}
					FileUtils.moveFile(localPath, palettePath);
					
					if (fileId != null && lastModified != null) {
						// The local time is read after the move and stored with the server's time,
						// so an immediate getFileState for this file returns SYNC.
						Date localLastModified = new Date(new File(palettePath).lastModified());
						ZcPaletteManager.getInstance().putFileInfo(fileId, palettePaletteName, lastModified, localLastModified);
					}
					
				}

				if (callback != null)
					callback.onResult(success);

				
			}
		});
		
	}
	
	public boolean isBusy() {
		return busy;
	}
	
	/**
	 * The flag changes at once, but the mark panel is shown later on the main thread through the
	 * posted Runnable.
	 */
	private void beginBusy() {
		busy = true;
		ZWDwgViewerActivity.mainThreadHelper.post(new Runnable() {
			@Override
			public void run() {
				ZWDwgViewerActivity activity = (ZWDwgViewerActivity)ZWDwgViewerActivity.mainThreadHelper.getActivity();
				activity.showMarkPanel();
			}
		});
		
	}
	
	/**
	 * Each beginBusy is matched by an endBusy in the tasks' post-execute or cancel paths.
	 */
	private void endBusy() {
		busy = false;
		ZWDwgViewerActivity.mainThreadHelper.post(new Runnable() {
			@Override
			public void run() {
				ZWDwgViewerActivity activity = (ZWDwgViewerActivity)ZWDwgViewerActivity.mainThreadHelper.getActivity();
				activity.hideToolbarPanel();
			}
		});
		
	}
	
	
	
	/**
	 * The outcomes of getFileState: SERVER* values mean the server side changed, LOCAL* values
	 * mean the device side changed, and UNKOWN means neither side has the file.
	 */
	public static enum FileState { SYNC, SERVERADD, SERVERUPDATE, SERVERDELETE, LOCALADD, LOCALUPDATE, LOCALDELETE, UNKOWN} ;
	/**
	 * Stored inside the serialized map in preferences. The fixed serialVersionUID lets maps saved
	 * earlier deserialize as long as the fields stay compatible.
	 */
	public static class FileInfo implements Serializable
	{
		private static final long serialVersionUID = 1L;
		public String mFileId;
		/**
		 * The server's last-modified time, as reported by the upload.
		 */
		public Date mLastModified;
		/**
		 * The local file's modification time recorded right after the uploaded file was moved into
		 * place.
		 */
		public Date mLocalModified;
		
		public FileInfo(String id, Date modifiedDate, Date localModifiedDate)
		{
			mFileId = id;
			mLastModified = modifiedDate;
			mLocalModified = localModifiedDate;
		}

	}
	
}
