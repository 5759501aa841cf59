/*
 * Takes a drawing handed in from outside the app and gets it opened in the viewer. It handles two
 * kinds of intent: a VIEW intent carrying a content or file URI, and a home-screen widget intent
 * carrying a file path. For a content URI, onCreate first opens an AssetFileDescriptor on it.
 * handleContentUri then works out a file name, from the URI or from a ContentResolver query, and
 * maps it to a path under a local root. ensureLocalFile copies the descriptor's stream on a worker
 * thread into a temp file and moves it to that path. Zip files are the exception: they are
 * registered under the local root's metadata instead of being opened, and a warning dialog comes
 * first when the zip already exists, with onActivityResult resuming the copy after it.
 */
package com.BraroTra.ZWCAD.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.ElreVan.Api.Activity.ZWBaseActivity;
import com.ElreVan.Api.Activity.ZWDwgViewerActivity;
import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.publicApi.ElreVan_Api_ApplicationContext;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileTypeManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;
import com.BraroTra.ZWCAD.Client.ClientManager;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.ZWWidgetManager;
import com.BraroTra.ZWCAD.ZWBaseApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.wordpress.passcodelock.ZWPasscodeUnlockActivity;

import app.error.ToastHelper;
import app.file.DialogHelper;
import app.file.FileUtils;
import app.file.FileUtils2;
import app.file.NewFeatureManager;
import app.lifecycle2.TrackerManager;

import monitor.ContentQueryMonitor;

public final class ZWOpenFileActivity extends ZWBaseActivity {

    /**
     * Opened in onCreate before handleContentUri runs, read by the copy thread in ensureLocalFile,
     * and closed in onDestroy.
     */
    private AssetFileDescriptor assetFileDescriptor = null;
    /**
     * Passed to DialogHelper.showWarningDialog and matched in onActivityResult to tell the
     * overwrite warning's answer apart from other results.
     */
    private final int requestCode = 10;
    /**
     * Remembers the resolved zip path while the warning dialog is up, so onActivityResult can
     * restart the copy with the same target.
     */
    private String localFilePath;

