/*
 * Keeps the signed-in user's list of block palettes (the .dwg files in the palette directory),
 * tracks which palette is current, and records sync metadata for each palette. That metadata is
 * the server file id, the server modification time and the local file time. The current palette
 * name and the metadata map share one SharedPreferences file, named "PaletteList_" plus the user's
 * database id, which the refresh, open, resolve, load and save paths all read or write. Create,
 * insert and delete run a native call in an AsyncTask, upload the resulting file, move it over the
 * local palette file and record fresh metadata through putFileInfo. getFileState compares that
 * metadata with the file on disk and the server time to decide which sync step a palette needs.
 */
package com.ElreVan.Api.Utilities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;

import com.ElreVan.Api.Activity.ZWBlockPickerActivity;
import com.ElreVan.Api.Activity.ZWDwgViewerActivity;
import com.ElreVan.Api.Jni.ZWDwgJni;
import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.R;
import com.ElreVan.Api.publicApi.ElreVan_Api_CopyFileManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_PaletteManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_User;

import app.error.ToastHelper;
import app.error.ActivityTaskQueue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Normally reached through getInstance. The constructor is public, but an object built directly
 * starts with empty lists and does not load stored metadata.
 */
public class ZcPaletteManager {

    /**
     * Created lazily by getInstance, which also loads the stored metadata on that first creation.
     */
    private static ZcPaletteManager instance;
    /**
     * Every SharedPreferences access goes through this context, so setAppContext must run before
     * any load, save or refresh happens while a user is logged in.
     */
    private static Context appContext;

    /**
     * Base names of the palette files, without ".dwg". refreshPaletteList replaces the list with a
     * new object, so a list returned earlier by getPaletteNames does not see later refreshes.
     */
    private ArrayList<String> paletteNames;
    /**
     * Name of the palette open in the native engine, or "" when none is open. openPalette compares
     * against it case-insensitively to skip reopening.
     */
    private String currentPalette;
    /**
     * Sync metadata keyed by palette name. putFileInfo and removeFileInfo write the whole map back
     * to preferences after each change.
     */
    private Map<String, FileInfo> fileInfos;

    /**
     * One flag rather than a counter: showProgress sets it and hideProgress clears it, whichever
     * operation calls them.
     */
    private boolean busy = false;

    /**
     * Result of getFileState. The prefix names the side where the change happened. For example,
     * SERVERDELETE means the server no longer has a file that is unchanged locally, and
     * LOCALDELETE means the local file is gone while the server still has it.
     */
    public enum FileState {
        SYNC,
        SERVERADD,
        SERVERUPDATE,
        SERVERDELETE,
        LOCALADD,
        LOCALUPDATE,
        LOCALDELETE,
        UNKOWN
    }

    /**
     * Starts with no palettes and an empty current name, so getCurrentPaletteIndex returns -1
     * until a palette is set.
     */
    public ZcPaletteManager() {
        paletteNames = new ArrayList<String>();
        currentPalette = "";
        fileInfos = new HashMap<String, FileInfo>();
    }

