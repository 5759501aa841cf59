/*
 * Presents a popup of share choices for the open drawing and reports the choice to the caller
 * through the activity result. applyLayoutForOrientation inflates the portrait or landscape layout
 * and wires four export buttons, a horizontal list of quick-share platforms and an optional
 * drainage row. A quick-share tap returns IsQuickShare true with the platform position; an export
 * button returns IsQuickShare false with an ExportDevice code chosen in finishWithShareChoice. A
 * touch that no view consumes cancels. A static task queue holds the resumed instance so deferred
 * click work reaches the live activity.
 */
package com.ElreVan.Api.Activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ElreVan.Api.R;
import com.ElreVan.Api.View.ZWImageButton;
import com.ElreVan.Api.publicApi.ElreVan_Api_ApplicationContext;
import com.ElreVan.Api.publicApi.ElreVan_Api_CollectInfo2;
import com.ElreVan.Api.publicApi.ElreVan_Api_User;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;

import tips.ActionTipHelper;
import app.error.ActivityTaskQueue;
import app.error.TaskQueueProvider;

public class ZWDwgShareActivity extends ZWBaseActivity implements TaskQueueProvider, View.OnClickListener {
    /**
     * Public and static; onResume registers this instance, onPause clears it, and the deferred
     * Runnable in onClick finishes through the instance found here.
     */
    static public ActivityTaskQueue taskQueue = new ActivityTaskQueue();

    /**
     * Path from the ShareFilePath extra; it decides how many quick-share platforms are offered.
     */
    private String shareFilePath;
    private LinearLayout quickShareLayout;
    private RelativeLayout drainageLayout;

    /**
     * One cell per supported platform; the adapter position doubles as the platform index for
     * images, label and the returned SharePlateform value.
     */
    public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {
        class AppViewHolder extends RecyclerView.ViewHolder {
            ZWImageButton shareButton;
            View rootView;
            TextView shareTextView;

            public AppViewHolder(View v) {
                super(v);

                this.rootView = v;
                this.shareButton = (ZWImageButton) v.findViewById(R.id.shareImageView);
                this.shareTextView = (TextView) v.findViewById(R.id.shareTextView);
            }
        }

        @Override
        public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.dwgshare_bean, parent, false);
            final AppViewHolder holder = new AppViewHolder(v);

            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at click time rather than captured at creation, because a holder is
                    // rebound to different positions.
                    int position = holder.getAdapterPosition();

                    Intent intent = new Intent();
                    intent.putExtra("IsQuickShare", true);
                    // Example: tapping the third cell returns SharePlateform 2 with RESULT_OK.
                    intent.putExtra("SharePlateform", position);
                    ZWDwgShareActivity.this.setResult(RESULT_OK, intent);

