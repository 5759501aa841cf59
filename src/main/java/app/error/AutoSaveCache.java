/*
 * Keeps a persistent set of string keys, each paired with one file in a cache subdirectory, and
 * stores the key list as a JSON array file next to that subdirectory. getInstance creates the
 * single object and loads the list from disk. put, remove and removeByPrefix change the list and
 * rewrite the JSON file after each change. A key's file name comes from the key through
 * ZWString.encryptMD5, so getCachedPath can rebuild the path without storing it. put fills a key's
 * slot by moving whatever file sits at the file manager's temp path, so callers must write that
 * file first.
 */
package app.error;

import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class AutoSaveCache {
    private static AutoSaveCache instance;

    /**
     * Keys in insertion order with no duplicates, because put checks contains before adding. The
     * list mirrors the JSON index file and is the only thing getCachedPath consults.
     */
    private ArrayList<String> entries;
    /**
     * Subdirectory holding one file per key, set by initDirectories.
     */
    private String directoryPath;

    private String getIndexFilePath() {
        String cacheDirectory = ElreVan_Api_FileManager.getCacheDirectory();
        return ZWString.stringByAppendPathComponent(cacheDirectory, "ZWAutoSave.json");
    }

    private void initDirectories() {
        // The index is read first. Its file lives directly in the cache directory, not in the
        // subdirectory created below.
        loadIndex();
        String cacheDirectory = ElreVan_Api_FileManager.getCacheDirectory();
        if (!ElreVan_Api_FileManager.fileExistAtPath(cacheDirectory)) {
            ElreVan_Api_FileManager.createDirectoryAtPath(cacheDirectory);
        }
        directoryPath = ZWString.stringByAppendPathComponent(cacheDirectory, "ZWAutoSave");
        if (!ElreVan_Api_FileManager.fileExistAtPath(directoryPath)) {
            ElreVan_Api_FileManager.createDirectoryAtPath(directoryPath);
        }
    }

    private void loadIndex() {
        entries = new ArrayList<>();
        String indexFilePath = getIndexFilePath();
        if (!ElreVan_Api_FileManager.fileExistAtPath(indexFilePath)) {
            return;
        }
        File file = new File(indexFilePath);
        if (!file.exists()) {
            return;
        }
        // Lines are joined without separators, which does not change how the JSON array parses. If
        // reading or parsing fails, the exception is swallowed and the list keeps whatever was
        // added before the failure, so a corrupt index loads as empty or partial.
        try {
            FileInputStream fis = new FileInputStream(file);
            StringBuffer stringBuffer = new StringBuffer("");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fis));
            String temp = null;
            while ((temp = bufferedReader.readLine()) != null) {
                stringBuffer.append(temp);
            }
            bufferedReader.close();
            fis.close();
            JSONArray array = new JSONArray(stringBuffer.toString());
            for (int i = 0; i < array.length(); ++i) {
                entries.add(array.getString(i));
            }
        } catch (IOException | JSONException e) {

        }
    }

    private void saveIndex() {
        File file = new File(getIndexFilePath());
        try {
            // The whole list is written each time and replaces the previous file. A write failure
            // is ignored, so the copy on disk may lag behind the list in memory.
            JSONArray array = new JSONArray(entries);
            FileWriter fileWriter = new FileWriter(file);
            fileWriter.write(array.toString());
            fileWriter.close();
            return;
        } catch (Exception e) {

        }
    }


    public static AutoSaveCache getInstance() {
        // Locking on the class makes creation and initDirectories happen once, even when several
        // threads make the first call at the same time. The other methods take no lock.
        synchronized (AutoSaveCache.class) {
            if (instance == null) {
                instance = new AutoSaveCache();
                instance.initDirectories();
            }
        }
        return instance;
    }

    public void put(String key) {
        if (!entries.contains(key)) {
            entries.add(key);
            saveIndex();
        }
        // Any existing file for the key is deleted before the move, so a repeated put lands on an
        // empty slot and replaces the old content.
        String fileName = ZWString.encryptMD5(key);
        String filePath = ZWString.stringByAppendPathComponent(directoryPath, fileName);
        if (ElreVan_Api_FileManager.fileExistAtPath(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }
        // The content to cache is taken from the temp path, not from a parameter.
        String tempFilePath = ElreVan_Api_FileManager.getTempFilePath();
        ElreVan_Api_FileManager.moveItemAtPath(tempFilePath, filePath);
    }

    public String getCachedPath(String key) {
        // Only the index is checked, so the returned path may point to a file that no longer
        // exists.
        if (!entries.contains(key)) {
            return null;
        }
        String fileName = ZWString.encryptMD5(key);
        String filePath = ZWString.stringByAppendPathComponent(directoryPath, fileName);
        return filePath;
    }

    public void remove(String key) {
        if (!entries.contains(key)) {
            return;
        }
        String fileName = ZWString.encryptMD5(key);
        String filePath = ZWString.stringByAppendPathComponent(directoryPath, fileName);
        if (ElreVan_Api_FileManager.fileExistAtPath(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }
        entries.remove(key);
        saveIndex();
    }

    public void removeByPrefix(String keyPrefix) {
        // Iterating a copy lets entries.remove run inside the loop without a
        // ConcurrentModificationException. An empty prefix matches every key and so empties the
        // whole cache. The index is saved once, after the loop.
        ArrayList<String> keys = new ArrayList<String>(entries);
        for (String key : keys) {
            if (!key.startsWith(keyPrefix)) {
                continue;
            }
            String fileName = ZWString.encryptMD5(key);
            String filePath = ZWString.stringByAppendPathComponent(directoryPath, fileName);
            if (ElreVan_Api_FileManager.fileExistAtPath(filePath)) {
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
            }
            entries.remove(key);
        }
        saveIndex();
    }
}