    /**
     * Stored metadata is read only when the instance is first created. Reading another user's
     * metadata afterwards needs an explicit loadFileInfos call.
     */
    public static ZcPaletteManager getInstance() {
        if (instance == null) {
            instance = new ZcPaletteManager();
            instance.loadFileInfos();
        }

        return instance;
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public void setCurrentPalette(String paletteName) {
        currentPalette = paletteName;
    }

    /**
     * Refreshes the list before syncing. It refreshes again once the server sync reports
     * completion, so files the sync added or removed show up before the caller is notified. The
     * callback is invoked without a null check, so callers must pass one.
     */
    public void syncPalettes(final ElreVan_Api_PaletteManager.SyncCompleteCallback callback) {
        refreshPaletteList();

        ElreVan_Api_PaletteManager.shareInstance().startSyncPaletteFiles(
                new ElreVan_Api_PaletteManager.SyncCompleteCallback() {

                    @Override
                    public void onCompelete() {
                        refreshPaletteList();

                        callback.onCompelete();

                    }
                }
        );
    }

    /**
     * Replaces any earlier entry with the same exact name and saves the whole map under the
     * object's lock, so concurrent puts and removes are written one at a time.
     */
    public void putFileInfo(String fileId, String paletteName, Date lastModified, Date localModified) {
        synchronized (this) {
            fileInfos.put(paletteName, new FileInfo(fileId, lastModified, localModified));
            saveFileInfos();
        }
    }

    /**
     * Clears only the in-memory map. Stored preferences keep the old data until the next put or
     * remove writes the emptied map.
     */
    public void clearFileInfos() {
        fileInfos = new HashMap<String, FileInfo>();
    }

    /**
     * Saves even when the name had no entry, which rewrites the same map.
     */
    public void removeFileInfo(String paletteName) {
        synchronized (this) {
            fileInfos.remove(paletteName);
            saveFileInfos();
        }
    }

    /**
     * Linear, case-insensitive lookup: "mechanical" finds an entry stored as "Mechanical". If two
     * keys differ only in case, the first one in hash order wins. Returns null when nothing
     * matches, including for a null name.
     */
    public FileInfo findFileInfo(String paletteName) {
        for (String key : fileInfos.keySet()) {
            if (key.equalsIgnoreCase(paletteName)) {
                return fileInfos.get(key);
            }
        }

        return null;
    }

    /**
     * Throws IndexOutOfBoundsException outside 0 to size-1, because it reads the list directly.
     */
    public String getPaletteName(int index) {
        return paletteNames.get(index);
    }

    public String getBlockDefName(int index) {
        return ZWDwgJni.getBlockDefNameByIndex(index, 0);
    }

    public boolean isSyncing() {
        return ElreVan_Api_PaletteManager.shareInstance().isSyncing();
    }

    /**
     * Returns the live list, not a copy, so changes the caller makes to it affect this manager
     * until the next refresh.
     */
    public ArrayList<String> getPaletteNames() {
        return paletteNames;
    }

    public String getCurrentPalette() {
        return currentPalette;
    }

    /**
     * Position of the current palette in getPaletteNames(), or -1 when none is current.
     */
    public int getCurrentPaletteIndex() {
        // indexOf uses equals, so this match is case-sensitive, unlike openPalette's check.
        return paletteNames.indexOf(currentPalette);
    }

    /**
     * Reads the stored choice without writing anything back. If the stored name is not in
     * paletteNames, the fallback order is Mechanical, Architecture, Electrical (each checked on
     * disk), then the first listed name, then "". For example, a stored "Pipes" that was deleted,
     * with Mechanical.dwg present, yields "Mechanical".
     */
    public String resolveCurrentPalette() {
        String paletteName = String.format("%s_%s", "PaletteList", ElreVan_Api_User.shareInstance().getDatebaseId());
        SharedPreferences fileInfoSettings = appContext.getSharedPreferences(paletteName, Context.MODE_PRIVATE);
        // This local variable shadows the field, and the method never changes the field.
        String currentPalette = null;

        if (fileInfoSettings != null)
            currentPalette = fileInfoSettings.getString("CurrentPalette", "");

        if ((currentPalette != null) && (paletteNames.contains(currentPalette))) {
            return currentPalette;
        }

        if (ElreVan_Api_FileManager.fileExistAtPath(ElreVan_Api_FileManager.getPaletteFilePath("Mechanical")))
            currentPalette = "Mechanical";
        else if (ElreVan_Api_FileManager.fileExistAtPath(ElreVan_Api_FileManager.getPaletteFilePath("Architecture")))
            currentPalette = "Architecture";
        else if (ElreVan_Api_FileManager.fileExistAtPath(ElreVan_Api_FileManager.getPaletteFilePath("Electrical")))
            currentPalette = "Electrical";
        else if (paletteNames.size() == 0)
            currentPalette = "";
        else
            currentPalette = paletteNames.get(0);

        return currentPalette;
    }

    public boolean isBusy() {
        return busy;
    }

    /**
     * Classifies a palette from three inputs: whether a recorded sync entry exists, whether the
     * local file exists, and the server time (null when the server has no copy). Times within 10
     * seconds (10,000 ms) of the recorded values count as unchanged.
     */
    public FileState getFileState(String paletteName, Date remoteModified) {
        String filePath = ElreVan_Api_FileManager.getPaletteFilePath(paletteName);
        boolean isFileExist = ElreVan_Api_FileManager.fileExistAtPath(filePath);
        FileInfo fileInfo;
        boolean isBlockChanged = false;
        boolean isServerChanged = false;
        Date localModified;

        fileInfo = findFileInfo(paletteName);
        // With no record, the decision rests on presence alone. A file present on both sides
        // reports SERVERUPDATE, so the server copy wins when the palette was never synced.
        if (fileInfo == null) {
            if (!isFileExist && (remoteModified != null))
                return FileState.SERVERADD;
            else if (isFileExist && (remoteModified == null))
                return FileState.LOCALADD;
            else if (isFileExist && (remoteModified != null))
                return FileState.SERVERUPDATE;

            // Reached only when neither a local file nor a server copy exists.
            return FileState.UNKOWN;
        }
        else {
            // Each side counts as changed if it drifted more than 10 s from the time recorded at
            // the last sync.
            if (isFileExist && (remoteModified != null)) {
                localModified = new Date((new File(filePath)).lastModified());
                // Example: recorded local time 12:00:00 and file time 12:00:08 give 8,000 ms,
                // which is under 10,000, so the local file is not treated as edited.
                if (java.lang.Math.abs(localModified.getTime() - fileInfo.mLocalModified.getTime()) > 10 * 1000) {
                    isBlockChanged = true;
                }

                if (java.lang.Math.abs(remoteModified.getTime() - fileInfo.mLastModified.getTime()) > 10 * 1000) {
                    isServerChanged = true;
                }

                if (!isBlockChanged && isServerChanged)
                    return FileState.SERVERUPDATE;
                else if (isBlockChanged && !isServerChanged)
                    return FileState.LOCALUPDATE;
                else if (isBlockChanged && isServerChanged) {
                    if (localModified.getTime() - remoteModified.getTime() < -10 * 1000)
                        return FileState.SERVERUPDATE;
                    else
                        return FileState.LOCALUPDATE;
                }
                else
                    return FileState.SYNC;
            }
            else if (!isFileExist && (remoteModified != null)) {
                return FileState.LOCALDELETE;
            }
            else if (isFileExist && (remoteModified == null)) {
                localModified = new Date((new File(filePath)).lastModified());
                if (localModified.getTime() - fileInfo.mLocalModified.getTime() > 10 * 1000)
                    return FileState.LOCALUPDATE;
                else
                    return FileState.SERVERDELETE;
            }
            else
                return FileState.SYNC;
        }
    }

    /**
     * Rebuilds the list from disk and returns an empty list when no user is logged in. On first
     * use it creates the directory and copies the default palettes into it. Then it checks the
     * stored current palette and persists a fallback chosen in the same order as
     * resolveCurrentPalette. The currentPalette field is left unchanged.
     */
    public void refreshPaletteList() {
        // The list is replaced before the login check, so a logged-out state leaves it empty
        // rather than stale.
        paletteNames = new ArrayList<String>();

        if (ElreVan_Api_User.shareInstance().isLogined() == false)
            return;

        String paletteDir = ElreVan_Api_FileManager.getPaletteDirectory();

        // A missing directory marks the first run for this user, which is why defaults are copied
        // only then.
        if (ElreVan_Api_FileManager.fileExistAtPath(paletteDir) == false) {
            ElreVan_Api_FileManager.createDirectoryAtPath(paletteDir);
            ElreVan_Api_CopyFileManager.copyDefaultPalettes();
        }

        File dir = new File(paletteDir);
        File file;
        String fileName;
        String extn;

        if (dir.exists()) {
            File[] files = dir.listFiles();
            // listFiles returns null when the path is not a readable directory, and the list then
            // stays empty.
            if (files == null)
                return;

            for (int i = 0; i < files.length; i++) {
                // Get filename of file or directory
                file = files[i];
                // "…/Mechanical.dwg" becomes "Mechanical". The extension test ignores case, so
                // "Doors.DWG" is listed as "Doors", while other extensions and extensionless
                // entries are skipped.
                fileName = ZWString.deletePathExtension(ZWString.lastPathComponent(file.getPath()));
                extn = ZWString.pathExtension(file.getPath());
                if ((extn.compareToIgnoreCase("dwg") == 0))
                {
                    paletteNames.add(fileName);
                }
            }

            String paletteName = String.format("%s_%s", "PaletteList", ElreVan_Api_User.shareInstance().getDatebaseId());
            SharedPreferences fileInfoSettings = appContext.getSharedPreferences(paletteName, Context.MODE_PRIVATE);
            // This local variable shadows the field, so only the stored preference is updated,
            // never the in-memory current palette.
            String currentPalette = null;

            if (fileInfoSettings != null)
                currentPalette = fileInfoSettings.getString("CurrentPalette", null);
            if ((currentPalette == null) || !(paletteNames.contains(currentPalette))) {
                if (ElreVan_Api_FileManager.fileExistAtPath(ElreVan_Api_FileManager.getPaletteFilePath("Mechanical")))
                    currentPalette = "Mechanical";
                else if (ElreVan_Api_FileManager.fileExistAtPath(ElreVan_Api_FileManager.getPaletteFilePath("Architecture")))
                    currentPalette = "Architecture";
                else if (ElreVan_Api_FileManager.fileExistAtPath(ElreVan_Api_FileManager.getPaletteFilePath("Electrical")))
                    currentPalette = "Electrical";
                else if (paletteNames.size() == 0)
                    currentPalette = "";
                else
                    currentPalette = paletteNames.get(0);

                SharedPreferences.Editor editor = fileInfoSettings.edit();
                editor.putString("CurrentPalette", currentPalette);
                editor.commit();
            }
        }
    }

    /**
     * Case-insensitive no-op when the name is already current; a null name throws. The name
     * becomes current and is persisted before the file check, so a missing file still becomes
     * current without being opened natively.
     */
    public void openPalette(final String paletteName) {
        if (paletteName.compareToIgnoreCase(currentPalette) == 0)
            return;

        currentPalette = paletteName;

        if (ElreVan_Api_User.shareInstance().isLogined()) {
            String name = String.format("%s_%s", "PaletteList", ElreVan_Api_User.shareInstance().getDatebaseId());
            SharedPreferences fileInfoSettings = appContext.getSharedPreferences(name, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = fileInfoSettings.edit();

            editor.putString("CurrentPalette", currentPalette);
            editor.commit();
        }

        String filePath = ElreVan_Api_FileManager.getPaletteFilePath(paletteName);

        if (ElreVan_Api_FileManager.fileExistAtPath(filePath) == false)
            return;

        // The native open runs synchronously on the calling thread between the two progress posts,
        // and busy stays true for that time.
        showProgress(ZWBlockPickerActivity.activityHolder);
        ZWDwgJni.openPalette(filePath);
        hideProgress(ZWBlockPickerActivity.activityHolder);
    }

    /**
     * Single-result callback shared by create, insert, delete and uploadPaletteFile. success
     * reflects the upload, or false when the native step fails.
     */
    public interface OperationCallback {
        public void onCompelete(boolean success);
    }

    /**
     * Flow: progress is shown, the native create runs in the background, progress is hidden, the
     * file is uploaded, and on success the name is added to paletteNames before the optional
     * callback runs. The new palette is not opened.
     */
    public void createPalette(final String paletteName, final String blockName, final OperationCallback callback) {
        class CreatePaletteTask extends AsyncTask<String, Integer, String>
        {
            private String paletteName;
            public CreatePaletteTask(String name)
            {
                super();
                this.paletteName = name;
            }
            @Override
            protected String doInBackground(String... params) {
                String dwtPath = ElreVan_Api_FileManager.getDwtFilePath(2);
                // The native call gets the palette's file name with ".dwg" appended, the block
                // name passed to execute, and a template path. The path it returns is what gets
                // uploaded.
                return ZWDwgJni.createPalette(ZWString.stringByAppendPathExtension(this.paletteName, "dwg"), params[0], dwtPath);
            }

            @Override
            protected void onPostExecute(String result) {
                hideProgress(ZWBlockPickerActivity.activityHolder);

                // The name is added to the list only after a successful upload, so a failed upload
                // leaves paletteNames unchanged.
                uploadPaletteFile(ZWBlockPickerActivity.activityHolder, result, this.paletteName, new OperationCallback() {
                    @Override
                    public void onCompelete(boolean success) {
                        if (success) {
                            paletteNames.add(CreatePaletteTask.this.paletteName);
                        }
                        if(callback != null) {
                            callback.onCompelete(success);
                        }
                    }
                });
            }

            @Override
            protected void onPreExecute() {
                showProgress(ZWBlockPickerActivity.activityHolder);
            }

            @Override
            protected void onCancelled() {
                hideProgress(ZWBlockPickerActivity.activityHolder);
            }
        }
        (new CreatePaletteTask(paletteName)).execute(blockName);
    }

    /**
     * Adds the block selected in the native drawing to the named palette. The native insert runs
     * in the background, and the changed file is uploaded. After the upload, the palette is closed
     * if it was open, so the next openPalette reloads it from the new file. Progress is shown on
     * the viewer activity's queue.
     */
    public void insertBlock(final String paletteName, final OperationCallback callback) {
        String filePath = ElreVan_Api_FileManager.getPaletteFilePath(paletteName);
        String blockName = ZWDwgJni.getSelectBlockName();

        // Strip the palette prefix from the selected block name
        final String prefix = paletteName + "_";
        // A null or empty block name skips stripping and still goes to the native insert.
        if (!TextUtils.isEmpty(blockName)) {
            if (blockName.startsWith(prefix)) {
                blockName = blockName.substring(prefix.length());
            }
        }

        class InsertBlockTask extends AsyncTask<String, Integer, String>
        {
            private String paletteName;
            public InsertBlockTask(String name) {
                super();
                this.paletteName = name;
            }

            @Override
            protected void onPreExecute(){
                showProgress(ZWDwgViewerActivity.activityHolder);

            }

            @Override
            protected String doInBackground(String... pathAndBlockName) {
                // Argument order follows execute: index 0 is the palette file path, index 1 is the
                // block name.
                return ZWDwgJni.insertBlockIntoPalette(pathAndBlockName[0], pathAndBlockName[1]);
            }

            @Override
            protected void onCancelled() {
                hideProgress(ZWBlockPickerActivity.activityHolder);
            }


            @Override
            protected void onPostExecute(String result) {
                hideProgress(ZWDwgViewerActivity.activityHolder);

                // A non-null result is the path of the updated palette file to upload. Null means
                // the native insert did not produce one.
                if (result!= null)
                    uploadPaletteFile(ZWDwgViewerActivity.activityHolder, result, paletteName, new OperationCallback() {
                        @Override
                        public void onCompelete(boolean success) {
                            // This runs whether or not the upload succeeded. Closing the open
                            // palette and clearing the name makes a later openPalette skip its
                            // same-name check.
                            if (currentPalette.compareToIgnoreCase(paletteName) == 0) {
                                ZWDwgJni.closePalette();
                                currentPalette = "";
                            }

                            if(callback != null) {
                                callback.onCompelete(success);
                            }
                        }
                    });
                else
                {
                    // Result codes 1 and 2 show a message only, and the callback is not called for
                    // them. Any other code reports false to the callback.
                    int ret = ZWDwgJni.getInsertBlockResult();
                    switch (ret)
                    {
                        case 1:
                            ToastHelper.showMessageById(R.string.InsertBlockFailed);
                            break;
                        case 2:
                            ToastHelper.showMessageById(R.string.BlockExist);
                            break;
                        default:
                            if(callback != null) {
                                callback.onCompelete(false);
                            }
                    }
                }
            }

        }
        (new InsertBlockTask(paletteName)).execute(filePath, blockName);
    }

    /**
     * Deletes the block at an index through the native layer. The resulting file is uploaded under
     * the current palette name. On success the current name is cleared and the palette is reopened
     * in a second AsyncTask before the callback reports true.
     */
    public void deleteBlock(final int index, final OperationCallback callback) {

        class DeleteBlockTask extends AsyncTask<String, Integer, String>
        {
            private int index;
            public DeleteBlockTask(int pIndex) {
                super();
                this.index = pIndex;
            }

            @Override
            protected void onPreExecute(){
                showProgress(ZWBlockPickerActivity.activityHolder);

            }

            @Override
            protected String doInBackground(String... arg0) {
                return ZWDwgJni.deletBlock(this.index);
            }

            @Override
            protected void onCancelled() {
                hideProgress(ZWBlockPickerActivity.activityHolder);
            }


            @Override
            protected void onPostExecute(final String filePath) {
                hideProgress(ZWBlockPickerActivity.activityHolder);

                if (filePath == null) {
                    if(callback != null)
                        callback.onCompelete(false);
                    return;
                }
                // The name is captured before currentPalette is cleared below, so the upload and
                // the reopen both target the palette that was open.
                final String curPaletteName = currentPalette;
                uploadPaletteFile(ZWBlockPickerActivity.activityHolder, filePath, curPaletteName, new OperationCallback() {
                    @Override
                    public void onCompelete(boolean success) {
                        if (success) {
                            // Clear the current palette so that it is reopened from the uploaded file
                            currentPalette = "";
                            // openPalette runs in doInBackground, so its native open happens off
                            // the main thread while its progress changes are posted through the
                            // task queue. The callback fires only after the reopen finishes.
                            class SwitchPaletteTask extends AsyncTask<String, Integer, String>
                            {

                                @Override
                                protected String doInBackground(String... params) {
                                    openPalette(params[0]);
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(String result) {
                                    if (callback != null)
                                        callback.onCompelete(true);
                                }

                            }

                            (new SwitchPaletteTask()).execute(curPaletteName);

                        }
                        else {
                            if (callback != null)
                                callback.onCompelete(success);
                        }
                    }
                });

            }

        }
        (new DeleteBlockTask(index)).execute();
    }

    /**
     * Posts an "Uploading" progress state, hands the file to the palette upload service, and posts
     * the progress hide when that service reports back. On success it replaces the local palette
     * file with the uploaded one and records new metadata, then calls the callback either way. Any
     * activity that is not the viewer is cast to the block picker.
     */
    private void uploadPaletteFile(final ActivityTaskQueue tq, final String filePath, final String paletteName, final OperationCallback callback)
    {
        tq.post(new Runnable() {
            @Override
            public void run() {
                Context activity = tq.getActivity();
                if (activity instanceof ZWDwgViewerActivity) {
                    ((ZWDwgViewerActivity) activity).showProgress();
                    ((ZWDwgViewerActivity) activity).setProgressText(R.string.Uploading);
                }
                else {
                    ((ZWBlockPickerActivity) activity).showProgress();
                    ((ZWBlockPickerActivity) activity).setProgressText(activity.getString(R.string.Uploading));
                }

            }
        });

        // The completion's paletteName parameter shadows the method argument, so the destination
        // path and metadata use the name reported by the upload service.
        ElreVan_Api_PaletteManager.shareInstance().uploadPalette(paletteName, filePath, new ElreVan_Api_PaletteManager.UploadCompleteCallback() {

                    @Override
                    public void onCompelete(boolean success, String paletteName, String fileId, Date lastModified) {
                        tq.post(new Runnable() {
                            @Override
                            public void run() {
                                Activity activity = tq.getActivity();
                                if (activity instanceof ZWDwgViewerActivity)
                                    ((ZWDwgViewerActivity) activity).hideProgress();
                                else {
                                    ((ZWBlockPickerActivity) activity).hideProgress();
                                }

                            }
                        });

                        if (success) {
                            String destFilePath = ElreVan_Api_FileManager.getPaletteFilePath(paletteName);

                            // The old palette file is deleted first so the move can take its path.
                            if (ElreVan_Api_FileManager.fileExistAtPath(destFilePath))
                                ElreVan_Api_FileManager.deleteFileAtPath(destFilePath);

                            ElreVan_Api_FileManager.moveItemAtPath(filePath, destFilePath);
                            // Metadata is recorded only when the server returned both an id and a
                            // time. Otherwise the file is replaced but the old record stays, and
                            // getFileState keeps comparing against it.
                            if ((fileId != null) && (lastModified != null)) {
                                // The local time is read after the move, so getFileState later
                                // sees the file as unchanged unless it is modified more than 10 s
                                // after this point.
                                Date localModified = new Date((new File(destFilePath)).lastModified());

                                ZcPaletteManager.getInstance().putFileInfo(fileId, paletteName, lastModified, localModified);
                            }
                        }
                        if (callback!= null) {
                            callback.onCompelete(success);
                        }
                    }
                }
                );

    }

    /**
     * busy is set immediately on the calling thread, while the visible progress is posted to run
     * on the activity. Any activity other than the viewer is treated as the block picker.
     */
    private void showProgress(final ActivityTaskQueue tq) {
        busy = true;
        tq.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = tq.getActivity();
                if (activity instanceof ZWDwgViewerActivity)
                    ((ZWDwgViewerActivity) activity).showProgress();
                else {
                    ((ZWBlockPickerActivity) activity).showProgress();
                }

            }
        });
    }

