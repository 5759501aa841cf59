/*
 * Shows a network client's folder listing and keeps it in step with the server. A pull-to-refresh
 * runs a DownloadTask for the current folder. On success, the Wi-Fi state, the network state,
 * manual versus automatic mode and the auto-report preference decide whether to start the folder's
 * SyncTask, ask for confirmation, or only create local directories for child folders. The
 * syncState value (0, 1 or 2) and the application's session together decide whether the sync
 * button in folderTopView is enabled. Progress from the SyncTask and from the application's
 * numbership session reaches update as Observable events and drives progressBar, and the lifecycle
 * methods stop, resume or cancel the sync task and detach observers.
 */
package com.BraroTra.ZWCAD.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ElreVan.Api.Fragment.Dialog.ZWConfirmDoSomethingFragment;
import com.ElreVan.Api.Fragment.ZWCommonActionbarCenter;
import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.publicApi.ElreVan_Api_DwgViewerBridge;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;
import com.BraroTra.ZWCAD.Activity.ZWBaseMainActivity;
import com.BraroTra.ZWCAD.Client.Net.CP.ZWCPClient;
import com.BraroTra.ZWCAD.Client.ClientManager;
import com.BraroTra.ZWCAD.Fragment.Drawing.ZWFileListWrapperFragement;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.View.ZWFolderTopView;
import com.BraroTra.ZWCAD.View.ZWProgressBarView;
import com.BraroTra.ZWCAD.ZWApplication;
import com.BraroTra.ZWCAD.ZWBaseApplication;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.ZWPullToRefreshSwipeMenuListView;

import app.error.ErrorInfo;
import app.error.ToastHelper;
import app.file.DialogHelper;
import app.fileops.DownloadTask;
import app.fileops.FileOperation;
import app.fileops.SyncTask;
import app.fileops.TransferObservable;

import java.util.Observable;

public class ZWNetFileListFragment extends ZWFileListFragment {

    /**
     * Created only in onCreate, and only when the folder's sort mode is 5; otherwise it stays
     * null.
     */
    private SyncTask syncTask;
    /**
     * 0 means idle, 1 is set while refreshFromServer downloads the listing, and 2 is set by
     * beginSync while syncTask runs. Only state 0, with no session for this client, enables the
     * sync button.
     */
    private int syncState =0;
    /**
     * True when the user started the refresh, so the success path syncs on Wi-Fi even with the
     * auto-report preference off, and asks for confirmation on mobile data.
     */
    private boolean manualSync = false;
    /**
     * Set in onCreate and consumed once in onActivityCreated to trigger the first refresh; while
     * it is true, a pull counts as automatic.
     */
    private boolean pendingSync = false;
    private ZWProgressBarView progressBar;


    /**
     * Clears manualSync before starting, so the next refresh counts as automatic unless the user
     * starts it again.
     */
    private void syncAutomatically() {
        manualSync = false;
        beginSync();
    }


