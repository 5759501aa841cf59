/*
 * Collects tracking records, each a businessType with its data, and sends them in batches to a
 * remote endpoint. Records live in two places: a memory array and a JSON file in the file
 * manager's base directory, which holds them under dataList. upload puts the file records after
 * the memory ones and posts them with device details. From the asynchronous reply it either writes
 * everything back to the file or removes only what was sent. The class is used through the
 * singleton from getInstance, and setAppContext must run before any upload.
 */
package tracking;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_TrackingManager;
import com.BraroTra.ZWCAD.ZWApplication;
import com.BraroTra.ZWCAD.Utilities.CadPocketsApiManager;
import com.loopj.android.http.RequestParams;

import app.error.ErrorInfo;
import app.file.RomInfo;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackingReporter
  extends ElreVan_Api_TrackingManager
{
  /**
   * Must be set before upload, because buildPayload casts it to the application class to read the
   * device UDID.
   */
  private static Context appContext;
  private static TrackingReporter instance;
  private String dataFilePath;
  /**
   * Records held in memory only. buildPayload appends the file's records here, so during an upload
   * the array holds memory records first, then file records.
   */
  private JSONArray pendingRecords;
  
  private TrackingReporter()
  {
    this.dataFilePath = resolveDataFilePath();
    this.pendingRecords = new JSONArray();
  }
  
  /**
   * Removes from the last index down, so each removal leaves the lower indices still to be removed
   * in place.
   */
  private void clearPending()
  {
    for (int i = this.pendingRecords.length() - 1; i >= 0; i--) {
      this.pendingRecords.remove(i);
    }
  }
  
  /**
   * Drops every record: the file if present, then memory.
   */
  private void deleteFileAndClear()
  {
    File file = new File(this.dataFilePath);
    if (file.exists()) {
      file.delete();
    }
    clearPending();
  }
  
  /**
   * Failure path of upload. The array already holds what was sent plus any memory records added
   * since. File records from index storedCount on were written after the send, so they are added
   * too, and then everything is written back to the file. E.g. with 2 memory and 3 file records
   * sent and 1 log written meanwhile, the file holds 4, index 3 is added, and all 6 go to the
   * file.
   */
  private void restoreUnsent(int storedCount)
  {
    JSONArray fileRecords = readStoredRecords();
    for (int i = storedCount; fileRecords != null && i < fileRecords.length(); i++) {
      this.pendingRecords.put(fileRecords.opt(i));
    }
    flushToFile();
  }
  
  /**
   * Success path of upload. The file's first storedCount records were sent, so the file is deleted
   * and rebuilt from the later ones only. The first sentCount memory entries are then removed from
   * the end backwards, which keeps records added after the send.
   */
  private void removeSent(int storedCount, int sentCount)
  {
    JSONArray fileRecords = readStoredRecords();
    new File(this.dataFilePath).delete();
    for (int i = storedCount; fileRecords != null && i < fileRecords.length(); i++) {
      appendToFile(fileRecords.optJSONObject(i));
    }
    for (int i = sentCount - 1; i >= 0; i--) {
      this.pendingRecords.remove(i);
    }
  }
  
  /**
   * Device fields come first; then every file record is appended to pendingRecords, which becomes
   * dataSets. The file is not changed here, so until the reply arrives stored records exist both
   * on disk and in memory. Any exception is printed and the partly filled payload is returned.
   */
  private JSONObject buildPayload()
  {
    JSONArray storedRecords = readStoredRecords();
    JSONObject payload = new JSONObject();
    try
    {
      payload.put("ManufacturerName", RomInfo.getBrand());
      payload.put("ManufacturerSystem", RomInfo.getRomName());
      payload.put("ManufacturerSysVersion", RomInfo.getRomVersion());
      payload.put("equipmentSystem", "android");
      payload.put("equipmentType", Build.MODEL);
      payload.put("systemVersion", Build.VERSION.RELEASE);
      String udid = ((ZWApplication)appContext).getUdid();
      payload.put("UDID", udid);
      for (int i = 0; i < storedRecords.length(); i++) {
        this.pendingRecords.put(storedRecords.get(i));
      }
      payload.put("dataSets", this.pendingRecords);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return payload;
  }
  
  /**
   * Reads the whole file, joining lines without separators, and returns its dataList array. A
   * missing, unreadable or unparsable file yields an empty array. Valid JSON without a dataList
   * array yields null, which is why restoreUnsent and removeSent check for null.
   */
  private JSONArray readStoredRecords()
  {
    File file = new File(this.dataFilePath);
    JSONArray emptyRecords = new JSONArray();
    if (!file.exists()) {
      return emptyRecords;
    }
    try
    {
      FileInputStream inputStream = new FileInputStream(file);
      StringBuffer content = new StringBuffer("");
      BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
      try
      {
        for (;;)
        {
          String line = reader.readLine();
          if (line == null) {
            break;
          }
          content.append(line);
        }
      }
      finally
      {
        reader.close();
        inputStream.close();
      }
      JSONArray storedRecords = new JSONObject(content.toString()).optJSONArray("dataList");
      return storedRecords;
    }
    catch (IOException e)
    {
      return emptyRecords;
    }
    catch (JSONException e) {}
    return emptyRecords;
  }
  
  public static void setAppContext(Context context)
  {
    appContext = context;
  }
  
  /**
   * Lazily creates the single instance; because the method is synchronized, concurrent first calls
   * cannot create two. The data file path is fixed when the instance is created.
   */
  public static synchronized TrackingReporter getInstance()
  {
    if (instance == null) {
      instance = new TrackingReporter();
    }
    return instance;
  }
  
  /**
   * Creates the base directory if it does not exist yet, then appends the file name to it.
   */
  private String resolveDataFilePath()
  {
    ElreVan_Api_FileManager.shareInstance();
    if (!ElreVan_Api_FileManager.fileExistAtPath(ElreVan_Api_FileManager.getBaseDirectory()))
    {
      ElreVan_Api_FileManager.shareInstance();
      ElreVan_Api_FileManager.createDirectoryAtPath(ElreVan_Api_FileManager.getBaseDirectory());
    }
    ElreVan_Api_FileManager.shareInstance();
    return ZWString.stringByAppendPathComponent(ElreVan_Api_FileManager.getBaseDirectory(), "/TrackingData.json");
  }
  
  /**
   * An empty memory array leaves the file untouched. Otherwise the file is overwritten with the
   * memory records alone, so callers must first merge in any file records they want to keep, as
   * restoreUnsent does. Memory is cleared only after a successful write; on an exception the
   * records stay in memory.
   */
  private void flushToFile()
  {
    if (this.pendingRecords.length() == 0) {
      return;
    }
    try
    {
      JSONObject fileContent = new JSONObject();
      fileContent.put("dataList", this.pendingRecords);
      File file = new File(this.dataFilePath);
      FileWriter writer = new FileWriter(file);
      try
      {
        writer.write(fileContent.toString());
      }
      finally
      {
        writer.close();
      }
      clearPending();
      return;
    }
    catch (IOException e)
    {
      e.printStackTrace();
      return;
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Empty records are skipped. Each call reads the whole file, adds the record and rewrites the
   * file.
   */
  private void appendToFile(JSONObject record)
  {
    if (record.length() == 0) {
      return;
    }
    try
    {
      JSONArray storedRecords = readStoredRecords();
      storedRecords.put(record);
      JSONObject fileContent = new JSONObject();
      fileContent.put("dataList", storedRecords);
      File file = new File(this.dataFilePath);
      FileWriter writer = new FileWriter(file);
      try
      {
        writer.write(fileContent.toString());
      }
      finally
      {
        writer.close();
      }
      return;
    }
    catch (IOException e)
    {
      e.printStackTrace();
      return;
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Wraps the data as businessType plus data. With persistNow the record goes straight to the
   * file; otherwise it waits in memory until the next upload or flush.
   */
  public void addRecord(String businessType, JSONObject data, boolean persistNow)
  {
    JSONObject record = new JSONObject();
    try
    {
      record.put("businessType", businessType);
      record.put("data", data);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    if (persistNow) {
      appendToFile(record);
    } else {
      this.pendingRecords.put(record);
    }
  }
  
  public void reportCrash(String contact, String umengId)
  {
    JSONObject crashInfo = new JSONObject();
    try
    {
      // Time is stored in whole seconds since the epoch.
      crashInfo.put("time", System.currentTimeMillis() / 1000L);
      crashInfo.put("contact", contact);
      crashInfo.put("umengId", umengId);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    // The crash record waits in memory and is sent now only when a terminal action URL is set;
    // otherwise it waits for a later upload.
    addRecord("crash", crashInfo, false);
    if (!TextUtils.isEmpty(CadPocketsApiManager.getInstance().getTerminalActionUrl())) {
      upload();
    }
  }
  
  // Sends stored and pending records; if the request fails they are written back to the data file.
  public void upload()
  {
    // Counts frame the batch: memoryCount is taken before file records are merged and sentCount
    // after. E.g. 2 in memory and 3 in the file give sentCount 5 and storedCount 3. The callback
    // uses these captured values because more records may arrive before the reply.
    final int memoryCount = this.pendingRecords.length();
    JSONObject payload = buildPayload();
    final int sentCount = this.pendingRecords.length();
    final int storedCount = sentCount - memoryCount;
    // Nothing in memory or in the file, so no request is sent.
    if (this.pendingRecords.length() == 0) {
      return;
    }
    RequestParams requestParams = new RequestParams();
    byte[] payloadBytes = payload.toString().getBytes();
    ByteArrayInputStream payloadStream = new ByteArrayInputStream(payloadBytes);
    // The JSON is sent as a stream part with its content type; appId and platform are fixed values
    // included with each request.
    requestParams.put("data", payloadStream, null, "application/json");
    requestParams.put("appId", 10);
    requestParams.put("platform", 3);
    String url = CadPocketsApiManager.getInstance().getTerminalActionUrl();
    CadPocketsApiManager.getInstance().postForm(url, requestParams, new CadPocketsApiManager.ResponseCallback()
    {
      public void onResult(JSONObject response, ErrorInfo error)
      {
        // A transport error or a non-zero code means the batch was not accepted, so every record
        // is kept in the file. A null response with no error falls through to the success path.
        if (error != null)
        {
          TrackingReporter.this.restoreUnsent(storedCount);
          return;
        }
        if ((response != null) && (response.optInt("code") != 0))
        {
          TrackingReporter.this.restoreUnsent(storedCount);
          return;
        }
        // Success removes the sent records from the file and memory; records added meanwhile stay.
        TrackingReporter.this.removeSent(storedCount, sentCount);
      }
    });
  }
  
  public void logTrackingInfo(int type, String content)
  {
    // Only type 2 is recorded; calls with any other type return without doing anything.
    if (type != 2) {
      return;
    }
    JSONObject logEntry = new JSONObject();
    try
    {
      logEntry.put("time", System.currentTimeMillis() / 1000L);
      logEntry.put("content", content);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    // Log entries are written to the file at once rather than held in memory.
    addRecord("log", logEntry, true);
  }
}