    private void hideProgress(final ActivityTaskQueue tq) {
        // Cleared at once, even though the UI hide runs later when the queue executes the post.
        busy = false;
        tq.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = tq.getActivity();
                if (activity instanceof ZWDwgViewerActivity)
                    ((ZWDwgViewerActivity) activity).hideProgress();
                else {
                    ((ZWBlockPickerActivity) activity).hideProgress();
                }

            }
        });
    }

    /**
     * Starts from an empty map, so a logged-out user, a missing key or unreadable data all leave
     * no metadata. Otherwise it Base64-decodes the stored string and deserializes the map that
     * saveFileInfos wrote.
     */
    public void loadFileInfos() {
        fileInfos = new HashMap<String, FileInfo>();

        if (ElreVan_Api_User.shareInstance().isLogined() == false)
            return;

        String name = String.format("%s_%s", "PaletteList", ElreVan_Api_User.shareInstance().getDatebaseId());
        SharedPreferences fileInfoSettings = appContext.getSharedPreferences(name, Context.MODE_PRIVATE);

        if (fileInfoSettings != null) {
            String base64Info = fileInfoSettings.getString("FileInfoList", "");
            byte[] bytes = base64Info.getBytes();

            // The default "" gives zero bytes, meaning nothing was ever saved for this user.
            if (bytes.length == 0)
                return;

            ByteArrayInputStream baosi = new ByteArrayInputStream(bytes);
            Base64InputStream base64In = new Base64InputStream(baosi, Base64.DEFAULT);

            try {
                ObjectInputStream ois;
                ois = new ObjectInputStream(base64In);
                try {
                    fileInfos = (Map<String, FileInfo>) ois.readObject();
                } catch (ClassNotFoundException e) {
                    // Unreadable stored data leaves the list empty
                }
            } catch (IOException e) {
                // Unreadable stored data leaves the list empty
            }
        }
    }

    /**
     * Serializes the map, Base64-encodes it, and commits it under "FileInfoList" in the same
     * per-user preferences file as "CurrentPalette". commit writes synchronously before returning.
     */
    private void saveFileInfos() {
        String name = String.format("%s_%s", "PaletteList", ElreVan_Api_User.shareInstance().getDatebaseId());
        SharedPreferences fileInfoSettings = appContext.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = fileInfoSettings.edit();

        if (editor == null)
            return;

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);

            oos.writeObject(fileInfos);
            byte[] objBytes = baos.toByteArray();

            oos.close();
            baos.close();

            ByteArrayOutputStream baose = new ByteArrayOutputStream();
            Base64OutputStream base64Out = new Base64OutputStream(baose, Base64.DEFAULT);

            base64Out.write(objBytes);
            // Closing the Base64 stream flushes its last encoded block and padding, which is why
            // the bytes are read from baose only after the close.
            base64Out.close();
            baose.close();

            byte[] bytes = baose.toByteArray();
            // Base64 output is ASCII, so decoding it with the default charset keeps the text
            // intact for loadFileInfos.
            String base64Info = new String(bytes);

            editor.putString("FileInfoList", base64Info);
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Serializable so the whole map can be stored with Java serialization. The fixed
     * serialVersionUID lets stored data keep deserializing as long as the fields stay compatible.
     */
    public static class FileInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Server-side file id returned by the upload service.
         */
        public String mFileId;
        /**
         * Server modification time at the last sync, compared with the server's current time in
         * getFileState.
         */
        public Date mLastModified;

        /**
         * Local file time read right after the file was moved into place at the last sync.
         */
        public Date mLocalModified;

        public FileInfo(String fileId, Date lastModified, Date localModified) {
            super();
            mFileId = fileId;
            mLastModified = lastModified;
            mLocalModified = localModified;
        }
    }
}
