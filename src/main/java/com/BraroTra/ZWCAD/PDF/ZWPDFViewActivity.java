/*
 * Hosts the viewer screen for one drawing opened as a PDF. onCreate binds the views and takes the
 * file either from the static client and metadata or from the application context's pending-file
 * stack. loadDocument then opens it at once, or shows a progress overlay and observes the
 * metadata's parent until update() reports the download finished. After the controller reports the
 * document ready, a PdfPageView is added, and every matrix change starts a background
 * PdfRenderTask. Closing clears the static file, drains the shared task queue and launches
 * whatever file is queued next.
 */
package com.BraroTra.ZWCAD.PDF;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ElreVan.Api.Activity.ActivityDispatch;
import com.ElreVan.Api.Activity.ZWBaseActivity;
import com.ElreVan.Api.Jni.ZWDwgJni;
import com.ElreVan.Api.MultiFile.ZWMultiFileActivity;
import com.ElreVan.Api.PDF.ZWPDFException;
import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.View.ZWComplexButton;
import com.ElreVan.Api.publicApi.ElreVan_Api_ApplicationContext;
import com.ElreVan.Api.publicApi.ElreVan_Api_DialogUtility;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_MultiFileManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;
import com.BraroTra.ZWCAD.Client.ZWClient;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.BraroTra.ZWCAD.R;
import com.boycy815.pinchimageview.PinchImageView;
import com.white.progressview.CircleProgressView;

import app.error.ActivityTaskQueue;
import app.error.TaskQueueProvider;
import app.error.ToastHelper;
import app.file.AnalyticsBase;
import app.file.DialogHelper;
import app.file.FileUtils2;
import app.loader.PdfLoader;
import app.pdf.PdfController;
import app.recent.MetaEntry;
import app.render.PageRenderer;
import app.render.PageState;