    /**
     * Marshals to the UI thread because the copy thread also calls this. The activity finishes
     * first, then there are three outcomes: with no live viewer or main activity, the path is
     * queued with pushNewFile and the splash screen is started; when the tracker is locked, the
     * path is queued and the unlock screen is shown; otherwise the file is opened straight away.
     * Callers pass iLocation 1 for copied content and 2 for direct paths.
     */
    private void openDocument(final String path, final int iLocation) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
                ElreVan_Api_ApplicationContext pContext = ElreVan_Api_ApplicationContext.getInstance();
                if (!hasOpenViewer()) {
                    ElreVan_Api_ApplicationContext.getInstance().pushNewFile(path, iLocation);
                    startActivity(new Intent(ZWOpenFileActivity.this, ZWSplashActivity.class));
                } else {
                    if (TrackerManager.getInstance().getTracker().isLocked())// 如果处于锁屏状态，则不打开文档，仅切换窗口到锁屏页面
                    {
                        // Queues the path just as the no-viewer branch does, and reloads features
                        // with false before switching to the unlock screen.
                        ElreVan_Api_ApplicationContext.getInstance().pushNewFile(path, iLocation);
                        NewFeatureManager.getInstance().loadFeatures(false);
                        startActivity(new Intent(ZWOpenFileActivity.this, ZWPasscodeUnlockActivity.class));
                    } else
                        pContext.openFile(ZWOpenFileActivity.this, path, iLocation);
                }

            }
        });
    }

    /**
     * Posts to the UI thread because the toast and finish can be requested from the background
     * copy thread.
     */
    private void showErrorAndFinish() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastHelper.showMessageById(R.string.open_file_failed);
                finish();
            }
        });
    }

    /**
     * Only starts the splash screen when no viewer or main activity is alive, so finishing this
     * activity does not leave the app with nothing on screen.
     */
    private void returnToSplash() {
        if (hasOpenViewer()) {
            finish();
        } else {
            startActivity(new Intent(this, ZWSplashActivity.class));
            finish();
        }
    }

    /**
     * Scans the application's weak references and skips cleared ones; the result is true if any
     * live reference is a ZWDwgViewerActivity or a ZWBaseMainActivity.
     */
    private boolean hasOpenViewer() {
        boolean result = false;
        for (WeakReference<Activity> activityRefer : ZWBaseApplication.activityRefs) {
            if (activityRefer.get() != null &&
                    (activityRefer.get() instanceof ZWDwgViewerActivity || activityRefer.get() instanceof ZWBaseMainActivity))
                result = true;
        }
        return result;
    }

    private void handleWidgetIntent() {
        // Widget type read from the intent, used only to drop the widget entry when the path is
        // missing.
        ZWWidgetManager.Type type = (ZWWidgetManager.Type) getIntent().getSerializableExtra("FileType");
        String action = getIntent().getAction();
        // onCreate reaches this method only when the action equals this string, so action is
        // non-null here.
        if (action.equals("com.BraroTra.ZWCAD.ZWWidgetProvider.OPEN_FILE")) {
            String filePath = getIntent().getStringExtra("FilePath");
            if (filePath != null && !filePath.isEmpty())
                openDocument(filePath, 2);
            else {
                showErrorAndFinish();
                // An empty or missing path triggers the error toast, and the widget's stored path
                // for that type is also removed.
                ZWWidgetManager.removeWidgetPath(ZWOpenFileActivity.this, filePath, type);
            }
        }
    }

    @SuppressLint("SdCardPath")
    private void handleContentUri() {
        // Only content URIs need copying; any other scheme, such as a file URI, has its path
        // opened in place in the else branch.
        if (getIntent().getData().getScheme().equals("content")) {
            if (getIntent().getData().getPath() == null) {
                showErrorAndFinish();
                return;
            }

            // The URI's host and path form the candidate path; if it has no extension, the
            // provider is asked for a better name.
            String contentFilePath = ZWString.stringByAppendPathComponent(getIntent().getData().getHost(), getIntent().getData().getPath());
            String fileExtension = FileUtils2.getFileExtension(contentFilePath);

            if (TextUtils.isEmpty(fileExtension)) {
                try {
                    ContentQueryMonitor tracker = ContentQueryMonitor.INSTANCE;
                    // The monitor flag is raised only around the query and is also cleared in the
                    // catch block, so a throwing query cannot leave it set.
                    tracker.setQuerying(true);
                    Cursor cursor = getApplication().getContentResolver().query(
                            getIntent().getData(),
                            null,
                            null,
                            null,
                            null);
                    tracker.setQuerying(false);
                    if (cursor == null) {
                        showErrorAndFinish();
                        return;
                    }
                    // The DATA column wins when present. Otherwise DISPLAY_NAME replaces the last
                    // component, e.g. "host/document/1234" with the name "plan.dwg" becomes
                    // "host/document/plan.dwg".
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                        int nameColumnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                        if (columnIndex == -1) {
                            if (nameColumnIndex != -1) {
                                contentFilePath = ZWString.deleteLastPathComponent(contentFilePath) + File.separator + cursor.getString(nameColumnIndex);
                            }
                        } else {
                            contentFilePath = cursor.getString(columnIndex);
                        }
                    }
                    cursor.close();
                } catch (Exception e) {
                    ContentQueryMonitor.INSTANCE.setQuerying(false);
                    e.printStackTrace();
                }
            }

            // cursor.getString can return null for a null column value, which would leave no
            // usable path.
            if (contentFilePath == null) {
                showErrorAndFinish();
                return;
            }

            String pathExtension = ZWString.pathExtension(contentFilePath);
            // Providers that report a generic binary type get the path cut just after the last
            // drawing extension. For example, "host/files/plan.dwg.bin" becomes
            // "host/files/plan.dwg" (index of "dwg" + 3). "dwfx" is tried before "dwf" with length
            // 4, so "a.dwfx.bin" keeps its x.
            if (pathExtension.equalsIgnoreCase("bin") || pathExtension.equalsIgnoreCase("octet-stream")) {
                // Cut the path right after the last drawing extension found in it
                String tempPath = contentFilePath.toLowerCase();
                int length = 3;
                int extensionIndex = tempPath.lastIndexOf("dwg");
                if (extensionIndex == -1)
                    extensionIndex = tempPath.lastIndexOf("dxf");
                if (extensionIndex == -1)
                    extensionIndex = tempPath.lastIndexOf("pdf");
                if (extensionIndex == -1) {
                    extensionIndex = tempPath.lastIndexOf("dwfx");
                    length = 4;
                }
                if (extensionIndex == -1) {
                    extensionIndex = tempPath.lastIndexOf("dwf");
                    length = 3;
                }
                if (extensionIndex != -1)
                    contentFilePath = contentFilePath.substring(0, extensionIndex + length);
            }

            String localFilePath;
            String baseDirectory;
            // A zip goes straight into the documents directory by its file name alone. Any other
            // file mirrors its whole content path under the content client's root, with a leading
            // "/" added first.
            if (ElreVan_Api_FileTypeManager.isZipFile(contentFilePath)) {
                String rootPath = ElreVan_Api_FileManager.shareInstance().documentDircetory();
                String fileName = ZWString.lastPathComponent(contentFilePath);
                baseDirectory = rootPath;
                localFilePath = ZWString.stringByAppendPathComponent(rootPath, fileName);
            } else {
                baseDirectory = ClientManager.getInstance().getContentClient().rootLocalPath();
                localFilePath = ZWString.stringByAppendPathComponent(baseDirectory, ZWString.stringByAppendPathComponent("/", contentFilePath));
            }

            // Rejects a mapped path that resolves outside its base, for instance one containing
            // "../" segments taken from the URI.
            if (!isInsideDirectory(baseDirectory, localFilePath)) {
                showErrorAndFinish();
                return;
            }

            this.localFilePath = localFilePath;

            // An existing zip is not overwritten silently: the warning dialog's answer comes back
            // through onActivityResult. New zips and all other files go straight to
            // ensureLocalFile.
            if (ElreVan_Api_FileTypeManager.isZipFile(localFilePath) &&
                    ElreVan_Api_FileManager.fileExistAtPath(localFilePath)) {
                DialogHelper.showWarningDialog(this, requestCode);
            } else {
                ensureLocalFile(localFilePath, 1);
            }
        } else {
            // For a non-content scheme, the URI path is used as a local file path and opened
            // without copying.
            String filePath = getIntent().getData().getPath();
            if (filePath != null && !filePath.isEmpty())
                openDocument(filePath, 2);
            else
                showErrorAndFinish();
        }
    }

    /**
     * Canonicalizes both paths and accepts the target only if it equals the base or starts with
     * the base plus a separator. With base "/data/x", "/data/x/../y/a.dwg" resolves to
     * "/data/y/a.dwg" and fails. The trailing separator also stops "/data/xy" from matching. Any
     * IOException during resolution counts as outside.
     */
    private static boolean isInsideDirectory(String baseDirectory, String path) {
        try {
            String base = new File(baseDirectory == null ? "" : baseDirectory).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    private void ensureLocalFile(final String originFile, final int iLocation) {
        // 已存在拷贝完的进行确认
        boolean isExistAndReaded = ElreVan_Api_FileManager.fileExistAtPath(originFile);
        if (isExistAndReaded && !ElreVan_Api_FileTypeManager.isZipFile(originFile)) {
            openDocument(originFile, iLocation);
            return;
        }

        String rootPath = ZWString.deleteLastPathComponent(originFile);
        // The parent folder is created if needed; isDirectory confirms it exists, whether or not
        // mkdirs created it this time.
        new File(rootPath).mkdirs();
        if (!new File(rootPath).isDirectory()) {
            showErrorAndFinish();
            return;
        }

        try {
            // The copy runs on a worker thread, so every UI step from here goes through
            // openDocument, showErrorAndFinish or runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 首先临时保存
                    String tempFile = ElreVan_Api_FileManager.getTempFilePath();
                    InputStream inputStream = null;
                    FileOutputStream fos = null;

                    try {
                        if (ElreVan_Api_ApplicationContext.getInstance().isApkInDebug(ZWOpenFileActivity.this)) {
                        } else {
                            if (assetFileDescriptor == null) {
                                showErrorAndFinish();
                                return;
                            }
                        }
                        inputStream = assetFileDescriptor.createInputStream();
                        fos = new FileOutputStream(tempFile);

                        // Copies in 8 KB chunks; the loop ends when read returns 0 or -1.
                        byte[] buf = new byte[8192];
                        for (int len; (len = inputStream.read(buf)) > 0; ) {
                            fos.write(buf, 0, len);
                        }
                    } catch (FileNotFoundException e) {
                        // Either stream may still be null at this point, and closeQuietly is used
                        // on both.
                        FileUtils.closeQuietly(fos);
                        FileUtils.closeQuietly(inputStream);
                        showErrorAndFinish();
                        return;
                    } catch (IOException e) {
                        FileUtils.closeQuietly(fos);
                        FileUtils.closeQuietly(inputStream);
                        showErrorAndFinish();
                        return;
                    }

                    // On the success path, close failures are ignored because the data is already
                    // written.
                    try {
                        fos.close();
                    } catch (IOException e) {
                    }
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                    }

                    // 将文件保存到目标地址
                    ElreVan_Api_FileManager.moveItemAtPath(tempFile, originFile);

                    // 打开ZIP后特殊处理
                    if (ElreVan_Api_FileTypeManager.isZipFile(originFile)) {
                        // For a zip, a metadata entry named after the zip is added under the local
                        // root "/". It copies the root's sort mode, takes the current time as its
                        // modified date and gets sync state SynNone. Then the activity leaves
                        // through returnToSplash.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    final ZWMetaData rootData = ClientManager.getInstance().getLocalClient().getMeta("/");
                                    ZWMetaData metaData = new ZWMetaData();
                                    metaData.setName(ZWString.stringByAppendPathComponent(rootData.getName(), ZWString.lastPathComponent(originFile)));
                                    metaData.setSortMode(rootData.getSortMode());
                                    metaData.setParent(rootData);
                                    metaData.setModifyDate(System.currentTimeMillis());
                                    metaData.setSyncState(ZWMetaData.ZWSyncType.SynNone);
                                    rootData.addOrUpdateChild(metaData);
                                    returnToSplash();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });

                        // The success toast is queued on the main activity's task queue rather
                        // than shown from this activity.
                        ZWBaseMainActivity.activityHolder.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastHelper.showMessageById(R.string.zip_import_success);
                            }
                        });
                    } else {
                        openDocument(originFile, iLocation);
                    }
                }
            }).start();
        } catch (Exception e) {
            showErrorAndFinish();
        }
    }

    /**
     * RESULT_OK from the overwrite warning copies the zip over the existing file; any other result
     * leaves without importing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.requestCode) {
            if (resultCode == RESULT_OK)
                ensureLocalFile(localFilePath, 1);
            else
                returnToSplash();
        }
    }

    /**
     * Dispatches on the intent action: VIEW with data goes to URI handling, the widget action goes
     * to handleWidgetIntent, and anything else just finishes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_open_file);
        if (getActionBar() != null) getActionBar().hide();
        ElreVan_Api_Utility.onAppStart(this);

        String action = getIntent().getAction();
        // 从外部打开文档
        if (Intent.ACTION_VIEW.equals(action) && getIntent().getData() != null) {
            if (getIntent().getData() == null || getIntent().getData().getScheme() == null) {
                showErrorAndFinish();
                return;
            }

            // The descriptor is opened for every scheme before handleContentUri runs. If it cannot
            // be opened, or access is denied, the activity finishes without a toast.
            try {
                assetFileDescriptor = getContentResolver().openAssetFileDescriptor(getIntent().getData(), "r", null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                finish();
                return;
            } catch (SecurityException e) {
                e.printStackTrace();
                finish();
                return;
            }

            handleContentUri();

        }     // 小挂件跳转打开文档
        else if ("com.BraroTra.ZWCAD.ZWWidgetProvider.OPEN_FILE".equals(action)) {
            handleWidgetIntent();
        } else {
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        ElreVan_Api_Utility.onPause(this);
    }

    @Override
    public void onResume() {
        ElreVan_Api_Utility.onResume(this);
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Makes the window visible again whenever the activity starts.
        this.setVisible(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the descriptor opened in onCreate.
        FileUtils.closeQuietly(assetFileDescriptor);
    }
}
