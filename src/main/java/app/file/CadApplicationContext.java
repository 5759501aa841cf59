/*
 * Supplies the app-specific behaviour behind the ElreVan application-context API. It decides which
 * activity opens a file and how files are shared, zipped and recorded as recent. It also maps
 * permission request codes to Android permissions and explanation strings. Sharing builds an
 * ACTION_SEND intent with the file copied to a public cache, then starts either a chooser or an
 * app picked by index from ShareTargetManager, which also supplies the share button icons and
 * labels. init wires the DWG viewer bridge and the share registry's context and loads the saved
 * view mode, which setViewMode later persists.
 */
package app.file;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.publicApi.ElreVan_Api_ApplicationContext;
import com.ElreVan.Api.publicApi.ElreVan_Api_FeatureManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileTypeManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_PaletteManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_TrackingManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_User;
import com.BraroTra.ZWCAD.Activity.ZWHelpActivity;
import com.BraroTra.ZWCAD.PDF.ZWPDFViewActivity;
import com.BraroTra.ZWCAD.Utilities.DwgViewerFileBridge;
import com.BraroTra.ZWCAD.Utilities.PaletteSyncManager;
import com.BraroTra.ZWCAD.Utilities.ZWCPUserManager;
import com.BraroTra.ZWCAD.R;

import app.error.EventTracker;
import app.error.TaskQueueProvider;
import app.lifecycle2.TrackerManager;
import app.recent.AppItem;
import app.recent.RecentDatabase;
import tracking.TrackingReporter;

import java.io.IOException;

public class CadApplicationContext extends ElreVan_Api_ApplicationContext {
  
  /**
   * Loaded in init from default preferences, with 1 when nothing is stored. setViewMode keeps it
   * equal to the stored value.
   */
  private int viewMode;
  
  @Override
  public Class<?> activityForFile(String path) {
    // Files the type manager cannot open get null. PDFs go to the app's own PDF viewer, and every
    // other openable type falls back to the parent's choice.
    if (ElreVan_Api_FileTypeManager.canOpenFile(path)) {
      ElreVan_Api_FileTypeManager.FileType fileType = ElreVan_Api_FileTypeManager.fileType(path);
      if (fileType == ElreVan_Api_FileTypeManager.FileType.PDF) {
        return ZWPDFViewActivity.class;
      }
      return super.activityForFile(path);
    }
    return null;
  }
  
  /**
   * Builds the intent that both share paths in shareFile use, so subject, body and attachment are
   * the same whether a chooser or a specific app handles it.
   */
  private Intent buildShareIntent(Activity context, String path) {
    Intent emailIntent = new Intent(Intent.ACTION_SEND);
    emailIntent.setData(Uri.parse("mailto:"));

    final String mimeType = ElreVan_Api_FileTypeManager.mimeType(path);
    emailIntent.setType(mimeType);

    // Subject and body texts are chosen by file type: DWG drawings, images, or a generic wording
    // for anything else.
    String SUBJECT_FORMAT, BODY_FORMAT;
    ElreVan_Api_FileTypeManager.FileType type = ElreVan_Api_FileTypeManager.fileType(path);
    if (type == ElreVan_Api_FileTypeManager.FileType.DWG) {
      SUBJECT_FORMAT = context.getString(R.string.ShareSubject);
      BODY_FORMAT = context.getString(R.string.ShareContent);
    } else if (type == ElreVan_Api_FileTypeManager.FileType.IMAGE) {
      SUBJECT_FORMAT = context.getString(R.string.ShareImageSubject);
      BODY_FORMAT = context.getString(R.string.ShareImageContent);
    } else {
      SUBJECT_FORMAT = context.getString(R.string.ShareFileSubject);
      BODY_FORMAT = context.getString(R.string.ShareFileContent);
    }

    //Content
    String shareApp = context.getString(R.string.zw_app_name);
    // Each format string receives the app name as its only argument.
    String subject = String.format(SUBJECT_FORMAT, shareApp);
    String theme = String.format(BODY_FORMAT, shareApp);
    emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
    emailIntent.putExtra(Intent.EXTRA_TEXT, theme);

    final String fromPath = path;
    // The file is copied into a public cache under its last path component, and the resulting
    // stream is attached. The read-grant flag lets the receiving app open that stream.
    emailIntent.putExtra(Intent.EXTRA_STREAM,
        ElreVan_Api_FileManager.copyFileToPublicCache(fromPath, ZWString.lastPathComponent(fromPath), context));
    emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

    return emailIntent;
  }

