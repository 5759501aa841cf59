/*
 * Lets the user pick a file. For FileType LIN it shows a ZWSelectFileListFragment directly when
 * storage is restricted; otherwise it first asks for storage permission (code 10004), then adds
 * the list fragment on success or finishes on refusal. Other file types start at
 * ZWSelectFolderRootFragment with all of the intent's extras. Public title methods set the action
 * bar for a client and folder, and ClientManager notices received while resumed start a
 * re-authorization for the reported client.
 */
package com.BraroTra.ZWCAD.Activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ElreVan.Api.Activity.ZWBaseActivity;
import com.ElreVan.Api.Activity.ActivityDispatch;
import com.ElreVan.Api.Fragment.ZWCommonActionbarCenter;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileTypeManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;
import com.BraroTra.ZWCAD.Client.ZWClient;
import com.BraroTra.ZWCAD.Client.ClientManager;
import com.BraroTra.ZWCAD.Fragment.ZWSelectFileListFragment;
import com.BraroTra.ZWCAD.Fragment.ZWSelectFolderRootFragment;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.ZWBaseApplication;

import app.error.ErrorInfo;
import app.error.PermissionHelper;
import app.error.TaskQueueProvider;
import app.error.ActivityTaskQueue;

import java.util.Observable;
import java.util.Observer;

import app.fileops.FileOperation;
import app.fileops.OpenFileOperation;

public class ZWSelectFileActivity extends ZWBaseActivity implements ActivityDispatch.Callbacks, Observer, TaskQueueProvider{

    /**
     * Returned by getTaskQueue for posted work; it holds this activity only between onResume and
     * onPause.
     */
    public static ActivityTaskQueue uiHandler = new ActivityTaskQueue();
    @Override
    public ActivityTaskQueue getTaskQueue() { return uiHandler; }

    /**
     * Progress view: onReset shows it and onRefresh hides it, and its visibility is saved across
     * recreation under pdVisibilityKey.
     */
    private RelativeLayout layout;
    private ZWCommonActionbarCenter actionBar;
    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onReset() {
        layout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        layout.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void applyInsetMargins(int left, int right, int top, int bottom) {
        LinearLayout topView = (LinearLayout) findViewById(R.id.choosefolder_top);
        LinearLayout.LayoutParams layoutParams =(LinearLayout.LayoutParams) topView.getLayoutParams();
        layoutParams.topMargin = top;
        layoutParams.leftMargin = left;
        layoutParams.rightMargin = right;
        layoutParams.bottomMargin = bottom;
        topView.setLayoutParams(layoutParams);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Answers the permission request started in onCreate for LIN files.
        if(requestCode == 10004) {
            if(resultCode == Activity.RESULT_OK){
                actionBar.setVisibility(View.VISIBLE);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // The FileType extra from the intent is copied into the new fragment's arguments,
                // which newInstance must have created.
                Fragment zwFileListFragment = ZWSelectFileListFragment.newInstance(3, -1, "/");
                ElreVan_Api_FileTypeManager.FileType fileType = (ElreVan_Api_FileTypeManager.FileType)getIntent().getSerializableExtra("FileType");
                zwFileListFragment.getArguments().putSerializable("FileType", fileType);
                transaction.add(R.id.FragmentContainer, zwFileListFragment);
                transaction.commit();
            }
            else {
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choosefolderwindow);
        setupWindow();
        actionBar = (ZWCommonActionbarCenter) findViewById(R.id.filelist_actionbar);
        //left
        actionBar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back steps up one level by popping the fragment back stack.
                getFragmentManager().popBackStack();
            }
        });

        //right
        actionBar.setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel button ends the picker with RESULT_CANCELED.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        findViewById(R.id.fileList_buttomtext).setVisibility(View.GONE);
        ElreVan_Api_Utility.onAppStart(this);