import java.util.Date;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class ZWPDFViewActivity extends ZWBaseActivity implements PdfPageView.PdfPageHost,
        Observer, ActivityDispatch.Callbacks, PdfLoader.Listener, TaskQueueProvider {

    /**
     * Static, so the chosen file survives into the next instance of this activity; onCreate reuses
     * both when set, and closeCurrentFile clears them.
     */
    private static ZWClient currentClient = null;
    private static ZWMetaData currentMetaData = null;

    /**
     * Used to start the multi-file screen, matched by case 101 in onActivityResult, and passed to
     * finishActivity in onDestroy.
     */
    private final int requestCode = 101;

    private View loadingOverlay;
    private CircleProgressView progressView;
    /**
     * Set by markLoading and cleared by onRefresh; onReset reads it to pick the spinning animation
     * over the percentage text.
     */
    private boolean loading;
    /**
     * Download progress as a whole percent; onMessage ignores its string and shows this value, so
     * it must be set before a message is dispatched.
     */
    private int progressPercent;

    /**
     * Shared by all instances; onResume attaches the current activity, onPause detaches it, and it
     * is drained when the screen finishes.
     */
    public static ActivityTaskQueue sessionState = new ActivityTaskQueue();
    PdfPageView pinchView;

    /**
     * Both stay null until a drawing is opened and the document is ready, so getPageState must not
     * be called before onDocumentReady.
     */
    PdfController pdfController = null;
    PageRenderer pdfDocument = null;

    private View topOverlay;
    private TextView titleText;
    private ZWComplexButton fullscreenButton;
    private View exitFullscreenButton;
    private ZWComplexButton openFilesButton;
    private RelativeLayout pageContainer;
    private boolean fullscreen = false;

    /**
     * Restores the light status and navigation bar styling and brings the side panels and bottom
     * bar back. INVISIBLE keeps the exit button's layout slot while hiding it.
     */
    private void exitFullscreen() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);

        findViewById(R.id.left_panel).setVisibility(View.VISIBLE);
        findViewById(R.id.right_panel).setVisibility(View.VISIBLE);
        findViewById(R.id.bottom_bar).setVisibility(View.VISIBLE);

        fullscreen = false;
        topOverlay.setVisibility(View.VISIBLE);
        openFilesButton.setVisibility(View.VISIBLE);
        exitFullscreenButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Only asks the controller to close; before any drawing is opened this does nothing.
     */
    private void closeDocument() {
        if (pdfController != null)
            pdfController.requestClose();
    }

    /**
     * Sticky immersive mode hides the status and navigation bars until the user swipes. GONE
     * removes the panels from layout, not just from view.
     */
    private void enterFullscreen() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View
                .SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        findViewById(R.id.left_panel).setVisibility(View.GONE);
        findViewById(R.id.right_panel).setVisibility(View.GONE);
        findViewById(R.id.bottom_bar).setVisibility(View.GONE);

        fullscreen = true;
        topOverlay.setVisibility(View.GONE);
        openFilesButton.setVisibility(View.GONE);
        exitFullscreenButton.setVisibility(View.VISIBLE);
    }

    private void openDrawing() {
        // Type 103 is not added to the recent-file list, and type 102 is recorded under the tag
        // "content" instead of the client description.
        if (currentClient.getClientType() != 103) {
            String path = currentClient.rootLocalPath() + currentMetaData.getName();
            String tag = currentClient.getDescription();
            String name = ZWString.lastPathComponent(path);
            if (currentClient.getClientType() == 102) {
                ElreVan_Api_ApplicationContext.getInstance().recordLatestFile(getApplicationContext(), "content", path, name);
            } else {
                ElreVan_Api_ApplicationContext.getInstance().recordLatestFile(getApplicationContext(), tag, path, name);
            }
        }

        final String path = ZWString.stringByAppendPathComponent(currentClient.rootLocalPath(), currentMetaData.getName());
        String pos = null;
        final Date start = new Date();

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("Drawing Size", String.valueOf(currentMetaData.getContentLength()));
            jsonObject.put("Format", currentMetaData.getContentType());
            // Position for analytics: type 101 gives local or sample drawings depending on the
            // name prefix, 104 gives all drawings, 102 and 103 give no position, and any other
            // type counts as cloud.
            if (currentClient.getClientType() == 101) {
                pos = "Local Drawings";
                if (currentMetaData.getName().startsWith("/Sample Drawings"))
                    pos = "Sample Drawings";
            } else if (currentClient.getClientType() == 104) {
                pos = "All Drawings";
            } else if (currentClient.getClientType() == 103 ||
                    currentClient.getClientType() == 102) {
                pos = null;
            } else {
                pos = "Cloud Drawings";
            }
            if (pos != null)
                jsonObject.put("Position", pos);

        } catch (JSONException e) {
            jsonObject = null;
        }

        pdfController = PdfController.create(this, this);
        try {
            // A failed open is logged with Open Success false and ends here with the error dialog,
            // before any loading state or file registration.
            pdfController.open(path, null);
        } catch (ZWPDFException e) {
            try {
                jsonObject.put("Open Success", false);
            } catch (JSONException e2) {}
            AnalyticsBase.logEventWithParams("App-Open Drawings", jsonObject);

            showOpenError();
            return;
        }

        try {
            jsonObject.put("Open Success", true);
            // Whole seconds by long division; for example, an open taking 2500 ms logs 2.
            jsonObject.put("Duration", (new Date().getTime() - start.getTime()) / 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AnalyticsBase.logEventWithParams("App-Open Drawings", jsonObject);

        // markLoading must run before onReset so the overlay shows the spinner without a
        // percentage.
        markLoading();
        onReset();

        // Registers this path as the current file so the multi-file screen and the button badge
        // count it.
        ElreVan_Api_MultiFileManager.shareInstance().setCurrentFile(path, currentMetaData.getSortMode());

        openFilesButton.setVisibility(View.VISIBLE);
        if (openFilesButton != null) {
            openFilesButton.getText().setText(String.format("%d", ElreVan_Api_MultiFileManager.shareInstance().fileCount()));
        }
    }

    private void loadDocument(boolean fromStack) {
        ElreVan_Api_ApplicationContext appContext = ElreVan_Api_ApplicationContext.getInstance();
        // Reads the pending path and its metadata type, then pops the entry whether or not the
        // metadata can be built. A null result shows a toast and closes the screen.
        if (fromStack) {
            String filePath = appContext.getCurrentFilePath();
            currentClient = FileUtils2.clientForType(filePath, appContext.getCurrentFileMetaDataType());
            currentMetaData = FileUtils2.getOrCreateMeta(currentClient, appContext.getCurrentFileMetaDataType(), filePath, false);
            appContext.popCurrentFile();

            if (currentMetaData == null) {
                ToastHelper.showMessageById(R.string.cantOpenDrawingsRecords);
                finish();
                return;
            }
        }

        titleText.setText(ZWString.lastPathComponent(currentMetaData.getName()));

        boolean sync;
        // Only a not-yet-downloaded file with sort mode 5 can need a sync. Inside that branch the
        // sort-mode test is always false, so sync means the network is up or the file is not
        // marked out of date. For example, offline with SynNotLatest gives false and the local
        // copy is opened.
        if (!currentMetaData.isDownloaded() && currentMetaData.getSortMode() == 5) {
            sync = ElreVan_Api_Utility.checkNetWorkAvailable() || currentMetaData.getSortMode() != 5 ||
                    currentMetaData.getSyncState() != ZWMetaData.ZWSyncType.SynNotLatest;
        } else {
            sync = false;
        }

        if (sync) {
            // On mobile data without Wi-Fi, an out-of-date file is opened as is, without waiting
            // for a download.
            if (ElreVan_Api_Utility.checkNetWorkAvailable() && !ElreVan_Api_Utility.isWifiConnected() && currentMetaData.getSyncState() == ZWMetaData.ZWSyncType.SynNotLatest) {
                openDrawing();
            } else {
                // Shows the overlay at 0 percent and listens on the parent; update() opens the
                // drawing once the entry for this file arrives.
                onReset();
                progressPercent = 0;
                ActivityDispatch.dispatchMessage(this, "0%%");
                if (currentMetaData.getParent() != null)
                    currentMetaData.getParent().addObserver(this);
            }
        } else {
            openDrawing();
        }
    }

    /**
     * Each call starts a new thread, so every zoom or pan change produces its own render task.
     */
    private void renderPage(Matrix transform) {
        (new Thread(new PdfRenderTask(this, transform))).start();
    }

    private void showOpenError() {
        ElreVan_Api_DialogUtility.showLoadPDFFileFailedDialog(ZWPDFViewActivity.this);
    }

    private void markLoading() {
        loading = true;
    }

    /**
     * On success, renders with no gesture matrix, reveals the fullscreen button and hides the
     * loading overlay.
     */
    @Override
    public void onOpenResult(boolean success) {
        if (!success) {
            showOpenError();
        } else {
            renderPage(null);
            fullscreenButton.setVisibility(View.VISIBLE);

            onRefresh();
        }
    }

    @Override
    public ActivityTaskQueue getTaskQueue() {
        return sessionState;
    }

    /**
     * Forwards to the renderer's state; PdfPageView is only created after pdfDocument is set, so
     * its calls find it non-null.
     */
    @Override
    public PageState getPageState() {
        return pdfDocument.getPageState();
    }

    @Override
    public void onMessage(String message) {
        progressView.setProgress(progressPercent);
        progressView.invalidate();
    }

    @Override
    public void toggleChrome() {
        if(fullscreen) {
            exitFullscreen();
        } else {
            enterFullscreen();
        }
    }

    /**
     * The renderer must be fetched after prepare. The page view is created only here and fills the
     * container.
     */
    @Override
    public void onDocumentReady(boolean success) {
        if(!success) {
            showOpenError();
        } else {
            pdfController.prepare();
            pdfDocument = pdfController.getDocument().getRenderer();

            pinchView = new PdfPageView(this, this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            pinchView.setLayoutParams(params);
            pageContainer.addView(pinchView);

            // On each matrix change, the view fills a fresh matrix that is passed to renderPage;
            // PdfRenderUiUpdate later folds it into the page state.
            pinchView.setMatrixChangedListener(new PinchImageView.f_2() {
                @Override
                public void a(PinchImageView pinchImageView) {
                    Matrix m = new Matrix();
                    pinchImageView.s(m);
                    renderPage(m);
                }
            });

            // Asks the document to show the first page.
            pdfController.getDocument().showPage(0);
        }
    }

    @Override
    public void onReset() {
        progressView.setAnimation(loading);
        loadingOverlay.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.VISIBLE);
        progressView.setTextVisible(!loading);
    }

    @Override
    public void onRefresh() {
        loadingOverlay.setVisibility(View.INVISIBLE);
        progressView.setVisibility(View.INVISIBLE);
        loading = false;
    }

    /**
     * Side panels take the left and right insets as widths and the bottom bar takes the bottom
     * inset as height. The top bar is offset by the top, left and right insets. The exit button
     * sits 4 dp in from the right inset and only moves down when top is non-zero, and the
     * open-files button sits 50 dp below the top inset and 11 dp in from the left.
     */
    @Override
    protected void applyInsetMargins(int left, int right, int top, int bottom) {
        // Left margin
        View lp = findViewById(R.id.left_panel);
        RelativeLayout.LayoutParams lpl = (RelativeLayout.LayoutParams)lp.getLayoutParams();
        lpl.width = left;
        lp.setLayoutParams(lpl);

        // Right margin
        lp = findViewById(R.id.right_panel);
        lpl = (RelativeLayout.LayoutParams)lp.getLayoutParams();
        lpl.width = right;
        lp.setLayoutParams(lpl);

        // Bottom margin
        lp = findViewById(R.id.bottom_bar);
        lpl = (RelativeLayout.LayoutParams)lp.getLayoutParams();
        lpl.height = bottom;
        lp.setLayoutParams(lpl);

        // Top margin
        lpl = (RelativeLayout.LayoutParams)topOverlay.getLayoutParams();
        lpl.topMargin = top;
        lpl.leftMargin = left;
        lpl.rightMargin = right;
        topOverlay.setLayoutParams(lpl);

        lpl = (RelativeLayout.LayoutParams)exitFullscreenButton.getLayoutParams();
        lpl.rightMargin = ElreVan_Api_Utility.dip2px(4)+right;
        if(top != 0) { lpl.topMargin = top; }
        exitFullscreenButton.setLayoutParams(lpl);

        lpl = (RelativeLayout.LayoutParams)openFilesButton.getLayoutParams();
        lpl.topMargin = ElreVan_Api_Utility.dip2px(50)+top;
        lpl.leftMargin = ElreVan_Api_Utility.dip2px(11)+left;
        openFilesButton.setLayoutParams(lpl);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 1301 and 1302 always close the file. Code 1109 closes on OK and otherwise discards
        // the pending file. Code 101 is the multi-file screen.
        switch (requestCode) {
            case 1301:
            case 1302: {
                closeCurrentFile();
            }
            break;
            case 1109: {
                if (resultCode == RESULT_OK) {
                    closeCurrentFile();
                } else {
                    ElreVan_Api_ApplicationContext appContext = ElreVan_Api_ApplicationContext.getInstance();
                    if (appContext.hasNewFile()) {
                        appContext.popCurrentFile();
                    }
                }
            }
            break;
            case 101:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        String filePath = data.getExtras().getString("FilePath");
                        // Choosing the file already shown changes nothing. Any other choice is
                        // queued and the document is closed so closeCurrentFile can launch it.
                        if (filePath.equalsIgnoreCase(ZWString.stringByAppendPathComponent(currentClient.rootLocalPath(), currentMetaData.getName()))) {
                            return;
                        }
                        ElreVan_Api_MultiFileManager.shareInstance().setFileToOpen(filePath, data.getExtras().getInt("MetaDataType"));
                    }
                    closeDocument();
                } else {
                    // On cancel, the badge is refreshed because files may have been closed on the
                    // multi-file screen.
                    openFilesButton.getText().setText(String.format("%d", ElreVan_Api_MultiFileManager.shareInstance().fileCount()));
                }

        }
    }

    @Override
    public void onBackPressed() {
        // Back does not finish directly; closing goes through the controller.
        closeDocument();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Before a document is open there is nothing to lay out. Both orientations relayout and
        // re-render the same way.
        if (pdfController == null) return;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            pdfController.relayout();
            renderPage(null);

        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            pdfController.relayout();
            renderPage(null);
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pdf_view);

        setupWindow();

        // An expired build shows a dialog and stops before any view is bound, which is why
        // onDestroy checks loadingOverlay for null.
        if (ZWDwgJni.isExpired()) {
            ElreVan_Api_DialogUtility.showSoPDFExpiredDialog(this);
            return;
        }

        // Loading overlay
        loadingOverlay = findViewById(R.id.loading_overlay);
        progressView = (CircleProgressView)findViewById(R.id.progress);
        // Page container
        pageContainer = findViewById(R.id.page_container);
        // Top header bar
        topOverlay = findViewById(R.id.top_bar);
        // An empty click listener makes the top bar clickable, so taps on it are consumed instead
        // of reaching the page underneath.
        topOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDocument();
            }
        });
        titleText = findViewById(R.id.title_text_view);
        fullscreenButton = findViewById(R.id.fullscreen_button);
        fullscreenButton.bindViews(R.id.fullscreen_icon, 0);
        fullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterFullscreen();
            }
        });

        // Open files view
        openFilesButton = (ZWComplexButton)findViewById(R.id.open_file_btn);
        openFilesButton.bindViews(R.id.icon_img, R.id.title_label);
        openFilesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A snapshot of the whole window is stored under the current file's path for the
                // multi-file screen before it is opened.
                View rootView = getWindow().getDecorView();
                rootView.setDrawingCacheEnabled(true);
                rootView.buildDrawingCache();
                Bitmap snapshot = Bitmap.createBitmap(rootView.getDrawingCache());
                String filePath = ZWString.stringByAppendPathComponent(currentClient.rootLocalPath(), currentMetaData.getName());
                ElreVan_Api_MultiFileManager.shareInstance().setSnapshotForFile(filePath, snapshot);
                snapshot.recycle();

                Intent intent = new Intent(ZWPDFViewActivity.this, ZWMultiFileActivity.class);
                intent.putExtra("ActivityStyle", 0);
                startActivityForResult(intent, requestCode);
            }
        });

        // Exit fullscreen button
        exitFullscreenButton = findViewById(R.id.exit_fullscreen_button);
        exitFullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitFullscreen();
            }
        });

        // Open document
        if (currentClient != null && currentMetaData != null) {
            loadDocument(false);
        } else if (ElreVan_Api_ApplicationContext.getInstance().hasNewFile()) {
            loadDocument(true);
        } else {
            sessionState.drainTasks(true);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the multi-file screen if it is still open for this activity.
        finishActivity(requestCode);

        // The views are not bound when onCreate stopped early on an expired licence
        if (loadingOverlay != null && loadingOverlay.getVisibility() == View.VISIBLE) {
            onRefresh();
        }
        super.onDestroy();

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The controller is stopped, closed and released in that order, then cleared so later
        // callbacks see no controller.
        if (pdfController != null) {
            pdfController.stop();
            pdfController.close();
            pdfController.release();
            pdfController = null;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DialogHelper.showUpgradeDialog(this);
    }

    @Override
    public void onPause() {
        sessionState.setActivity(null);
        super.onPause();
        ElreVan_Api_Utility.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ElreVan_Api_Utility.onResume(this);
        sessionState.setActivity(this);
    }

    @Override
    public void update(Observable o, Object arg) {
        if (arg instanceof ZWMetaData) {
            // Only progress for this file while it downloads is shown. For example, 0.375 stores
            // 37 by truncation, while the message reads 38% because %.0f rounds.
            if (arg == currentMetaData && currentMetaData.getSyncState() == ZWMetaData.ZWSyncType.SynDownloading) {
                progressPercent = (int)(currentMetaData.getProgress() * 100);
                ActivityDispatch.dispatchMessage(this, String.format("%.0f%%", currentMetaData.getProgress() * 100));
            }

        } else if (arg instanceof MetaEntry) {
            MetaEntry entry = (MetaEntry)arg;
            // Entries for other files are ignored. For this file the overlay is hidden and
            // observation stops, so later updates cannot reopen it.
            if (entry.getMetaData() != currentMetaData) return;
            String filePath = ZWString.stringByAppendPathComponent(currentClient.rootLocalPath(), currentMetaData.getName());

            onRefresh();
            if (currentMetaData.getParent() != null) {
                currentMetaData.getParent().deleteObserver(this);
            }

            // A flagged entry with no local file is treated as a failed open; otherwise the
            // downloaded file is opened.
            if (entry.isFlagged() && !ElreVan_Api_FileManager.fileExistAtPath(filePath)) {
                showOpenError();
            } else {
                openDrawing();
            }
        }
    }

    // actions

    public void closeCurrentFile() {
        // Stops observing, and if the client's burn strategy says so, deletes the local copy and
        // rechecks its sync state. It then clears the static file so the next instance does not
        // reuse it.
        if (currentMetaData != null && currentMetaData.getParent() != null)
            currentMetaData.getParent().deleteObserver(this);

        if (currentClient != null) {
            if (currentClient.getMetaBurnStrategy(currentMetaData, this)) {
                currentClient.deleteLocalFile(currentMetaData);
                currentClient.checkFileSyncState(currentMetaData);
            }
        }

        currentMetaData = null;
        currentClient = null;

        // Pending tasks are drained before finishing so none run against this closing screen.
        sessionState.drainTasks(true);

        finish();
        // A file pushed onto the application context opens in a fresh instance of this activity.
        // Otherwise the multi-file manager decides which file comes next.
        if (ElreVan_Api_ApplicationContext.getInstance().hasNewFile()) {
            Intent intent = new Intent(ZWPDFViewActivity.this, ZWPDFViewActivity.class);
            startActivity(intent);
        } else {
            ElreVan_Api_MultiFileManager fileManager = ElreVan_Api_MultiFileManager.shareInstance();
            // If nothing was chosen and close-all is not set, the manager moves to its next file.
            // If something is then queued, it is pushed onto the stack and the activity for its
            // type is started; otherwise every file is removed.
            if (!fileManager.hasFileToOpen() && !fileManager.isCloseAllFile()) {
                fileManager.switchToNextFile();
            }
            if (fileManager.hasFileToOpen()) {
                String openFilePath = fileManager.getFileToOpen();
                ElreVan_Api_ApplicationContext.getInstance().pushNewFile(openFilePath, fileManager.getMetaDataTypeToOpen());
                fileManager.clearFileToOpen();
                Intent intent = new Intent(ZWPDFViewActivity.this, ElreVan_Api_ApplicationContext.getInstance().activityForFile(openFilePath));
                startActivity(intent);
            } else {
                ElreVan_Api_MultiFileManager.shareInstance().removeAll();
            }
        }
    }
}
