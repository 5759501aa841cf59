/*
 * Prepares local files for the app: copies bundled resources, sample drawings and fonts from
 * assets into local storage, records the finished steps in default shared preferences, then
 * notifies observers. copyFiles starts the work on a new thread only from sNotCopy, moving
 * mCopyFileState to sCopying and then sCopyed. A call made after completion re-notifies after a
 * 500 ms timer. A call made during copying only registers its observer, which the running copy
 * notifies when it ends. Preference flags make each sample and font step run once per install,
 * while the resources folder is copied on every run.
 */
package com.BraroTra.ZWCAD.Utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;

import com.BraroTra.ZWCAD.Client.ClientManager;
import com.BraroTra.ZWCAD.Meta.MetaDataManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ZWCopyFileManager extends Observable{
	
	/**
	 * Values of mCopyFileState, in the order the state moves through them.
	 */
	public static final int sNotCopy = 0;
	public static final int sCopying = 1;
	public static final int sCopyed = 2;

	/**
	 * Key under which an earlier sample folder location may be stored; copyFile moves that folder
	 * to the current location and then removes the key.
	 */
	public static final String sSampleFolderPath = "SampleFolderPath";

	private static final String sSampleCopyed = "SampleCopyed";
	private static final String sFontCopyed = "FontCopyed";
	/**
	 * These two flags each cover one file. An install that has the sample or font flag but not
	 * these gets only Villa.dwg or gbcbig.shx.
	 */
	private static final String sSampleCopyed_villa = "SampleCopyed_villa";
	private static final String sFontCopyed_gbcbig = "FontCopyed_gbcbig";
	
	/**
	 * Read only as a number compared with 5; a missing key reads as 0.
	 */
	private static final String sVersionKey = "VersionKey";
	
	private int mCopyFileState = sNotCopy;

	private Context mContext = null;
	
	
	public ZWCopyFileManager(Context context) {
		mContext = context;
	}
	
	public int getCopyFileState() {
		return mCopyFileState;
	}
	
	public void copyFiles(Observer observer) {
		
		addObserver(observer);
		
		if (this.mCopyFileState == sNotCopy) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					
					mCopyFileState = sCopying;

					//拷贝文件
					copyFile();
					//add client first , create bookmark
					ClientManager clientList = ClientManager.getInstance();  //create local client
					MetaDataManager bookmarkManager = MetaDataManager.getInstance(); //create bookmarkList
					
					int versionCode = PreferenceManager.getDefaultSharedPreferences(mContext).getInt(sVersionKey, 0);
					// The check passes when the key is missing (0) or stores anything below 5, and
					// the client is then re-authorized.
					if (versionCode < 5) {
						clientList.reOAuthClient();
					}
				
					ZWFileManager.createDirectoryAtPath(ZWFileManager.getSDCardDirectory() + "/ZWCAD");
					
					mCopyFileState = sCopyed;
					// Observable ignores notifyObservers unless setChanged was called first, so
					// observers would never hear of completion without it.
					setChanged();
					notifyObservers();
				}
				
			}).start();
		} else if (this.mCopyFileState == sCopyed) {
			// Observers are notified on the Timer's thread after 500 ms. Cancelling in finally
			// ends that thread even if an observer throws.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					try {
						setChanged();
						notifyObservers();
					} finally {
						timer.cancel();
					}
				}
			}, 500);
		}
	}
	
	/**
	 * Copies resources, then sample drawings, then fonts, and collects every flag in one editor
	 * that is committed at the end. If the thread stops before the commit, no flag is saved and
	 * the one-time steps run again on the next launch.
	 */
	private void copyFile() {
		String fileDirPath =  ZWFileManager.getBaseDirectory();
		File fileDir = new File(fileDirPath);
		if (!fileDir.isDirectory()) {
			ZWFileManager.createDirectoryAtPath(fileDirPath);
		}
		
		//copy resources folder
		fileDirPath = ZWFileManager.getResourcesDirectory();
		fileDir = new File(fileDirPath);
		if (!fileDir.isDirectory()) {
			ZWFileManager.createDirectoryAtPath(fileDirPath);
		}		
		// Runs every time, but CopyAssets skips files already present except templates ending in
		// "dwt", which are always overwritten.
		CopyAssetsPath("resources", fileDirPath);

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
		Editor editor = settings.edit();
		//add all samle into Sample Drawing
		//copy sample folder
		boolean sampleCopyed = settings.getBoolean(sSampleCopyed, false);
		// The full sample copy includes sample/Villa.dwg, so the Villa flag is set here too.
		if (!sampleCopyed) {			
			fileDirPath = ZWString.stringByAppendPathComponent(ClientManager.getInstance().getLocalClient().rootLocalPath(), "/Sample Drawings");
			fileDir = new File(fileDirPath);
			if (!fileDir.isDirectory()) {
				ZWFileManager.createDirectoryAtPath(fileDirPath);
			}					

			CopyAssetsPath("sample", fileDirPath);			
			editor.putBoolean(sSampleCopyed, true);	
			editor.putBoolean(sSampleCopyed_villa, true);
		} else {
			// Otherwise, a stored old location that differs from the current one is moved there,
			// first deleting anything at the target. The key is then removed so the move happens
			// at most once.
			String oldSamplePath = settings.getString(sSampleFolderPath, null);
			if (oldSamplePath != null) {
				fileDirPath = ZWString.stringByAppendPathComponent(ClientManager.getInstance().getLocalClient().rootLocalPath(), "/Sample Drawings");
				if (!fileDirPath.equalsIgnoreCase(oldSamplePath)) {
					if (ZWFileManager.fileExistAtPath(fileDirPath)) {
						ZWFileManager.deleteFileAtPath(fileDirPath);
					}
					
					ZWFileManager.moveItemAtPath(oldSamplePath, fileDirPath);
				}
				
				editor.remove(sSampleFolderPath);
			}
		}

		boolean villaSampleCopyed = settings.getBoolean(sSampleCopyed_villa, false);
		if (!villaSampleCopyed) {
			fileDirPath = ZWString.stringByAppendPathComponent(ZWString.stringByAppendPathComponent(ClientManager.getInstance().getLocalClient().rootLocalPath(), "/Sample Drawings"), "Villa.dwg");			
			CopyAssets("sample/Villa.dwg", fileDirPath);			
			editor.putBoolean(sSampleCopyed_villa, true);
		}
		
		//Copy font
		fileDirPath = ZWString.stringByAppendPathComponent(ClientManager.getInstance().getLocalClient().rootLocalPath(), "/Fonts");
		fileDir = new File(fileDirPath);
		if (!fileDir.isDirectory()) {
			ZWFileManager.createDirectoryAtPath(fileDirPath);
		}
		// The full font copy includes gbcbig.shx. Otherwise that single file is copied when only
		// its own flag is missing.
		if (!settings.getBoolean(sFontCopyed, false)) {
			CopyAssetsPath("fonts", fileDirPath);
			editor.putBoolean(sFontCopyed, true);
			editor.putBoolean(sFontCopyed_gbcbig, true);
		} else if (!settings.getBoolean(sFontCopyed_gbcbig, false)) {
			fileDirPath = ZWString.stringByAppendPathComponent(fileDirPath, "gbcbig.shx");
			CopyAssets("fonts/gbcbig.shx", fileDirPath);
			editor.putBoolean(sFontCopyed_gbcbig, true);
		}
		
		editor.commit();
	}
	
	/**
	 * AssetManager.open succeeds only for files, so FileNotFoundException marks a directory. Any
	 * other IOException also leaves the result true, so the path is treated as a directory.
	 */
	private boolean isAssetsDirs(String dirPath)
	{
		boolean isDirs = true;
	    AssetManager am = mContext.getAssets();
	    try {  
	        InputStream inputStream =  am.open(dirPath);
	        isDirs = false;
	        inputStream.close();
	     } catch (FileNotFoundException e) {
	         //如果出现这个异常,说明path是个文件夹
	     }catch (IOException e) {
	         e.printStackTrace();
	    }
	    return isDirs;	 
	}
	
    /**
     * Walks the asset tree recursively, creating matching subfolders and copying files.
     * arialuni.zip is unpacked to arialuni.ttf instead of being copied. Returns false only when
     * the target folder does not exist; listing errors are printed and still return true.
     */
    private boolean CopyAssetsPath(String AssetsFilePath,String ObjectPath) {
		File ObjPath = new File( ObjectPath);
		if ( ObjPath.exists() && ObjPath.isDirectory() == true )
		{
			AssetManager am = mContext.getAssets();
			try {
				String[] FileOrDirName = am.list(AssetsFilePath);
				for (int i = 0; i < FileOrDirName.length; i++) {
					if (isAssetsDirs(AssetsFilePath + "/" + FileOrDirName[i])) {
						File N_DIR = new File(ObjectPath +"/"+FileOrDirName[i]);
						if (!N_DIR.exists()) {
							N_DIR.mkdir();
						}
						CopyAssetsPath(AssetsFilePath + "/" + FileOrDirName[i], ObjectPath +"/"+FileOrDirName[i]);
					}else{
						if (FileOrDirName[i].equals("arialuni.zip")) {
							String arialuni = "arialuni.ttf";
							UnZipSingleAssets(AssetsFilePath + "/" + FileOrDirName[i], ObjectPath, arialuni);
						}else{
							CopyAssets(AssetsFilePath + "/" + FileOrDirName[i], ObjectPath +"/"+FileOrDirName[i]);
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}	
			
			return true;
		}else{
			return false;	
		}
	}
	
	/**
	 * Skips a target that already exists unless its name ends in "dwt". The copy loop runs until
	 * read returns 0 or -1.
	 */
	private void CopyAssets(String AssetsFileName,String ObjectName) {
		AssetManager am = mContext.getAssets();
		File transfile = new File(ObjectName);
		if ((!transfile.exists()) || ObjectName.endsWith("dwt"))
		{
			InputStream myInput = null;
			OutputStream myOutput = null;
			try {  
				myInput = am.open(AssetsFileName);
				myOutput = new FileOutputStream(ObjectName);
	            byte[] buffer = new byte[8192];  
	            int length = myInput.read(buffer);  
	            while(length > 0)
	            {  
	                myOutput.write(buffer, 0, length);   
	                length = myInput.read(buffer);
	            }
			} catch (Exception e) {
				e.printStackTrace();
				// A partly written copy would count as present on later runs, so it is removed.
				transfile.delete();
			} finally {
				if (myOutput != null) {
					try {
						myOutput.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (myInput != null) {
					try {
						myInput.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Writes only entries whose name equals ObjectName ignoring case, so an entry inside a zip
	 * folder never matches. Nothing happens if the target file already exists.
	 */
	private void UnZipSingleAssets(String AssetsFileName, String ObjectPath, String ObjectName)
	{
		AssetManager am = mContext.getAssets();
		File transfile = new File(ObjectPath + "/" + ObjectName);
		if (!transfile.exists())
		{
			ZipInputStream zipInputStream = null;
			InputStream inputStream = null;
			try {
				inputStream = am.open(AssetsFileName);
				zipInputStream = new ZipInputStream(inputStream);
				ZipEntry entry = null;
				entry = zipInputStream.getNextEntry();
				while (entry != null) {
					String fileName = entry.getName();
					if (fileName.equalsIgnoreCase(ObjectName)) {
						FileOutputStream fileOutputStream = new FileOutputStream(ObjectPath + "/" + ObjectName);
						try {
							byte[] buffer = new byte[8192];
							int iRead = zipInputStream.read(buffer);
							while (iRead > 0) {
								fileOutputStream.write(buffer, 0, iRead);
								iRead = zipInputStream.read(buffer);
							}
						} finally {
							fileOutputStream.close();
						}
					}
					entry = zipInputStream.getNextEntry();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (zipInputStream != null) {
					try {
						zipInputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
