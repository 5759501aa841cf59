/*
 * Hosts ZWSelectFolderRootFragment in the folder-picker layout with the bottom text hidden, so it
 * only browses and has no confirm step. The custom action bar's left button cancels the activity
 * and its right button steps back one fragment. Fragments call updateTitle or
 * showCloudDrawingsTitle as the user moves, which sets the title and shows or hides the back
 * button. While resumed the activity observes ClientManager and sits in the static activityHolder,
 * and the progress overlay's visibility is saved across recreation.
 */
package com.BraroTra.CPSDK.Activity;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.BraroTra.CPSDK.AppResources;
import com.BraroTra.CPSDK.Client.CPSDKClient;
import com.BraroTra.CPSDK.Client.ClientManager;
import com.BraroTra.CPSDK.Client.Operation.ClientOperation;
import com.BraroTra.CPSDK.Client.Operation.MetaLoader;
import com.BraroTra.CPSDK.Fragment.ZWCommonActionbar;
import com.BraroTra.CPSDK.Fragment.ZWSelectFolderRootFragment;
import com.BraroTra.CPSDK.Meta.ZWMetaData;
import com.BraroTra.CPSDK.Utilities.ActivityHolder;
import com.BraroTra.CPSDK.Utilities.DeviceUtils;
import com.BraroTra.CPSDK.Utilities.DownloadError;

import java.util.Observable;
import java.util.Observer;

public class ZWSelectFileActivity extends ZWScreenMatchingActivity implements ProgressSupport.ProgressController, Observer {
    /**
     * Bundle key for the overlay's visibility constant.
     */
    private final String visibilityKey = "PdVisibility";

    /**
     * Static and shared; holds this activity only between onResume and onPause, and is what
     * loaders use to find the screen for progress display.
     */
    public static ActivityHolder activityHolder = new ActivityHolder();

    private RelativeLayout progressView;
    private ZWCommonActionbar commonActionbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutIds.choosefolderwindow);
        if (getActionBar() != null) {
            getActionBar().hide();
        }

        commonActionbar = (ZWCommonActionbar)findViewById(AppResources.ViewIds.filelist_actionbar);
        commonActionbar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling reports RESULT_CANCELED with no data.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        commonActionbar.setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pops one fragment off the back stack, returning to the parent level; updateTitle
                // hides this button at the root.
                getFragmentManager().popBackStack();
            }
        });

        View buttonText = findViewById(AppResources.ViewIds.fileList_buttomtext);
        // The bottom bar is hidden because this screen has no confirm action.
        buttonText.setVisibility(View.GONE);

        DeviceUtils.initScreenMatching(this);
        progressView = (RelativeLayout)findViewById(AppResources.ViewIds.progressView);
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            ZWSelectFolderRootFragment fragment = new ZWSelectFolderRootFragment();
            Bundle bundle = new Bundle();
            bundle.putAll(getIntent().getExtras());
            fragment.setArguments(bundle);
            fragmentTransaction.add(AppResources.ViewIds.FragmentContainer, fragment);
            fragmentTransaction.commit();
        }
        else {
            // The fragment is restored by the fragment manager, so only the overlay needs its
            // saved visibility.
            progressView.setVisibility(savedInstanceState.getInt(visibilityKey));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(visibilityKey, progressView.getVisibility());
    }

    @Override
    public void onPause() {
        activityHolder.setActivity((Activity) null);
        super.onPause();
        DeviceUtils.releaseScreenMatching(this);
        // Removing the observer on pause means update only fires while the activity is resumed.
        ClientManager.getInstance().deleteObserver(this);
    }

    @Override
    public void onResume() {
        DeviceUtils.restoreScreenMatching(this);
        // Registered before super.onResume so notifications raised during resume are not missed.
        ClientManager.getInstance().addObserver(this);
        super.onResume();
        activityHolder.setActivity(this);
    }

    @Override
    public void showProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setProgressMessage(String message) {
    }

    @Override
    public void hideProgress() {
        progressView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void update(Observable observable, Object data) {
        // The notification's data is cast to CPSDKClient, so any ClientManager notification
        // carrying other data throws ClassCastException here. The loader is tied to activityHolder
        // so its progress display goes to whichever activity is currently resumed.
        if (observable instanceof ClientManager) {
            MetaLoader loader = new MetaLoader();
            loader.prepare();
            loader.setClient((CPSDKClient)data);
            loader.setActivityHolder(activityHolder);
            loader.setShowProgress(true);
            loader.setListener(new ClientOperation.Listener() {
                @Override
                public void onComplete() {

                }

                @Override
                public void onFailure(DownloadError error) {

                }
            });
        }
    }

    /**
     * Both arguments null means the root list: a fixed title and no back button. If exactly one is
     * null the call returns early and leaves the previous title and button state as they were.
     */
    public void updateTitle(CPSDKClient client, ZWMetaData meta) {
        if (client == null && meta == null) {
            commonActionbar.setTitle(AppResources.StringIds.SelectFolder);
            commonActionbar.setRightBtnVisible(false);
            return;
        }
        if (client == null || meta == null) {
            return;
        }

        commonActionbar.setTitle(meta.getDisplayPath());
        // Reference comparisons, so the CPCloud title replaces the display path only for the exact
        // client and private meta instances ClientManager holds.
        if (client == ClientManager.getInstance().getCPClient()) {
            if (meta == ClientManager.getInstance().getCPPrivateMeta()) {
                commonActionbar.setTitle(AppResources.StringIds.CPCloud);
            }
        }

        commonActionbar.setRightBtnVisible(true);
    }

    /**
     * Used for the cloud drawings level, which has a fixed title and can still step back.
     */
    public void showCloudDrawingsTitle() {
        commonActionbar.setTitle(AppResources.StringIds.CloudDrawings);
        commonActionbar.setRightBtnVisible(true);
    }
}