                    ZWDwgShareActivity.this.finish();
                }
            });

            return holder;
        }


        @Override
        public void onBindViewHolder(final AppViewHolder holder, final int position) {
            holder.shareButton.setCustomScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.shareButton.setNormalImage(ElreVan_Api_ApplicationContext.getInstance().getShareButtonNormalImage(ZWDwgShareActivity.this, position));
            holder.shareButton.setHighlightImage(ElreVan_Api_ApplicationContext.getInstance().getShareButtonHighlightImage(ZWDwgShareActivity.this, position));
            holder.shareTextView.setText(ElreVan_Api_ApplicationContext.getInstance().getShareButtonTex(ZWDwgShareActivity.this, position));
        }

        @Override
        public int getItemCount() {
            // Uses the same count that applyLayoutForOrientation checks to hide the quick-share
            // section when it is zero.
            return ElreVan_Api_ApplicationContext.getInstance().supportSharePlatformCount(ZWDwgShareActivity.this.shareFilePath);
        }
    }

    @Override
    public ActivityTaskQueue getTaskQueue() {
        return taskQueue;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1303 with RESULT_OK is handled; the returned FeatureName is passed on
        // to show the premium details.
        if (requestCode == 1303 && resultCode == RESULT_OK) {
            String featureName = data.getStringExtra("FeatureName");
            ElreVan_Api_User.shareInstance().showPremiumVersionDetailFromActivity(this, featureName, null);
        }
    }

    /**
     * Chooses by raw pixel size: height greater than width picks the portrait layout, so a square
     * display gets the landscape one. Because setContentView replaces every view, all lookups and
     * listeners below are redone on each call.
     */
    private void applyLayoutForOrientation() {
        Point mPoint = new Point();
        mPoint.x = this.getResources().getDisplayMetrics().widthPixels;
        mPoint.y = this.getResources().getDisplayMetrics().heightPixels;
        boolean portrait = mPoint.y > mPoint.x;
        setContentView(portrait ? R.layout.dwgshare_layout :
                R.layout.dwgshare_layout_land);
        // The window spans the whole screen in both directions rather than wrapping the panel.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);


        quickShareLayout = (LinearLayout) findViewById(R.id.quickShareLayout);
        // With no supported platform the whole quick-share section is removed from the layout.
        if (ElreVan_Api_ApplicationContext.getInstance().supportSharePlatformCount(shareFilePath) == 0) {
            this.quickShareLayout.setVisibility(View.GONE);
        }

        findViewById(R.id.shareWithFile).setOnClickListener(this);
        findViewById(R.id.shareWithPic).setOnClickListener(this);
        findViewById(R.id.shareWithPDF).setOnClickListener(this);
        findViewById(R.id.shareWithDWF).setOnClickListener(this);

        // Each export button gets a feature tip keyed by its own feature name.
        ActionTipHelper.attachFeatureTip(this, findViewById(R.id.shareWithFileBtn), "ShareTools_File");
        ActionTipHelper.attachFeatureTip(this, findViewById(R.id.shareWithPicBtn), "ShareTools_Image");
        ActionTipHelper.attachFeatureTip(this, findViewById(R.id.shareWithPDFBtn), "ShareTools_PDF");
        ActionTipHelper.attachFeatureTip(this, findViewById(R.id.shareWithDWFBtn), "ShareTools_DWF");

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.shareRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        AppListAdapter adapter = new AppListAdapter();
        recyclerView.setAdapter(adapter);

        // The drainage row is made visible only when the bridge reports it should show; a tap asks
        // the bridge to copy its URL.
        this.drainageLayout = (RelativeLayout) findViewById(R.id.drainageLayout);
        this.drainageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ElreVan_Api_ApplicationContext.getInstance().getDwgViewerBridge().copyDrainageUrl();
            }
        });
        if (ElreVan_Api_ApplicationContext.getInstance().getDwgViewerBridge().checkShowDrainage()) {
            this.drainageLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        // The transparent window background and the ZWStylePopupBottom style are applied before
        // any layout is inflated.
        Drawable d = new ColorDrawable(getResources().getColor(R.color.zw_color_transparent));
        window.setBackgroundDrawable(d);

        Resources.Theme theme = this.getTheme();
        theme.applyStyle(R.style.ZWStylePopupBottom, true);

        ElreVan_Api_Utility.onAppStart(this);

        // Returns right after finish, so no layout is built and nothing is logged without an open
        // drawing.
        if (ZWDwgViewerActivity.currentFilePath == null) {
            this.finish();
            return;
        }

        // Read before applyLayoutForOrientation, which needs it for the platform count.
        shareFilePath = getIntent().getStringExtra("ShareFilePath");

        this.applyLayoutForOrientation();

        ElreVan_Api_CollectInfo2.logEvent(ElreVan_Api_CollectInfo2.sPageShow, "share", null);
    }

    @Override
    public void onPause() {
        // Cleared first, so while paused the shared queue holds no activity; onResume registers it
        // again only after the utility and superclass hooks run.
        taskQueue.setActivity(null);
        super.onPause();
        ElreVan_Api_Utility.onPause(this);
    }

    @Override
    public void onResume() {
        ElreVan_Api_Utility.onResume(this);
        super.onResume();
        taskQueue.setActivity(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rebuilds the layout on a configuration change so the screen's new proportions pick
        // portrait or landscape.
        this.applyLayoutForOrientation();
    }

    /**
     * Activity.onTouchEvent only receives touches that no view consumed, so lifting a finger on
     * such an area cancels the popup with RESULT_CANCELED.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP) {
            setResult(RESULT_CANCELED);
            ZWDwgShareActivity.this.finish();
            return true;
        }

        return false;
    }

    @Override
    public void onClick(final View view) {
        // Kept final for the deferred Runnable; the click is logged at once, while the choice
        // itself is finished only after ActionTipHelper runs it.
        final int viewId = view.getId();
        if (viewId == R.id.shareWithFile) {
            ElreVan_Api_CollectInfo2.logClickEvent("dwg_share_file");
        } else if (viewId == R.id.shareWithPic) {
            ElreVan_Api_CollectInfo2.logClickEvent("dwg_share_pic");
        } else if (viewId == R.id.shareWithPDF) {
            ElreVan_Api_CollectInfo2.logClickEvent("dwg_share_pdf");
        } else if (viewId == R.id.shareWithDWF) {
            ElreVan_Api_CollectInfo2.logClickEvent("dwg_share_dwf");
        }

        // The Runnable resolves the activity from taskQueue when it runs instead of using this.
        ActionTipHelper.runAfterClick(view, new Runnable() {
            @Override
            public void run() {
                ((ZWDwgShareActivity) taskQueue.getActivity()).finishWithShareChoice(viewId);
            }
        });
    }

    /**
     * Maps a button id to an event name and an ExportDevice code: file -1, picture 0, PDF 2, DWF
     * 1. Example: the PDF button logs "sharepdf" and returns ExportDevice 2. An unknown id leaves
     * the event name null and ExportDevice -1.
     */
    public void finishWithShareChoice(int choice) {
        String eventName = null;
        int exportDevice = -1;
        if (choice == R.id.shareWithFile) {
            eventName = "sharefile";
            exportDevice = -1;
        } else if (choice == R.id.shareWithPic) {
            eventName = "sharepic";
            exportDevice = 0;
        } else if (choice == R.id.shareWithPDF) {
            eventName = "sharepdf";
            exportDevice = 2;
        } else if (choice == R.id.shareWithDWF) {
            eventName = "sharedwf";
            exportDevice = 1;
        }

        ElreVan_Api_CollectInfo2.logEvent(ElreVan_Api_CollectInfo2.sButtonClick, eventName, null);
        Intent intent = new Intent();
        intent.putExtra("IsQuickShare", false);
        intent.putExtra("ExportDevice", exportDevice);
        setResult(RESULT_OK, intent);

        ZWDwgShareActivity.this.finish();
    }


}