  /**
   * Runs synchronously on the caller's thread. The callback gets the path ZipUtils returns, or
   * null if zipping throws IOException.
   */
  @Override
  public void compressFiles(String outZipPath, String[] srcPathArray, final ElreVan_Api_ApplicationContext.CompressFileResultCallback callback) {
    try {
      String out = ZipUtils.zipFiles(outZipPath, srcPathArray);
      callback.onResult(out);
    } catch(IOException ignore) {
      callback.onResult(null);
    }
  }

  
  @Override
  public ElreVan_Api_FileManager getFileManager() {
    return FileUtils.getInstance();
  }

  @Override
  public ElreVan_Api_FeatureManager getFeatureManager() {
    return NewFeatureManager.getInstance();
  }

  @Override
  public ElreVan_Api_PaletteManager getPaletteMangerInstance() {
    return PaletteSyncManager.getInstance();
  }

  @Override
  public String getPermissionFromRequestCode(int requestCode) {
    // Codes 10004, 10006, 10009 and 10010 share the write-storage permission, and 10005 and 10007
    // share the camera. Unknown codes give an empty string, and so does 10011 below Android 13,
    // where there is no notification permission to request.
    switch (requestCode) {
      case 10004:
      case 10006:
      case 10009:
      case 10010:
        return Manifest.permission.WRITE_EXTERNAL_STORAGE;
      case 10005:
      case 10007:
        return Manifest.permission.CAMERA;
      case 10008:
        return Manifest.permission.READ_EXTERNAL_STORAGE;
      case 10011:
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
          return Manifest.permission.POST_NOTIFICATIONS;
        }
        return "";
      case 10012:
        return Manifest.permission.READ_PHONE_STATE;
      default:
        return "";
    }
  }

  @Override
  public boolean getPermissionInfo(int requestCode, ZWPermissionInfo info) {
    // Fills the reason and prompt string ids for a code and returns true. It returns false for any
    // other code, including 10012, which has a permission above but no explanation here. Storage
    // prompts use StorageSpace below Android 11 and AllFileStroage from 11 on, except 10008, which
    // always uses StorageSpace.
    switch (requestCode) {
      case 10004:
        info.mReasonId = R.string.ViewFilePermission;
        info.mPromtStringId = (Build.VERSION.SDK_INT < Build.VERSION_CODES.R ? R.string.StorageSpace : R.string.AllFileStroage);
        return true;
      case 10005:
        info.mReasonId = R.string.ScanPermissionReason;
        info.mPromtStringId = R.string.Camera;
        return true;
      case 10006:
        info.mReasonId = R.string.SearchFilePermission;
        info.mPromtStringId = (Build.VERSION.SDK_INT < Build.VERSION_CODES.R ? R.string.StorageSpace : R.string.AllFileStroage);
        return true;
      case 10007:
        info.mReasonId = R.string.CameraPermissionAvatar;
        info.mPromtStringId = R.string.Camera;
        return true;
      case 10008:
        info.mReasonId = R.string.AlbumPermissionReason;
        info.mPromtStringId = R.string.StorageSpace;
        return true;
      case 10009:
        info.mReasonId = R.string.SaveAvatarPermission;
        info.mPromtStringId = (Build.VERSION.SDK_INT < Build.VERSION_CODES.R ? R.string.StorageSpace : R.string.AllFileStroage);
        return true;
      case 10010:
        info.mReasonId = R.string.CropImagePermission;
        info.mPromtStringId = (Build.VERSION.SDK_INT < Build.VERSION_CODES.R ? R.string.StorageSpace : R.string.AllFileStroage);
        return true;
      case 10011:
        info.mReasonId = R.string.NotificationPermissionReason;
        info.mPromtStringId = R.string.Notification;
        return true;
      default:
        return false;
    }
  }

  @Override
  public Drawable getShareButtonHighlightImage(Context ctx, int index) {
    // Highlight, normal and label lookups all index the same ShareTargetManager list. When no
    // target exists at that index they return null.
    ShareTargetManager registry = ShareTargetManager.getInstance();
    AppItem item = registry.getTarget(index);
    if (item != null) {
      return item.getIcon();
    }
    return null;
  }

  @Override
  public Drawable getShareButtonNormalImage(Context ctx, int index) {
    ShareTargetManager registry = ShareTargetManager.getInstance();
    AppItem item = registry.getTarget(index);
    if (item != null) {
      return item.getThumbnail();
    }
    return null;
  }

  @Override
  public String getShareButtonTex(Context ctx, int index) {
    ShareTargetManager registry = ShareTargetManager.getInstance();
    AppItem item = registry.getTarget(index);
    if (item != null) {
      return item.getTitle();
    }
    return null;
  }

  @Override
  public boolean needSetPermissionCalled(int requestCode) {
    // True only for the notification (10011) and phone-state (10012) request codes.
    return requestCode == 10011 ||
        requestCode == 10012 ;
  }


  @Override
  public ElreVan_Api_TrackingManager getTrackingManager() {
    return TrackingReporter.getInstance();
  }
  
  @Override
  public ElreVan_Api_User getUserInstance() {
    return ZWCPUserManager.getInstance();
  }

  public int getViewMode() {
    return viewMode;
  }

  @Override
  public void ignoreAppLockOnce(Activity act) {
    // Activities with a task queue get the lock skip queued as a task instead of run at once; all
    // others apply it immediately.
    if (act instanceof TaskQueueProvider) {
      ((TaskQueueProvider) act).getTaskQueue().enqueue(new Runnable() {
        @Override
        public void run() {
          TrackerManager.getInstance().getTracker().ignoreLockOnce();
        }
      });
    } else {
      TrackerManager.getInstance().getTracker().ignoreLockOnce();
    }
  }

  @Override
  public void init(Context context, String imei, String snCode) {
    // The parent init runs first. The bridge, the share registry context and the view mode are
    // then set on top of it.
    super.init(context, imei, snCode);
    
    DwgViewerFileBridge bridge = new DwgViewerFileBridge();
    setDwgViewerBridge(bridge);
    
    ShareTargetManager.getInstance().setContext(context);
    
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    viewMode = prefs.getInt(context.getResources().getString(R.string.ZWFileViewModeKey), 1);
  }

  @Override
  public boolean isApkInDebug(Context context) {
    // Reports whether the manifest marks the app debuggable. Any exception while reading the info
    // gives false.
    try {
      ApplicationInfo info = context.getApplicationInfo();
      return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    } catch (Exception e) {
      return false;
    }
  }

  @Override
  public void needReInit(Context context) {
    // Repeats init with null identifiers. This installs a fresh DWG bridge and reloads viewMode
    // from preferences.
    init(context, null, null);
  }

  @Override
  public void recordEffiecialData(String category, String action, String label, String value) {
  }
  
  @Override
  public void recordLatestFile(Context ctx, String fullPath, String name, String modifyTime) {
    // The current wall-clock time is stored with the file's own modify time, separate from it.
    RecentDatabase db = RecentDatabase.getInstance(ctx);
    db.addRecent(fullPath, name, modifyTime, System.currentTimeMillis());
  }

  @Override
  public void shareFile(final Activity context, String path, int target) {
    // Target -1 means no particular app, so the system chooser is shown. Any other value indexes a
    // ShareTargetManager entry.
    if (target == -1) {
      context.startActivity(Intent.createChooser(buildShareIntent(context, path), context.getString(R.string.Share)));
      EventTracker.logEvent("App-Share Drawings");
    } else {
      Intent emailIntent = buildShareIntent(context, path);

      ShareTargetManager sm = ShareTargetManager.getInstance();
      AppItem item = sm.getTarget(target);

      // An entry with an empty name still falls back to the chooser. Otherwise its name and path
      // become the package and class of an explicit component, so that app opens directly.
      if (TextUtils.isEmpty(item.getName())) {
        context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.Share)));
      } else {
        emailIntent.setComponent(new ComponentName(item.getName(), item.getPath()));
        context.startActivity(emailIntent);
      }

      EventTracker.logEvent("App-Share Drawings");
    }

    // Called through the registered singleton rather than on this object, so any subclass
    // registered there handles the lock skip.
    ElreVan_Api_ApplicationContext.getInstance().ignoreAppLockOnce(context);
  }

  @Override
  public void showHelpActivity(Activity context) {
    Intent helpIntent = new Intent(context, ZWHelpActivity.class);
    context.startActivity(helpIntent);
  }

  @Override
  public boolean supportHelpMenu() {
    return true;
  }

  @Override
  public boolean supportMultiFileSwitcher() {
    return true;
  }

  @Override
  public boolean supportShareFileWithCompress() {
    return true;
  }

  @Override
  public int supportSharePlatformCount(String path) {
    // The count depends on the path, so ShareTargetManager can offer different targets per file.
    ShareTargetManager sm = ShareTargetManager.getInstance();
    return sm.getTargetCount(path);
  }
  
  public void setViewMode(Context context, int m) {
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = sp.edit();
    // commit writes synchronously under the same key that init reads, before the field is updated.
    editor.putInt(context.getResources().getString(R.string.ZWFileViewModeKey), m).commit();

    viewMode = m;
  }
}
