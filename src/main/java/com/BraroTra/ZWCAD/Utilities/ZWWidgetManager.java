/*
 * Keeps the widget's lists of up to four drawing paths per kind, local and cloud, in the
 * "ZWWidget" preferences as one string per kind. Each path is followed by "#_#", and "#_#" alone
 * means an empty list. saveRecentPaths rebuilds both lists from the recent-files database, and
 * loadWidgetPaths unpacks one into a four-slot array. removeWidgetPath drops one entry and then
 * broadcasts an update for that kind.
 */
package com.BraroTra.ZWCAD.Utilities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.BraroTra.ZWCAD.Client.ZWClient;
import com.BraroTra.ZWCAD.R;

import java.io.File;

import app.file.FileUtils2;
import app.recent.RecentDatabase;
import app.recent.RecentFile;

public final class ZWWidgetManager
{
  /**
   * paths must have at least four slots, and all four are written from the last down. Example:
   * "a#_#b#_#" splits to {a, b}, since split drops trailing empty strings, which gives {a, b,
   * null, null}.
   */
  public static void loadWidgetPaths(Context context, String[] paths, Type type)
  {
    String pathsString = getWidgetPathsString(context, type);
    int i = 4;
    // The empty marker is handled apart because splitting it yields no entries.
    if (pathsString.equals("#_#"))
    {
      for (; i > 0; i--) {
        paths[i - 1] = null;
      }
      return;
    }
    String[] storedPaths = pathsString.split("#_#");
    int count = storedPaths.length;
    for (; i > 0; i--)
    {
      if (i > count) {
        paths[i - 1] = null;
      } else {
        paths[i - 1] = storedPaths[i - 1];
      }
    }
  }
  
  public static String getWidgetPathsString(Context context, Type type)
  {
    // removeWidgetPath opens the file the same way.
    SharedPreferences preferences = context.getSharedPreferences("ZWWidget", Context.MODE_MULTI_PROCESS);
    // A null type matches neither branch and reads as the empty list.
    String pathsString = "#_#";
    if (Type.LOCAL == type) {
      pathsString = preferences.getString("LocalFilePaths", "#_#");
    } else if (type == Type.CLOUD) {
      pathsString = preferences.getString("CloudFilePaths", "#_#");
    }
    return pathsString;
  }
  
  /**
   * Picks the icon from the text after the last dot, ignoring case: "plan.DXF" gives the dxf icon
   * and "a.b.dwfx" the dwfx icon. Null, no dot, or any other extension, including the empty one in
   * "plan.", gives the dwg icon.
   */
  public static int getFileIconResId(String fileName)
  {
    int i = R.drawable.file_dwg;
    if ((fileName == null) || (!fileName.contains("."))) {
      return i;
    }
    String extension = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
    if (extension.equalsIgnoreCase("dwg")) {
      return R.drawable.file_dwg;
    }
    if (extension.equalsIgnoreCase("dxf")) {
      return R.drawable.file_dxf;
    }
    if (extension.equalsIgnoreCase("dwf")) {
      return R.drawable.file_dwf;
    }
    if (extension.equalsIgnoreCase("dwfx")) {
      return R.drawable.file_dwfx;
    }
    return i;
  }
  
  public static void removeWidgetPath(Context context, String path, Type type)
  {
    if ((path == null) || (type == null)) {
      return;
    }
    SharedPreferences preferences = context.getSharedPreferences("ZWWidget", Context.MODE_MULTI_PROCESS);
    SharedPreferences.Editor editor = preferences.edit();
    String pathsString;
    if (Type.LOCAL == type) {
      pathsString = preferences.getString("LocalFilePaths", "#_#");
    } else if (Type.CLOUD == type) {
      pathsString = preferences.getString("CloudFilePaths", "#_#");
    } else {
      pathsString = "#_#";
    }
    if ("#_#".equals(pathsString)) {
      return;
    }
    String[] storedPaths = pathsString.split("#_#");
    int index = -1;
    // Only the first exact match is removed, and a later duplicate stays.
    for (int i = 0; i < storedPaths.length; i++)
    {
      if (storedPaths[i].equals(path))
      {
        index = i;
        break;
      }
    }
    // Nothing is written or broadcast when the path is not stored.
    if (index == -1) {
      return;
    }
    String newPathsString = "#_#";
    // Removing the only entry writes the empty marker. Otherwise the rest are rejoined with a
    // trailing "#_#" each, the same form saveRecentPaths writes.
    if (storedPaths.length != 1)
    {
      StringBuffer buffer = new StringBuffer();
      for (int i = 0; i < storedPaths.length; i++)
      {
        if (i != index)
        {
          buffer.append(storedPaths[i]);
          buffer.append("#_#");
        }
      }
      newPathsString = buffer.toString();
    }
    if (Type.LOCAL == type) {
      editor.putString("LocalFilePaths", newPathsString);
    } else if (Type.CLOUD == type) {
      editor.putString("CloudFilePaths", newPathsString);
    } else {
      return;
    }
    editor.commit();
    sendWidgetUpdateBroadcast(context, type);
  }
  
  /**
   * Sends one broadcast with the update action for the given kind, and a null type returns without
   * sending.
   */
  public static void sendWidgetUpdateBroadcast(Context context, Type type)
  {
    Intent intent = new Intent();
    if (Type.LOCAL == type) {
      intent.setAction("com.BraroTra.ZWCAD.ZWWidgetProvider.UPDATE_LOCAL");
    } else if (Type.CLOUD == type) {
      intent.setAction("com.BraroTra.ZWCAD.ZWWidgetProvider.UPDATE_CLOUD");
    } else {
      return;
    }
    // Broadcasts to the app's own receivers must name the package.
    intent.setPackage(context.getPackageName());
    context.sendBroadcast(intent);
  }
  
  /**
   * Stores the four newest recent drawings of each kind, local and cloud, as the widget lists
   * them: full local paths, newest first. Drawings whose storage or file is gone are left out.
   */
  public static void saveRecentPaths(Context context)
  {
    StringBuilder local = new StringBuilder();
    StringBuilder cloud = new StringBuilder();
    int localCount = 0;
    int cloudCount = 0;
    // The loop keeps going after one list fills, so the other kind can still reach four.
    for (RecentFile item : RecentDatabase.getInstance(context).queryRecent(0, 50))
    {
      if ((item.getName() == null) || (item.getPath() == null)) {
        continue;
      }
      ZWClient client = FileUtils2.resolveClient(context, item.getName(), item.getPath());
      if ((client == null) || (!new File(item.getPath()).exists())) {
        continue;
      }
      // The recent row holds the drawing's full local path.
      String fullPath = item.getPath();
      // Client types of 101 and above count as local and lower ones as cloud. An item whose kind
      // already has four paths is skipped.
      if ((client.getClientType() >= 101) && (localCount < 4))
      {
        local.append(fullPath).append("#_#");
        localCount++;
      }
      else if ((client.getClientType() < 101) && (cloudCount < 4))
      {
        cloud.append(fullPath).append("#_#");
        cloudCount++;
      }
    }
    SharedPreferences.Editor editor = context.getSharedPreferences("ZWWidget", Context.MODE_MULTI_PROCESS).edit();
    // A kind with no kept paths is stored as the empty marker, never as an empty string, and both
    // keys go out in one commit.
    editor.putString("LocalFilePaths", localCount == 0 ? "#_#" : local.toString());
    editor.putString("CloudFilePaths", cloudCount == 0 ? "#_#" : cloud.toString());
    editor.commit();
  }
  
  public static enum Type
  {
    LOCAL,  CLOUD;
  }
}
