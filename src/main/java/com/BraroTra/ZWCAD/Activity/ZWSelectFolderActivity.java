/*
 * Lets the user pick a destination folder and returns it to the caller as result extras. onCreate
 * reads MetaType, ClientIndex and MetaPath to find the starting client and folder, adds
 * ZWSelectFolderRootFragment with the same extras, and turns OperationType and ConfirmType into
 * moveMode and copyConfirmed. The public updateSelection and clearSelection methods store the
 * chosen client and folder and update the action bar and the confirm button, which then calls
 * returnSelectedFolder. While resumed, the activity observes ClientManager and is published
 * through the static lifecycleHolder queue.
 */
package com.BraroTra.ZWCAD.Activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ElreVan.Api.Activity.ZWBaseActivity;
import com.ElreVan.Api.Activity.ActivityDispatch;
import com.ElreVan.Api.Fragment.Dialog.ZWConfirmDoSomethingFragment;
import com.ElreVan.Api.Fragment.ZWCommonActionbarCenter;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Client.ZWClient;
import com.BraroTra.ZWCAD.Client.ClientManager;
import com.BraroTra.ZWCAD.Fragment.ZWSelectFolderRootFragment;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;

import app.error.ErrorInfo;
import app.error.TaskQueueProvider;
import app.error.ActivityTaskQueue;

import java.util.Observable;
import java.util.Observer;

import app.fileops.FileOperation;
import app.fileops.OpenFileOperation;

public class ZWSelectFolderActivity extends ZWBaseActivity implements ActivityDispatch.Callbacks, Observer, TaskQueueProvider {
    /**
     * Shown by onReset and hidden by onRefresh; its visibility is saved under visibilityKey and
     * restored when the activity is recreated.
     */
    private RelativeLayout loadingLayer;
    private final String visibilityKey = "PdVisibility";
    private ZWClient selectedClient;
    private ZWMetaData selectedMeta;
    /**
     * Starting client and folder taken from the launch extras; they stay null unless the path
     * resolves, and updateSelection compares against them to decide whether confirming is allowed.
     */
    private ZWClient initialClient;
    private ZWMetaData initialMeta;
    private ZWCommonActionbarCenter actionbar;
    private TextView confirmButton;
    /**
     * True only when OperationType is 3; in that mode, selecting the root folder "/" hides the
     * back button instead of enabling it.
     */
    private boolean moveMode = false;//判断移动弹出框
    /**
     * True when ConfirmType is COPY; it lets the starting folder itself be confirmed as the
     * destination.
     */
    private boolean copyConfirmed = false;