    private void refreshFromServer() {
        if (ElreVan_Api_Utility.checkNetWorkAvailable()) {
            // Any active session blocks the refresh: a toast says whether the session belongs to
            // this client or another, the pull spinner is closed after 50 ms, and only the local
            // folders are created.
            ZWBaseApplication app = (ZWApplication)getActivity().getApplicationContext();
            if(app.hasActiveSession()){
                if(app.isSessionForClient(client)){
                    ToastHelper.showMessageById(R.string.SyncingCurrent);
                }else{
                    ToastHelper.showMessageById(R.string.SyncingOther);
                }
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        pullToRefreshList.onRefreshComplete();
                    }
                }, 50);
                createLocalFolders();
                return;
            }
            showLoading();
            folderMeta.clearSelection();
            // State 1 disables the sync button for the duration of the download, and a running
            // sync is stopped so it does not overlap the listing download.
            setSyncState(1);
            if(syncTask != null){
                syncTask.stop();
            }

            currentTask = new DownloadTask();
            currentTask.setSourceClient(client);
            currentTask.setSourceFile(folderMeta);
            currentTask.setShowErrors(true);
            currentTask.start(new FileOperation.OperationListener() {
                @Override
                public void onError(ErrorInfo error) {
                    // The listener result is posted to activityHolder before it touches the views;
                    // the getActivity check drops the result if the fragment has been detached
                    // meanwhile.
                    ZWBaseMainActivity.activityHolder.post(new Runnable() {
                        @Override
                        public void run() {
                            if(getActivity() == null){
                                return;
                            }
                            pullToRefreshList.onRefreshComplete();
                            dismissLoading();
                            // A failed download also ends a manual request and returns to state 0,
                            // so the next pull starts fresh.
                            manualSync = false;
                            setSyncState(0);
                            currentTask = null;
                        }
                    });
                }

                @Override
                public void onSuccess() {
                    ZWBaseMainActivity.activityHolder.post(new Runnable() {
                        @Override
                        public void run() {
                            if(getActivity() == null){
                                return;
                            }
                            // The spinner is closed 200 ms later while the list is redrawn
                            // straight away.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    pullToRefreshList.onRefreshComplete();
                                }
                            }, 200);
                            dismissLoading();
                            getListAdapter().notifyDataSetChanged();
                            currentTask = null;
                            SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                            // On Wi-Fi, a sync starts if it was manual or the auto-report
                            // preference is on (default false). On mobile data, a manual refresh
                            // syncs at once if skipConfirm is set, otherwise it only creates
                            // folders for an empty listing or shows the confirm dialog with
                            // request code 100. An automatic refresh on mobile data warns only at
                            // the client root.
                            if (ElreVan_Api_Utility.isWifiConnected()) {
                                if (manualSync || (mSharedPreferences.getBoolean(getResources().getString(R.string.ZWAutoReportKey),false))) {
                                    syncAutomatically();
                                } else {
                                    createLocalFolders();
                                }
                            } else if (ElreVan_Api_Utility.checkNetWorkAvailable()) {
                                if (manualSync) {
                                    if (ZWConfirmDoSomethingFragment.skipConfirm) {
                                        syncAutomatically();
                                    } else {
                                        if(folderMeta.getChildren().size() == 0){
                                            createLocalFolders();
                                        }else {
                                            // The answer returns through onActivityResult with
                                            // request code 100, which either syncs or only creates
                                            // folders.
                                            ZWConfirmDoSomethingFragment.show(ZWNetFileListFragment.this,
                                                    getParentFragment().getChildFragmentManager(),
                                                    ZWConfirmDoSomethingFragment.ConfirmType.DOWNLOAD, 100);
                                        }
                                    }
                                } else {
                                    if(folderMeta == client.getRootMeta()){
                                        ToastHelper.showMessageById(R.string.NotWifiState);
                                    }
                                    createLocalFolders();
                                }
                            } else {
                                createLocalFolders();
                            }
                        }
                    });
                }
            });
        } else {
            // With no network nothing is downloaded: the spinner closes and the manual flag is
            // cleared, while syncState keeps its value.
            pullToRefreshList.onRefreshComplete();
            manualSync = false;
        }
    }

    /**
     * Resets to state 0, then makes a directory for each child folder that is missing locally.
     * Each name is joined to the client's root local path, so a child "Plans" becomes root/Plans.
     */
    private void createLocalFolders() {
        setSyncState(0);
        String root = client.rootLocalPath();
        for (ZWMetaData meta : folderMeta.getChildren()) {
            if (meta.isFolder()) {
                String path = ZWString.stringByAppendPathComponent(root, meta.getName());
                if (!ElreVan_Api_FileManager.fileExistAtPath(path)) {
                    ElreVan_Api_FileManager.createDirectoryAtPath(path);
                }
            }
        }
    }

    private void updateRefreshEnabled(){
        // Returns early until both the view and folderTopView exist; onActivityCreated calls it
        // again later.
        if(getView() == null){
            return;
        }
        if(folderTopView == null){
            return;
        }

        ZWBaseApplication app = (ZWApplication)getActivity().getApplicationContext();
        // The button is enabled in state 0 when there is no session or the session is for another
        // client. For example, state 0 with a session for a different client enables it, and state
        // 2 disables it in every case.
        if(syncState == 0 && (!app.hasActiveSession() || !app.isSessionForClient(client))){
            folderTopView.setSyncEnabled(true);
        }else{
            folderTopView.setSyncEnabled(false);
        }
    }

    private void setSyncState(int syncState){
        this.syncState = syncState;
        // Entering state 2 registers this fragment with syncTask, so update receives the sync
        // progress events. The observer is removed again on SyncFinishedEvent or on error.
        if(syncState == 2){
            if(syncTask != null){
                syncTask.addObserver(this);
            }
        }
        updateRefreshEnabled();
    }
    /**
     * Requires a non-null syncTask; callers reach it while syncState is nonzero.
     */
    private void cancelSyncAndReset(){
        syncTask.stop();
        setSyncState(0);
    }

    private void showSyncHint() {
        ZWApplication app = (ZWApplication) getActivity().getApplicationContext();
        // An existing numbership session blocks the hint. Otherwise the user is told to check the
        // network, or is shown a confirm dialog whose text depends on whether Wi-Fi is connected.
        if(app.getNumbershipSession() != null){
            ToastHelper.showMessageById(R.string.SyncingOther);
            return;
        }
        if (!ElreVan_Api_Utility.checkNetWorkAvailable()) {
            ToastHelper.showMessageById(R.string.CheckNetwork);
        } else {
            String message;
            if (!ElreVan_Api_Utility.isWifiConnected()) {
                message = getString(R.string.NoWifiSyncConfirm);
            } else {
                message = getString(R.string.WifiSyncConfirm);
            }
            DialogHelper.showDeleteConfirmDialog(this,message);
        }
    }
    private void startManualSync() {
        if (!ElreVan_Api_Utility.checkNetWorkAvailable()) {
            ToastHelper.showMessageById(R.string.CheckNetwork);
            return;
        } else {
            // setRefreshing fires the pull listener, which recomputes manualSync from pendingSync
            // and then calls refreshFromServer.
            manualSync = true;
        }
        
        // setShowEmpty is true only around the setRefreshing call.
        adapter.setShowEmpty(true);
        pullToRefreshList.setRefreshing();
        adapter.setShowEmpty(false);
    }

    private void beginSync() {
        // State 2 is set first, so the observer is attached before reset and resume can produce
        // events.
        setSyncState(2);

        syncTask.reset();
        syncTask.resume();
    }

    @Override
    protected void onNetworkChanged(boolean available) {
        // The lost-connection toast is shown only for folders with sort mode 5.
        if (!available && folderMeta.getSortMode() == 5) {
            ToastHelper.showMessageById(R.string.LostConnection);
        }
    }

    @Override
    public void onContentReady() {
        folderTopView.setPageIndex(2);
        folderTopView.setOnSyncClickListener(new ZWFolderTopView.SyncClickListener() {
            @Override
            public void onSyncClick(int position) {
                // Position 0 starts a manual refresh, position 1 shows the sync hint, and other
                // positions are ignored.
                switch (position) {
                    case 0:
                        startManualSync();
                        break;
                    case 1:
                        showSyncHint();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void openSubFolder(final ZWMetaData meta) {
        // Leaving the folder stops a running sync. A subfolder with sort mode 5 gets a new wrapper
        // fragment in the grandparent's container, built from this fragment's MetaType and
        // ClientIndex arguments and added to the back stack, while any other subfolder opens
        // through the base class.
        if(syncState == 2 && syncTask != null){
            syncTask.stop();
        }
        if (meta.getSortMode() == 5) {
            android.app.FragmentTransaction tx = getParentFragment().getParentFragment().getChildFragmentManager().beginTransaction();
            tx.setCustomAnimations(R.animator.slide_in_right, 0, R.animator.slide_in_left, 0);
            tx.replace(R.id.file_list_container, ZWFileListWrapperFragement.newInstance(getArguments().getInt("MetaType"),
                    getArguments().getInt("ClientIndex"), meta.getName()), "FileListWrapperFragement");
            tx.addToBackStack(null);
            tx.commit();
        } else {
            super.openSubFolder(meta);
        }
    }

    @Override
    protected void onBeforeOpen(ZWMetaData meta) {
        // Tells the running sync not to process the item the user is opening.
        if(syncTask != null){
            syncTask.skip(meta);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs the first refresh only if the network is up and no session exists. pendingSync is
        // cleared either way, so this happens at most once per onCreate.
        if(pendingSync && adapter != null){
            if (ElreVan_Api_Utility.checkNetWorkAvailable()) {
                ZWApplication app = (ZWApplication) getActivity().getApplicationContext();
                if(!app.hasActiveSession()) {
                    manualSync = false;
                    adapter.setShowEmpty(true);
                    pullToRefreshList.setRefreshing();
                    adapter.setShowEmpty(false);
                }
            }
            pendingSync = false;
        }
        updateRefreshEnabled();
    }

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 100 is the download confirmation from refreshFromServer: OK starts the
		// sync, any other result only creates local folders.
		if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                syncAutomatically();
            } else {
                createLocalFolders();
            }
        } else if(requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                // When the clicked item is not the latest, its state sets sConfirmUpdateNotLatest
                // before it opens; on cancel, such an item is still opened.
                if (clickedPosition >= 0) {
                    if (((ZWMetaData)getListAdapter().getItem(clickedPosition)).getSyncState() == ZWMetaData.ZWSyncType.SynNotLatest) {
                        ElreVan_Api_DwgViewerBridge.sConfirmUpdateNotLatest = true;
                    } else {
                        ElreVan_Api_DwgViewerBridge.sConfirmUpdateNotLatest = false;
                    }
                    openItem(clickedPosition);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                if (clickedPosition >= 0) {
                    if (((ZWMetaData)getListAdapter().getItem(clickedPosition)).getSyncState() == ZWMetaData.ZWSyncType.SynNotLatest) {
                        openItem(clickedPosition);
                    }
                }
            }
         } else if(requestCode == 110){
            if(resultCode == Activity.RESULT_OK){
                if(clickedPosition >= 0){
                    // The sync is stopped before the rename dialog is shown.
                    if(syncTask != null) {
                        syncTask.stop();
                    }
                    super.showRenameDialog((ZWMetaData)adapter.getItem(clickedPosition));
                }
            }
        }else if(requestCode == 1101){
            if(resultCode == Activity.RESULT_OK){
                ZWApplication app = (ZWApplication) getActivity().getApplicationContext();
                // Starts a numbership session for this folder, shows progressBar from 0, disables
                // the sync button and observes the session for update.
                app.startNumbershipSession(client,folderMeta);

                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(0);

                updateRefreshEnabled();

                app.getNumbershipSession().addObserver(this);
            }
        }else if(requestCode == 1102){
            if(resultCode == Activity.RESULT_OK){
                // Removes this client and pops the grandparent's back stack.
                ClientManager.getInstance().removeClient(ClientManager.getInstance().indexOfClient(client));
                getParentFragment().getParentFragment().getChildFragmentManager().popBackStack();
            }
        } else if(requestCode == 11001) {
            if(folderMeta == null){
                return;
            }
            // Restores the action bar title unless the folder is the local client's root; the
            // private folder shows MyFiles instead of its display name.
            ZWCommonActionbarCenter bar  = ((FileListHost)getParentFragment()).getNormalActionBar();
            if(folderMeta != ClientManager.getInstance().getLocalClient().getRootMeta()){
                if(folderMeta != ((ZWCPClient)ClientManager.getInstance().getCpClient()).getPrivateMeta()){
                    bar.setTitle(folderMeta.getDisplayName());
                }else{
                    bar.setTitle(getString(R.string.MyFiles));
                }
            }
        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A SyncTask exists only for folders with sort mode 5. Elsewhere syncTask stays null,
        // which is why callers check it. Errors are hidden, and either outcome returns the state to 0.
        if(folderMeta != null) {
            if (folderMeta.getSortMode() == 5) {
                syncTask = new SyncTask();
                syncTask.setSourceClient(client);
                syncTask.setSourceFile(folderMeta);
                syncTask.setShowErrors(false);
                syncTask.start(new FileOperation.OperationListener() {
                    @Override
                    public void onError(ErrorInfo error) {
                        ZWBaseMainActivity.activityHolder.post(new Runnable() {
                            @Override
                            public void run() {
                                if(getActivity() == null){
                                    return;
                                }
                                if(syncTask != null){
                                    syncTask.deleteObserver(ZWNetFileListFragment.this);
                                }
                                setSyncState(0);
                                if(progressBar != null){
                                    progressBar.setVisibility(View.GONE);
                                }
                            }
                        });

                    }

                    @Override
                    public void onSuccess() {
                        // Success only resets the state; detaching the observer and hiding the bar
                        // are left to update's SyncFinishedEvent branch.
                        setSyncState(0);
                    }
                });
            }

        }

        // Marks the first refresh as due, to be run by onActivityCreated.
        pendingSync = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        progressBar = (ZWProgressBarView)rootView.findViewById(R.id.ZWProgressBarView);
        progressBar.setOnCancalClickListener(new ZWProgressBarView.OnCancelListener() {
            @Override
            public void onCancel() {
                // The cancel button on the progress bar calls cancelProgress, which ends the
                // session or the running sync.
                cancelProgress();
            }
        });

        if(pullToRefreshList == null){
            pullToRefreshList = (ZWPullToRefreshSwipeMenuListView)rootView.findViewById(R.id.list);
        }
        pullToRefreshList.setBackgroundColor(getResources().getColor(R.color.zw_list_background));
        pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                // A pull while the first refresh is still pending counts as automatic, and any
                // other pull counts as manual. A running sync (state 2) is cancelled so the
                // download can take over.
                if(pendingSync) {
                    manualSync = false;
                }else{
                    manualSync = true;
                }
                if(syncState == 2){
                    cancelSyncAndReset();
                }
                refreshFromServer();
            }
        });

        ZWBaseApplication app = (ZWApplication)getActivity().getApplicationContext();
        // If this client's session survived the view being recreated, the bar shows its current
        // progress and the fragment observes it again; onDestroyView detaches it.
        if(app.hasActiveSession() && app.isSessionForClient(client)){
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress((int)app.getNumbershipSession().getProgress());

            app.getNumbershipSession().addObserver(this);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The sync task is stopped and then cancelled when the fragment is destroyed.
        if(syncTask != null) {
            syncTask.stop();
            syncTask.cancel();
        }
    }

    @Override
    public void onDestroyView() {
        if(getActivity() != null) {
            ZWBaseApplication app = (ZWApplication) getActivity().getApplicationContext();
            // Detaches only while the session still belongs to this client.
            if (app.hasActiveSession() && app.isSessionForClient(client)) {
                app.getNumbershipSession().deleteObserver(this);
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(folderMeta != null){
            if(folderMeta.getSortMode() == 5) {
                // For sort mode 5, a returning network resumes a sync left in state 2. With no
                // network, any nonzero state is reset and a pending download is cancelled.
                if (ElreVan_Api_Utility.checkNetWorkAvailable()) {
                    if (syncState == 2) {
                        syncTask.resume();
                    }
                } else {
                    if (syncState != 0) {
                        cancelSyncAndReset();
                        if (currentTask != null) {
                            currentTask.cancel();
                            currentTask = null;
                        }
                    }
                }
            }
        }
    }

    public boolean cancelProgress() {
        ZWBaseApplication app = (ZWApplication) getActivity().getApplicationContext();
        // This client's session is released first; otherwise a nonzero syncState is reset. The
        // return value tells whether anything was cancelled.
        if (app.hasActiveSession() && app.isSessionForClient(client)) {
            app.releaseSession();
            updateRefreshEnabled();
            progressBar.setVisibility(View.GONE);
            return true;
        }else if(syncState != 0){
            cancelSyncAndReset();
            progressBar.setVisibility(View.GONE);
            return true;
        }else{
            return false;
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Session events read progress from the application's session, not from the event. On done
        // the bar shows 100, the fragment detaches, and 100 ms later the bar hides and the sync
        // button is re-evaluated.
        if(observable instanceof TransferObservable){
            if(data instanceof TransferObservable.DownloadProgressEvent){
                ZWBaseApplication app = (ZWApplication) getActivity().getApplicationContext();
                if(progressBar != null){
                    progressBar.setProgress((int)app.getNumbershipSession().getProgress());
                }
            }else if(data instanceof TransferObservable.DownloadDoneEvent){
                if(progressBar != null){
                    progressBar.setProgress(100);
                }

                ZWBaseApplication app = (ZWApplication) getActivity().getApplicationContext();
                if (app.hasActiveSession() && app.isSessionForClient(client)) {
                    app.getNumbershipSession().deleteObserver(this);
                }

                new Handler().postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        if(progressBar != null){
                            progressBar.setVisibility(View.GONE);
                        }
                        updateRefreshEnabled();
                    }
                }, 100);
            }
            return;
        }else if(observable instanceof SyncTask){
            // SyncTask events follow the same pattern: start shows the bar at 0, progress reads
            // syncTask, and finish detaches the fragment and hides the bar after 100 ms.
            if(data instanceof SyncTask.SyncProgressEvent){
                if(progressBar != null && syncTask != null){
                    progressBar.setProgress((int)syncTask.getProgress());
                }
            }else if(data instanceof SyncTask.SyncStartEvent) {
                if(progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(0);
                }
            }else if(data instanceof SyncTask.SyncFinishedEvent){
                if(progressBar != null){
                    progressBar.setProgress(100);
                }
                if(syncTask != null) {
                    syncTask.deleteObserver(this);
                }

                new Handler().postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        updateRefreshEnabled();
                    }
                }, 100);
            }
            return;
        }else{
            super.update(observable, data);
        }
    }
}
