/*
 * Shows export settings as a four-row option list beside a rendered preview, then finishes with
 * the chosen export device as its result. The values live in a PlotOptions object. Tapping a row
 * starts ZWDwgOperationWithTitleActivity with that option's choices, and its result updates the
 * option and redraws the preview. A native export handle is created, used for previews, and freed
 * only on one static single-thread worker, so those steps run in the order they are submitted.
 * Both Back and Export release the handle through releaseExportUtils before finishing, and the
 * static task queue lets the export result reach whichever instance is resumed.
 */
package com.ElreVan.Api.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ElreVan.Api.Fragment.ZWCommonActionbarCenter;
import com.ElreVan.Api.Jni.ZWDwgJni;
import com.ElreVan.Api.Jni.ZWExportJni;
import com.ElreVan.Api.R;
import com.ElreVan.Api.publicApi.ElreVan_Api_CollectInfo2;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_User;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;
import com.white.progressview.CircleProgressView;

import app.error.ActivityTaskQueue;
import app.error.PlotOptions;
import app.error.TaskQueueProvider;
import tips.ActionTipHelper;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ZWExportActivity extends ZWBaseActivity implements TaskQueueProvider
{
    /**
     * Static, so an instance recreated within the same process finds the worker of the one before;
     * null before the first start and again after releaseExportUtils.
     */
    private static ExecutorService executor = null;
    /**
     * Holds this screen only while it is resumed: onResume sets it, onPause clears it, and
     * exportAndFinish sends its result to it.
     */
    public static ActivityTaskQueue activityHolder = new ActivityTaskQueue();

    private PlotOptions exportOptions;
    private ListView optionList;
    /**
     * Read from option 0 only in onCreate, so later edits to option 0 don't change row enabling or
     * preview framing.
     */
    private int exportType;
    private ImageView previewView;
    private CircleProgressView previewProgress;
    private ExportOptionAdapter adapter;
    /**
     * Native handle that is written and freed on the worker thread; 0 after release, and saved in
     * onSaveInstanceState for reuse by a recreated screen.
     */
    private long exportUtilsInstance;
    /**
     * Fixed file that the latest preview image is moved to; because it outlives a configuration
     * change, the preview can be decoded again without rendering.
     */
    private String previewPath = ElreVan_Api_FileManager.getTempFilePath() + "_exportpre";
    private Handler handler;
    /**
     * Chosen in initViews from the export device; the same key goes to the feature tip and to the
     * premium check that gates export.
     */
    private String featureKey;

    /**
     * Row views cached through setTag, so a recycled row skips findViewById.
     */
    private static class ExportRowHolder
    {
        public TextView titleView;
        public TextView contentView;
    }

    /**
     * Runs only for a freshly inflated row, which makes the value text and the infoMore view
     * visible; recycled rows keep that state.
     */
    private static ExportRowHolder createHolder(View rowView) {
        ExportRowHolder holder = new ExportRowHolder();
        holder.titleView = (TextView)rowView.findViewById(R.id.infoTitle);
        holder.contentView = (TextView)rowView.findViewById(R.id.infoContent);
        holder.contentView.setVisibility(View.VISIBLE);

        View moreView = rowView.findViewById(R.id.infoMore);
        moreView.setVisibility(View.VISIBLE);
        return holder;
    }

    /**
     * Always shows four rows, one for each of options 1 to 4; option 0, the export device, is not
     * listed.
     */
    private class ExportOptionAdapter extends BaseAdapter
    {
        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public Object getItem(int position) {
            // Row position maps to option id through getItemId, e.g. row 0 shows option 1.
            int label = (int)getItemId(position);
            return getResources().getString(exportOptions.getLabelId(label));
        }

        @Override
        public long getItemId(int position) {
            // Offset by one so the ids line up with option numbers, skipping option 0.
            return position + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            if (rowView == null) {
                rowView = LayoutInflater.from(ZWExportActivity.this).inflate(R.layout.simplelistrow,null);
                ExportRowHolder holder = createHolder(rowView);
                rowView.setTag(holder);
            }

            View dividerView = rowView.findViewById(R.id.dividerView);
            // Only the last row, position 3, hides its divider.
            dividerView.setVisibility(position != (getCount() - 1) ? View.VISIBLE : View.GONE);
            bindRow(rowView, position);
            return rowView;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        /**
         * A disabled row is still drawn, in a muted colour by bindRow, but ListView doesn't report
         * clicks on it. A printer export (4) disables rows 1 and 3, that is options 2 and 4; an
         * image export (0) disables row 3, option 4.
         */
        @Override
        public boolean isEnabled(int position) {
            if (exportType == 4 && (position == 1 || position == 3)) {
                return false;
            }
            if (exportType == 0 && position == 3) {
                return false;
            }
            return true;
        }
    }

    /**
     * Reads title and value from exportOptions on each bind, so notifyDataSetChanged after a
     * choice refreshes both the text and the enabled colours.
     */
    private void bindRow(View rowView, int position) {
        ExportRowHolder holder = null;
        int label = 0;
        String content = null;
        int colorId;

        label = (int)adapter.getItemId(position);
        holder = (ExportRowHolder)rowView.getTag();
        holder.titleView.setText(getResources().getString(exportOptions.getLabelId(label)));
        content = exportOptions.getValueText(label);
        holder.contentView.setText(content);

        if (adapter.isEnabled(position)) {
            colorId = R.color.zw5_textcolor1;
            holder.titleView.setTextColor(this.getResources().getColor(colorId));
            colorId = R.color.zw5_textcolor2;
            holder.contentView.setTextColor(this.getResources().getColor(colorId));
        }
        else {
            colorId = R.color.zw5_textcolor5;
            holder.titleView.setTextColor(this.getResources().getColor(colorId));
            holder.contentView.setTextColor(this.getResources().getColor(colorId));
        }
    }

    /**
     * Called from onCreate and again on each configuration change, rebuilding the whole view tree
     * and its listeners. Returns false after finishing when no drawing path is set, and onCreate
     * then stops before any worker is started.
     */
    private boolean initViews() {
        Point point = new Point();
        point.x = getResources().getDisplayMetrics().widthPixels;
        point.y = getResources().getDisplayMetrics().heightPixels;
        // Strictly taller than wide counts as portrait, so a square display gets the landscape
        // layout.
        boolean isPortrait = point.y > point.x;
        int layoutId = isPortrait ? R.layout.exportview : R.layout.exportview_land;
        setContentView(layoutId);

        if (ZWDwgViewerActivity.currentFilePath == null) {
            this.finish();
            return false;
        }
        optionList = (ListView)findViewById(R.id.listView);
        ZWCommonActionbarCenter actionBar = (ZWCommonActionbarCenter)findViewById(R.id.actionbar);
        actionBar.setRightBtnText(this.getResources().getString(R.string.Export));
        actionBar.setRightBtnTextColor(this.getResources().getColor(R.color.lightblue));

        // Export device: 0 image, 1 DWF, 2 PDF, 3 OBJ, 4 printer
        int exportDevice = exportOptions.getValueAt(0);
        // A printer export gets a generic title; other devices append a device word to the
        // ExportTo text.
        if (exportDevice == 4) {
            actionBar.setTitle(getResources().getString(R.string.ExportOption));
        }
        else {
            String deviceText = null;
            if (exportDevice == 0) {
                deviceText = " " + getString(R.string.Image);
            }
            else if (exportDevice == 1) {
                deviceText = " DWF";
            }
            else if (exportDevice == 2) {
                deviceText = " PDF";
            }
            else if (exportDevice == 3) {
                deviceText = " OBJ";
            }
            actionBar.setTitle(getString(R.string.ExportToH) + deviceText);
        }

        actionBar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZWExportActivity.this.onBackPressed();
            }
        });

        switch (exportDevice) {
            case 0:
                featureKey = "ExportTools_Image_Done";
                break;
            case 2:
                featureKey = "ExportTools_PDF_Done";
                break;
            case 1:
                featureKey = "ExportTools_DWF_Done";
                break;
            case 3:
                featureKey = "ExportTools_OBJ";
                break;
            case 4:
                featureKey = "ExportTools_Printer";
                break;
        }
        ActionTipHelper.attachFeatureTip(this, actionBar.getRightBtn(), featureKey);

        actionBar.setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // exportAndFinish runs only through the callback handed to
                // checkPremiumFeatureAndRun with featureKey, so that check decides whether the
                // export happens.
                ElreVan_Api_User.shareInstance().checkPremiumFeatureAndRun(ZWExportActivity.this, featureKey, new Runnable() {
                    @Override
                    public void run() {
                        ZWExportActivity.this.exportAndFinish();
                    }
                });
            }
        });
        previewView = (ImageView)findViewById(R.id.previewView);
        previewProgress = (CircleProgressView)findViewById(R.id.previewProgressView);

        adapter = new ExportOptionAdapter();
        optionList.setAdapter(adapter);
        optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                // Same position-plus-one mapping as getItemId, so row 0 edits option 1.
                int option = position + 1;
                // Current values are written to preferences before another activity takes the
                // foreground.
                exportOptions.saveToPreferences(ZWExportActivity.this);
                Intent intent = new Intent(ZWExportActivity.this, ZWDwgOperationWithTitleActivity.class);
                // Indexes are 0 to n-1 in order, e.g. three choices give [0, 1, 2], so a returned
                // index is also the choice's position.
                ArrayList<Integer> indexes = new ArrayList<Integer>();
                ArrayList<String> options = new ArrayList<String>();
                int i, nChoices = exportOptions.getChoiceCount(option);
                for (i = 0; i < nChoices; i++) {
                    options.add(exportOptions.getChoice(option, i));
                    indexes.add(Integer.valueOf(i));
                }
                intent.putIntegerArrayListExtra("OptionIndexArray", indexes);
                intent.putStringArrayListExtra("OptionTextArray", options);
                intent.putExtra("SelectedIndex", exportOptions.getValue(option));
                intent.putExtra("ExportParameterOption", option);
                intent.putExtra("OptionTitle", exportOptions.getLabelId(option));
                // Request code 1 is matched in onActivityResult and passed to finishActivity in
                // onDestroy.
                startActivityForResult(intent, 1);
            }
        });
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // Both extras fall back to 0 when absent.
            int option = data.getIntExtra("ExportParameterOption", 0);
            int index = data.getIntExtra("SelectedIndex", 0);
            exportOptions.setValue(option, index);
            if (exportOptions.toIndex(option) == 5 &&
                index == 2) {
                exportOptions.saveToPreferences(this);
                releaseExportUtils(null);
                setResult(Activity.RESULT_CANCELED);
                finish();
                // Posted to the viewer's queue instead of being called directly, after this screen
                // has already asked to finish.
                ZWDwgViewerActivity.activityHolder.post(new Runnable() {
                    @Override
                    public void run() {
                        ZWDwgJni.selectPlotArea(false, 0);
                    }
                });
                return;
            }
            adapter.notifyDataSetChanged();
            // false forces a fresh render, since the options just changed.
            loadPreview(false);
        }
    }

    /**
     * With exportPreview true, the existing file at previewPath is decoded without rendering; with
     * false, a new preview is rendered and moved there first. All file and native work runs on the
     * worker, and every view update is posted to the main handler.
     */
    private void loadPreview(final boolean exportPreview) {
        // Cancels through the native handle before the new task is queued behind any render that
        // is still running.
        ZWExportJni.cancel(exportUtilsInstance);
        // View size is read on the calling thread before queuing. E.g. a 800x600 view asks for a
        // preview of size 800.
        final int maxSize = Math.max(previewView.getWidth(), previewView.getHeight());
        executor.submit(new Runnable() {
            @Override
            public void run() {
                showProgress();
                if (!exportPreview) {
                    // Called on the worker just before exportForPreview, so the render follows the
                    // options as they are at this moment.
                    exportOptions.saveExportParameters();
                    String path = ZWExportJni.exportForPreview(exportUtilsInstance, maxSize);
                    // An empty path leaves no preview file. The task then hides the progress view
                    // and returns without touching the image.
                    if (path == null || path.isEmpty()) {
                        hideProgress();
                        return;
                    }
                    // Any old preview is removed first, so the move leaves only the new image at
                    // previewPath.
                    if (ElreVan_Api_FileManager.fileExistAtPath(previewPath)) {
                        ElreVan_Api_FileManager.deleteFileAtPath(previewPath);
                    }
                    ElreVan_Api_FileManager.moveItemAtPath(path, previewPath);
                }
                // The hide is posted before the decode, so the spinner may vanish just before the
                // new image is set.
                hideProgress();
                Bitmap bmp = BitmapFactory.decodeFile(previewPath);
                // Only image exports show the bitmap as rendered; other devices place it on a
                // page-sized canvas.
                if (exportType != 0) {
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setStrokeWidth(1.0f);
                    // Opaque white fill for the page around the drawing.
                    paint.setARGB(255, 255, 255, 255);
                    int width = (int)ZWExportJni.getImageWidth(exportUtilsInstance);
                    int height = (int)ZWExportJni.getImageHeight(exportUtilsInstance);
                    Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(image);
                    canvas.drawRect(new Rect(0, 0, image.getWidth(), image.getHeight()), paint);
                    // The rendered drawing goes at the native left and top margins within the page
                    // of getImageWidth by getImageHeight.
                    canvas.drawBitmap(bmp, ZWExportJni.getLeftMargin(exportUtilsInstance),
                            ZWExportJni.getTopMargin(exportUtilsInstance), paint);
                    // The smaller decoded bitmap is no longer needed once it is copied onto the
                    // page.
                    bmp.recycle();
                    bmp = image;
                }
                final Bitmap bitmap = bmp;
                // ImageView is only touched on the main thread, through the handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        previewView.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    /**
     * Posts to the main handler because loadPreview calls it from the worker thread.
     */
    private void showProgress() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                previewProgress.setAnimation(true);
                previewProgress.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Posted for the same reason as showProgress; INVISIBLE keeps the spinner's space in the
     * layout.
     */
    private void hideProgress() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                previewProgress.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (executor == null || executor.isShutdown()) {
            return;
        }
        releaseExportUtils(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Stops the preview and frees the native instance on the worker, then runs {@code then} there.
     * Cleanup runs on the worker after any queued preview, so the native instance is freed only
     * once nothing else uses it. The executor is shut down and cleared here, so this screen must
     * submit no more work afterwards.
     */
    private void releaseExportUtils(final Runnable then) {
        // Cancel is issued right away, before the cleanup task waits its turn behind queued work.
        ZWExportJni.cancel(exportUtilsInstance);
        executor.submit(new Runnable() {
            @Override
            public void run() {
                ZWExportJni.cleanup(exportUtilsInstance);
                ZWExportJni.deleteExportUtils(exportUtilsInstance);
                exportUtilsInstance = 0;
                if (then != null) {
                    then.run();
                }
            }
        });
        // shutdown still lets already queued tasks run, including the cleanup just submitted, but
        // accepts no new ones.
        executor.shutdown();
        // With the static field null, later calls to onBackPressed and exportAndFinish return at
        // once.
        executor = null;
    }

    /**
     * Guarded like onBackPressed. After the worker frees the handle it logs a click event for
     * devices 0 to 2, then on the main thread saves the options and finishes the resumed instance
     * with RESULT_OK and an ExportDevice extra.
     */
    public void exportAndFinish() {
        if (executor == null || executor.isShutdown()) {
            return;
        }
        releaseExportUtils(new Runnable() {
            @Override
            public void run() {
                switch (exportType) {
                    case 0:
                        ElreVan_Api_CollectInfo2.logClickEvent("dwg_export_pic_cfm");
                        break;
                    case 1:
                        ElreVan_Api_CollectInfo2.logClickEvent("dwg_export_dwf_cfm");
                        break;
                    case 2:
                        ElreVan_Api_CollectInfo2.logClickEvent("dwg_export_pdf_cfm");
                        break;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        exportOptions.saveToPreferences(ZWExportActivity.this);
                        exportOptions.saveExportParameters();
                        // The result goes to the activity currently resumed under the task queue,
                        // or to this instance while none is resumed. This may be a recreated
                        // instance rather than the one that queued this task.
                        Activity ownerActivity = activityHolder.getActivity();
                        if (ownerActivity == null) {
                            ownerActivity = ZWExportActivity.this;
                        }
                        Intent intent = new Intent();
                        // The device is read from option 0 again here, not taken from exportType.
                        int exportDevice = exportOptions.getValueAt(0);
                        intent.putExtra("ExportDevice", exportDevice);
                        ownerActivity.setResult(Activity.RESULT_OK, intent);
                        ownerActivity.finish();
                    }
                });
            }
        });
    }

    @Override
    protected void applyInsetMargins(int left, int right, int top, int bottom) {
        ViewGroup bgView = (ViewGroup)findViewById(R.id.exportViewLayout);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)bgView.getLayoutParams();
        params.topMargin = top;
        params.leftMargin = left;
        params.rightMargin = right;
        params.bottomMargin = bottom;
        bgView.setLayoutParams(params);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initViews();
        loadPreview(ElreVan_Api_FileManager.fileExistAtPath(previewPath));
    }

    @Override
    public ActivityTaskQueue getTaskQueue() {
        return activityHolder;
    }

    /**
     * The export options this screen edits, shared with the option list fragment.
     */
    public PlotOptions getExportSettings() {
        return exportOptions;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        exportOptions = new PlotOptions(this);
        if (exportOptions.getValueAt(0) == 0) {
            exportOptions.loadImageOptions(this);
        }
        if (ZWDwgJni.getCurrentViewMode() != 0) {
            exportOptions.setupDisplayChoices(this);
        }
        exportType = exportOptions.getValueAt(0);
        // Devices 0, 1 and 2 log 2jpeg, 2dwf and 2pdf; any other device logs null.
        ElreVan_Api_CollectInfo2.logEvent(ElreVan_Api_CollectInfo2.sPageShow, exportType == 0 ? "2jpeg" : exportType == 1 ? "2dwf" : exportType == 2 ? "2pdf" : null, null);
        if (!initViews()) {
            return;
        }
        setupWindow();
        ElreVan_Api_Utility.onAppStart(this);
        if (savedInstanceState == null) {
            if (ElreVan_Api_FileManager.fileExistAtPath(previewPath)) {
                ElreVan_Api_FileManager.deleteFileAtPath(previewPath);
            }
            // Only one worker thread exists, so creating, previewing, cleaning up and deleting the
            // native instance never overlap. The executor is created on a fresh start. A
            // recreated screen keeps using the static executor from before while the process lives.
            executor = Executors.newFixedThreadPool(1);
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    exportUtilsInstance = ZWExportJni.newExportUtils();
                    ZWExportJni.perpareForExport(exportUtilsInstance);
                }
            });
        }
        else {
            // Reuses the native handle of the previous instance of this screen. The value only has
            // meaning inside the same process, so after a process restart a new worker and native
            // instance are created instead.
            if (executor != null) {
                exportUtilsInstance = savedInstanceState.getLong("ExportUtilsInstance");
            }
            else {
                executor = Executors.newFixedThreadPool(1);
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        exportUtilsInstance = ZWExportJni.newExportUtils();
                        ZWExportJni.perpareForExport(exportUtilsInstance);
                    }
                });
            }
            // Brings back the option values written by saveState in onSaveInstanceState.
            exportOptions.restoreState(savedInstanceState);
        }

        // Created on the main thread, so runnables posted here from the worker run on the main
        // thread.
        handler = new Handler();
        // Waits 100 ms so previewView can be laid out before loadPreview reads its size; an
        // existing preview file is reused.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadPreview(ElreVan_Api_FileManager.fileExistAtPath(previewPath));
            }
        }, 100);
    }

    @Override
    public void onDestroy() {
        finishActivity(1);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Cleared before pausing, so exportAndFinish falls back to this instance while no screen
        // is resumed.
        activityHolder.setActivity(null);
        super.onPause();
        ElreVan_Api_Utility.onPause(this);
    }

    @Override
    public void onResume() {
        ElreVan_Api_Utility.onResume(this);
        super.onResume();
        activityHolder.setActivity(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        exportOptions.saveState(outState);
        // The raw handle is reused in onCreate only while the static worker still exists.
        outState.putLong("ExportUtilsInstance", exportUtilsInstance);
    }
}