    /**
     * clearSelection and an empty updateSelection both disable the confirm button that leads here;
     * a mixed updateSelection leaves it enabled, so a null selectedMeta returns nothing.
     */
    private void returnSelectedFolder() {
        if (selectedMeta == null)
            return;
        Intent data = new Intent();
        data.putExtra("MetaType", selectedMeta.getSortMode());
        // Only sort mode 5 folders get a real client index: -2 marks the CP client, otherwise the
        // client's position in ClientManager is used; every other mode sends -1, e.g. a local
        // folder returns MetaType 0 with ClientIndex -1.
        if (selectedMeta.getSortMode() == 5) {
            if (selectedClient == ClientManager.getInstance().getCpClient())
                data.putExtra("ClientIndex",  -2);
            else
                data.putExtra("ClientIndex", ClientManager.getInstance().indexOfClient(selectedClient));
        } else {
            data.putExtra("ClientIndex", -1);
        }
        data.putExtra("MetaPath", selectedMeta.getName());

        // The OperationType from the launch intent is echoed back so the caller can match the
        // result to the operation it started.
        data.putExtra("OperationType", getIntent().getExtras().getInt("OperationType"));

        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public ActivityTaskQueue getTaskQueue() {
        // The queue is static, so all instances share it; onResume and onPause attach and detach
        // the live activity.
        return lifecycleHolder;
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onReset() {
        loadingLayer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        loadingLayer.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void applyInsetMargins(int left, int right, int top, int bottom) {

        // System insets become margins on the bottom panel, which keeps the confirm button clear
        // of system bars.
        LinearLayout bottomPanel = (LinearLayout)findViewById(R.id.bottom_panel);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) bottomPanel.getLayoutParams();
        lp.topMargin = top;
        lp.leftMargin = left;
        lp.rightMargin = right;
        lp.bottomMargin = bottom;
        bottomPanel.setLayoutParams(lp);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.folder_tree_root);
        setupWindow();

        actionbar = (ZWCommonActionbarCenter)findViewById(R.id.actionbar);
        // The left button pops the fragment back stack. It starts hidden and is enabled or hidden
        // again by updateSelection.
        actionbar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        // The right button ends the picker with RESULT_CANCELED and no data.
        actionbar.setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        actionbar.hideLeftButton();

        confirmButton = (TextView)findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnSelectedFolder();
            }
        });

        ElreVan_Api_Utility.onAppStart(this);
        loadingLayer = (RelativeLayout) findViewById(R.id.loading_layer);
        Bundle bundle = getIntent().getExtras();

        // MetaType 0 starts on the local client and 5 on the client at ClientIndex; any other
        // value leaves initialClient null, so there is no starting folder.
        switch (bundle.getInt("MetaType")) {
            case 0:
                initialClient = ClientManager.getInstance().getLocalClient();
                break;

            case 5:
                initialClient = ClientManager.getInstance().getClient(bundle.getInt("ClientIndex"));
                break;
        }

        if (initialClient != null)
        {
            initialMeta = initialClient.getMeta(bundle.getString("MetaPath"));
            // An unresolvable path also clears the client, so initialClient and initialMeta are
            // either both set or both null.
            if (initialMeta == null)
                initialClient = null;
        }


        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it, and only the loading layer's visibility needs restoring.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            Fragment newFragment= new ZWSelectFolderRootFragment();
            Bundle args=new Bundle();
            args.putAll(getIntent().getExtras());
            newFragment.setArguments(args);
            transaction.add(R.id.root_container, newFragment);
            transaction.commit();

        } else {

            loadingLayer.setVisibility(savedInstanceState.getInt(visibilityKey));
        }

        // A missing extras bundle or a missing OperationType key both leave moveMode false.
        if(getIntent().getExtras()!=null&& getIntent().getExtras().containsKey("OperationType")){
            if(getIntent().getExtras().getInt("OperationType") == 3)
            {
                moveMode = true;
            } else
            {
                moveMode = false;
            }

        } else
        {
            moveMode = false;
        }

        if(getIntent().getExtras()!=null&&
                getIntent().getExtras().containsKey("ConfirmType")&&
                getIntent().getExtras().getSerializable("ConfirmType") == ZWConfirmDoSomethingFragment.ConfirmType.COPY){
            copyConfirmed = true;
        }
    }

    @Override
    public void onPause() {
        // The queue is detached before the superclass pause and observation stops here; onResume
        // repeats these steps in the reverse order.
        lifecycleHolder.setActivity(null);
        super.onPause();
        ElreVan_Api_Utility.onPause(this);
        ClientManager.getInstance().deleteObserver(this);
    }

    @Override
    public void onResume() {
        ElreVan_Api_Utility.onResume(this);
        ClientManager.getInstance().addObserver(this);

        super.onResume();
        lifecycleHolder.setActivity(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(visibilityKey, loadingLayer.getVisibility());
    }

    public void updateSelection(ZWClient client, ZWMetaData meta) {
        selectedClient = client;
        selectedMeta = meta;

        // Both null resets to the default title; both set shows the folder; a mixed pair stores
        // the fields but leaves the action bar and the button unchanged.
        if (selectedClient == null && selectedMeta == null) {
            confirmButton.setEnabled(false);
            actionbar.setTitle(R.string.title_select_folder);
            actionbar.hideLeftButton();
        } else if (selectedClient != null && selectedMeta != null) {
            actionbar.setTitle(selectedMeta.getDisplayName());

            // The CP client's root folder shows the account title in place of its display name.
            if (selectedClient == ClientManager.getInstance().getCpClient() &&
                    selectedMeta == ClientManager.getInstance().getCpMeta())
                actionbar.setTitle(R.string.accountView);

            if (moveMode && meta.getName().equals("/")) {
                actionbar.hideLeftButton();
            }
            else
                actionbar.setLeftButtonEnabled(true);

            // Re-selecting the starting folder disables confirm unless copyConfirmed is set, e.g.
            // a move from folder A back into A cannot be confirmed, but a copy into A can.
            if (selectedClient == initialClient && selectedMeta == initialMeta && !copyConfirmed)
                confirmButton.setEnabled(false);
            else
                confirmButton.setEnabled(true);
        }
    }

    public void clearSelection() {
        selectedClient = null;
        selectedMeta = null;

        // Unlike an empty updateSelection, this keeps the back button enabled so the user can
        // navigate away from the empty state.
        actionbar.setTitle(R.string.select_folder_result_no_folder_selected);
        actionbar.setLeftButtonEnabled(true);
        confirmButton.setEnabled(false);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Every ClientManager notification is treated as carrying a ZWClient, and an
        // OpenFileOperation is started on it with re-authentication requested and errors shown;
        // the listener ignores both outcomes.
        if (observable instanceof ClientManager)
        {
            OpenFileOperation openFileOperation = new OpenFileOperation();
            openFileOperation.requestReAuth();
            openFileOperation.setSourceClient((ZWClient)data);
            openFileOperation.setHost(lifecycleHolder);
            openFileOperation.setShowErrors(true);
            openFileOperation.start(new FileOperation.OperationListener() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(ErrorInfo error) {

                }
            });
        }
    }

    public static ActivityTaskQueue lifecycleHolder = new ActivityTaskQueue();
}