        layout = (RelativeLayout) findViewById(R.id.progressView);
        // Fragments are added only on first creation; on recreation the FragmentManager restores
        // them, and only the progress view's visibility is restored here.
        if(savedInstanceState == null) {
            ElreVan_Api_FileTypeManager.FileType fileType = (ElreVan_Api_FileTypeManager.FileType) getIntent().getSerializableExtra("FileType");
            if(fileType == ElreVan_Api_FileTypeManager.FileType.LIN) {
                if(ZWBaseApplication.isStorageRestricted()) {
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    Fragment zwFileListFragment = ZWSelectFileListFragment.newInstance(0, -1, "/");
                    zwFileListFragment.getArguments().putSerializable("FileType", fileType);
                    transaction.add(R.id.FragmentContainer, zwFileListFragment);
                    transaction.commit();
                }
                else {
                    // The action bar is hidden while the permission screen is up and shown again
                    // in onActivityResult on success.
                    actionBar.setVisibility(View.INVISIBLE);
                    PermissionHelper.startPermissionActivity(this, 10004, false);
                }
            }
            else{
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                Fragment zwSelectFolderRootFragment = new ZWSelectFolderRootFragment();
                Bundle bundle = new Bundle();
                bundle.putAll(getIntent().getExtras());
                zwSelectFolderRootFragment.setArguments(bundle);
                transaction.add(R.id.FragmentContainer,zwSelectFolderRootFragment );
                transaction.commit();
            }
        }
        else{
            layout.setVisibility(savedInstanceState.getInt(pdVisibilityKey));
        }
    }

    @Override
    public void onPause() {
        // uiHandler is detached before super.onPause and reattached after super.onResume, so
        // posted work reaches only a resumed activity.
        uiHandler.setActivity(null);
        super.onPause();
        ElreVan_Api_Utility.onPause(this);
        ClientManager.getInstance().deleteObserver(this);
    }
    @Override
    public void onResume() {
        ElreVan_Api_Utility.onResume(this);
        ClientManager.getInstance().addObserver(this);
        super.onResume();
        uiHandler.setActivity(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(pdVisibilityKey, layout.getVisibility());
    }

    /**
     * Both null marks the root state, with the default title and no back button; both set shows
     * the folder name, or the cloud title for the cloud root; a mixed pair changes nothing.
     */
    public void updateTitle(ZWClient client, ZWMetaData metaData){
        if(client == null && metaData == null) {
            actionBar.setTitle(R.string.SelectFolder);
            actionBar.hideLeftButton();
        }
        else if(client != null && metaData != null) {
            actionBar.setTitle(metaData.getDisplayName());
            if(client == ClientManager.getInstance().getCpClient()
                    && metaData == ClientManager.getInstance().getCpMeta()) {
                actionBar.setTitle(R.string.CadCloud);
            }
            actionBar.setLeftButtonEnabled(true);
        }
    }

    /**
     * Null is ignored; otherwise shows the folder name with the back button hidden.
     */
    public void setMetaTitle(ZWMetaData metaData) {
        if(metaData == null) {
            return;
        }

        actionBar.setTitle(metaData.getDisplayName());
        actionBar.hideLeftButton();
    }

    public void setDefaultTitle() {
        actionBar.setTitle(R.string.CloudDrawings);
        actionBar.setLeftButtonEnabled(true);
    }

    /**
     * ClientManager passes the changed client as data; the operation re-authorizes it through
     * uiHandler and shows its own errors, so the listener is left empty.
     */
    @Override
    public void update(Observable observable, Object data) {
        if(observable instanceof  ClientManager) {
            OpenFileOperation opFile = new OpenFileOperation();
            opFile.requestReAuth();
            opFile.setSourceClient((ZWClient)data);
            opFile.setHost(uiHandler);
            opFile.setShowErrors( true );
            opFile.start( new FileOperation.OperationListener() {
                @Override
                public void onError(ErrorInfo error) {
                }

                @Override
                public void onSuccess() {
                }
            } );
        }
    }
    private final String pdVisibilityKey = "PdVisibility";
}
