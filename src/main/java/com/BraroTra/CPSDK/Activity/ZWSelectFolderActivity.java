/*
 * Lets the user pick a folder and returns it as the activity result. The starting folder comes
 * from the extras ("MetaType" 0 for the local client, 4 for the client at "ClientIndex", plus
 * "MetaPath") and is kept in selectedClient/selectedMeta. Fragments report the folder on screen
 * through updateTitle, which records it in currentClient/currentMeta and shows or enables the
 * confirm button; showCloudDrawingsTitle clears it. Confirming runs returnSelection, which writes
 * the current folder back under the same extra keys. Observer registration, activityHolder
 * publishing and overlay saving follow the resume/pause cycle.
 */
package com.BraroTra.CPSDK.Activity;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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

public class ZWSelectFolderActivity extends ZWScreenMatchingActivity implements ProgressSupport.ProgressController, Observer {
    private final String visibilityKey = "PdVisibility";

    public static ActivityHolder activityHolder = new ActivityHolder();

    private RelativeLayout progressView;
    /**
     * Starting folder from the extras; both stay null unless the path resolves on the chosen
     * client.
     */
    private CPSDKClient selectedClient;
    private ZWMetaData selectedMeta;
    /**
     * Folder currently shown, written by updateTitle, cleared by showCloudDrawingsTitle and read
     * by returnSelection.
     */
    private CPSDKClient currentClient;
    private ZWMetaData currentMeta;
    private ZWCommonActionbar commonActionbar;
    private Button confirmButton;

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
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        commonActionbar.setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });

        // The bottom text view serves as the confirm button here.
        confirmButton = (Button)findViewById(AppResources.ViewIds.fileList_buttomtext);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnSelection();
            }
        });

        DeviceUtils.initScreenMatching(this);
        progressView = (RelativeLayout)findViewById(AppResources.ViewIds.progressView);
        Bundle b = getIntent().getExtras();
        // An absent "MetaType" reads as 0, so the local client is tried.
        int mMetaLevel = b.getInt("MetaType");
        switch (mMetaLevel) {
            case 0:
                selectedClient = ClientManager.getInstance().getLocalClient();
                break;
            case 4:
                selectedClient = ClientManager.getInstance().getClientAtIndex(b.getInt("ClientIndex"));
                break;
            // Other levels leave selectedClient null, so no folder is treated as the starting one.
            default:
                break;
        }
        if (selectedClient != null) {
            selectedMeta = selectedClient.getMeta(b.getString("MetaPath"));
            // If the path is not found on the client, both are reset so the starting-folder check
            // in updateTitle never matches.
            if (selectedMeta == null) {
                selectedClient = null;
                selectedMeta = null;
            }
        }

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
            // Only the overlay needs restoring; the fragment comes back by itself.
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
        // Observer removal on pause limits update to the resumed period.
        ClientManager.getInstance().deleteObserver(this);
    }

    @Override
    public void onResume() {
        DeviceUtils.restoreScreenMatching(this);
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
        // Data is cast to CPSDKClient, so a notification with other data throws
        // ClassCastException; the loader reports progress through activityHolder.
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
     * The fields are overwritten before the null checks, so a call with only one argument null
     * still changes what returnSelection returns while leaving the title and buttons untouched.
     */
    public void updateTitle(CPSDKClient client, ZWMetaData meta) {
        currentClient = client;
        currentMeta = meta;

        if (client == null && meta == null) {
            // At the root nothing can be picked, so the confirm button disappears and the back
            // button is hidden.
            confirmButton.setVisibility(View.GONE);
            commonActionbar.setTitle(AppResources.StringIds.SelectFolder);
            commonActionbar.setRightBtnVisible(false);
            return;
        }

        if (client == null || meta == null) {
            return;
        }

        confirmButton.setVisibility(View.VISIBLE);
        commonActionbar.setTitle(meta.getDisplayPath());
        // Identity checks: only ClientManager's own CP client and private meta instances get the
        // CPCloud title.
        if (currentClient == ClientManager.getInstance().getCPClient()) {
            if (currentMeta == ClientManager.getInstance().getCPPrivateMeta()) {
                commonActionbar.setTitle(AppResources.StringIds.CPCloud);
            }
        }


        commonActionbar.setRightBtnVisible(true);

        // The folder the activity was opened with cannot be picked again
        if (client == selectedClient && meta == selectedMeta) {
            confirmButton.setEnabled(false);
        }
        else {
            // The check is by reference, so a different ZWMetaData object for the same path still
            // enables the button.
            confirmButton.setEnabled(true);
        }
    }

    public void showCloudDrawingsTitle() {
        // Clearing these makes returnSelection do nothing at this level, matching the hidden
        // confirm button.
        currentClient = null;
        currentMeta = null;
        commonActionbar.setTitle(AppResources.StringIds.CloudDrawings);
        confirmButton.setVisibility(View.GONE);
        commonActionbar.setRightBtnVisible(true);
    }

    private void returnSelection() {
        // With no folder on record the activity stays open and sets no result.
        if (currentMeta == null) {
            return;
        }
        Intent intent = new Intent();
        // The level goes back under "MetaType", the key onCreate reads for the starting folder.
        intent.putExtra("MetaType", currentMeta.getLevel());
        if (currentMeta.getLevel() == 4) {
            // -2 marks the CP client, which is not in the client list
            if (currentClient == ClientManager.getInstance().getCPClient()) {
                intent.putExtra("ClientIndex", -2);
            } else {
                // Index of the client in ClientManager's list.
                intent.putExtra("ClientIndex", ClientManager.getInstance().indexOfClient(currentClient));
            }
        } else {
            // Non-client levels carry -1 because the local client is not looked up by index.
            intent.putExtra("ClientIndex", -1);
        }
        // getName() goes under "MetaPath", the key onCreate passes to getMeta when resolving a
        // starting folder.
        intent.putExtra("MetaPath", currentMeta.getName());
        // The launching intent's operation type is echoed back, or 0 if it was absent.
        intent.putExtra("OperationType", getIntent().getExtras().getInt("OperationType"));
        setResult(RESULT_OK, intent);
        finish();
    }
}
