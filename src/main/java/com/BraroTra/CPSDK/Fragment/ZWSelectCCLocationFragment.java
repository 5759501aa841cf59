/*
 * Lets the user pick a team, a destination folder in that team and a file name for a PDF, then
 * returns the folder path and the file name to the calling activity. onCreate seeds the state from
 * TeamManager's current team and that team's first folder. onCreateView wires up the action bar,
 * the name field and two pickers, and each picker launches ZWSelectCooperateActivity with its own
 * request code. onActivityResult writes the picks back into teamIndex, teamName and metaData,
 * which updateLocationText then renders. When no folder is known, startSync prepares a folder sync
 * whose success fills metaData in, and onDestroy cancels any pending task.
 */
package com.BraroTra.CPSDK.Fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.BraroTra.CPSDK.AppResources;
import com.BraroTra.CPSDK.Activity.ZWSelectCooperateActivity;
import com.BraroTra.CPSDK.Client.CPSDKClient;
import com.BraroTra.CPSDK.Client.Operation.FolderSyncTask;
import com.BraroTra.CPSDK.Client.Operation.ClientOperation;
import com.BraroTra.CPSDK.Client.ClientManager;
import com.BraroTra.CPSDK.Meta.ZWMetaData;
import com.BraroTra.CPSDK.Utilities.DeviceUtils;
import com.BraroTra.CPSDK.Utilities.TeamManager;
import com.BraroTra.CPSDK.Utilities.DownloadError;
import com.BraroTra.CPSDK.Utilities.ToastHelper;

public class ZWSelectCCLocationFragment extends Fragment{
    private CPSDKClient cpClient;
    private String defaultFileName;
    /**
     * Destination folder. It stays null until a folder is found or picked, and while null it
     * blocks confirming and shows the default location text.
     */
    private ZWMetaData metaData;
    private String teamName;
    private int teamIndex;
    private TextView teamField;
    private TextView locationField;
    private EditText editFileName;
    /**
     * Pending sync task. startSync sets it, and either listener callback or onDestroy (after
     * cancelling) clears it.
     */
    private ClientOperation syncTask = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained across configuration changes, so the picks and any pending sync
        // survive rotation and onCreate runs only once.
        setRetainInstance(true);

        // A "FileName" argument of "plan" gives the default "plan_PDF", which serves as hint,
        // initial text and fallback; ".pdf" is appended only on confirm.
        defaultFileName = getArguments().getString("FileName") + "_PDF";
        cpClient = ClientManager.getInstance().getCPClient();
        teamIndex = TeamManager.getInstance().getCurrentIndex();
        // With no current team (-1), the code falls back to the first team, index 0.
        if (teamIndex == -1) {
            teamIndex = 0;
        }
        teamName = TeamManager.getInstance().getTeamName(teamIndex);
        metaData = TeamManager.getInstance().getTeamMeta(teamIndex);
        // Narrows the team's root meta to its first folder, which becomes the initial destination;
        // a null result leads onCreateView to call startSync.
        metaData = metaData.findFirstFolder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Because the instance is retained, this runs only on final destruction, so a
        // configuration change does not cancel the sync.
        if (syncTask != null) {
            syncTask.cancel();
            syncTask = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(AppResources.LayoutIds.select_cclocation_view, container, false);

        ZWCommonActionbar mCommonActionbar = (ZWCommonActionbar) fragmentView.findViewById(AppResources.ViewIds.cclocation_actionBar);
        mCommonActionbar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before finishing. No result is set, so the caller
                // receives the activity's default cancelled result.
                hideKeyboard();
                getActivity().finish();
            }
        });
        mCommonActionbar.setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();

                // The team is re-checked at confirm time, so an expired team shows a toast and
                // keeps the screen open.
                String teamId = TeamManager.getInstance().getTeamId(teamIndex);
                if (!TeamManager.getInstance().isTeamValid(teamId)) {
                    ToastHelper.showToast(AppResources.StringIds.TeamIsExpired);
                    return;
                }

                // With no destination folder yet (for example while a sync is pending), the tap is
                // silently ignored.
                if (metaData == null) {
                    return;
                }

                String fileName = editFileName.getEditableText().toString();
                // A cleared field falls back to the default, so an empty entry becomes
                // "plan_PDF.pdf" in the result.
                if (fileName == null || fileName.equalsIgnoreCase("")) {
                    fileName = defaultFileName;
                }

                Intent data = new Intent();
                // The result carries the folder's full path and the entered name with ".pdf"
                // appended, so "report" becomes "report.pdf".
                data.putExtra("MetaPath", metaData.getPath());
                data.putExtra("FileName", fileName + ".pdf");
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        });

        editFileName = (EditText) fragmentView.findViewById(AppResources.ViewIds.newFileName);
        editFileName.setHint(defaultFileName);
        editFileName.setText(defaultFileName);
        editFileName.setSelection(editFileName.getText().length());
        fragmentView.findViewById(AppResources.ViewIds.bt_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editFileName.setText("");
            }
        });

        teamField = (TextView) fragmentView.findViewById(AppResources.ViewIds.teamField);
        teamField.setText(teamName);
        fragmentView.findViewById(AppResources.ViewIds.teamGroup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 picks a team; the current index and the code are passed as
                // extras.
                Intent i = new Intent(getActivity(), ZWSelectCooperateActivity.class);
                i.putExtra("TeamIndex", teamIndex);
                i.putExtra("RequestCode", 1);
                startActivityForResult(i, 1);
            }
        });

        locationField = (TextView) fragmentView.findViewById(AppResources.ViewIds.locationField);
        updateLocationText();
        fragmentView.findViewById(AppResources.ViewIds.locationGroup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 2 browses folders starting at the current team's root meta, not at
                // the currently chosen folder.
                Intent i = new Intent(getActivity(), ZWSelectCooperateActivity.class);
                String teamId = TeamManager.getInstance().getTeamId(teamIndex);
                ZWMetaData teamMeta = ClientManager.getInstance().getCPTeamMeta(teamName, teamId);
                i.putExtra("MetaPath", teamMeta.getPath());
                i.putExtra("RequestCode", 2);
                startActivityForResult(i, 2);
            }
        });

        // If no folder was found at creation, a sync of the team root is prepared so that its
        // first folder can fill the location.
        if (metaData == null) {
            startSync();
        }
        return fragmentView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Choosing a new team resets the destination to that team's first folder and discards any
        // earlier folder pick.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle extras = data.getExtras();
                teamIndex = extras.getInt("TeamIndex");
                teamName = TeamManager.getInstance().getTeamName(teamIndex);
                teamField.setText(teamName);
                metaData = TeamManager.getInstance().getTeamMeta(teamIndex);
                metaData = metaData.findFirstFolder();
                updateLocationText();

                // An empty team root prepares a sync, the same fallback onCreateView uses.
                if (metaData == null) {
                    startSync();
                }
            }
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle extras = data.getExtras();
                String metaPath = extras.getString("MetaPath");
                // The picked path is resolved through the client. A failed lookup leaves metaData
                // null, which updateLocationText shows as the default text.
                metaData = cpClient.getMeta(metaPath);
                updateLocationText();
            }
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // editFileName is null until onCreateView has run, and this check keeps an early call from
        // dereferencing it.
        if (editFileName != null) {
            imm.hideSoftInputFromWindow(editFileName.getWindowToken(), 0);
        }
    }

    private void updateLocationText() {
        if (metaData == null) {
            // The light placeholder colour marks that no folder is chosen yet.
            locationField.setText(AppResources.StringIds.DefaultCCLocaion);
            locationField.setTextColor(getResources().getColor(AppResources.ColorIds.zw_light_black1));
        } else {
            // Show the path without its first segment
            String text = metaData.getPath().substring(1);
            // Drops the leading "/" and then the first segment, so "/TeamA/Docs/Q1" becomes
            // "TeamA/Docs/Q1" and then "/Docs/Q1".
            text = text.substring(text.indexOf("/"));
            locationField.setText(text);
            locationField.setTextColor(getResources().getColor(AppResources.ColorIds.zw_light_black2));
        }
    }

    private void startSync() {
        // When offline, nothing is prepared and metaData stays null, so confirm taps keep being
        // ignored.
        if (!DeviceUtils.isNetworkAvailable()) return;

        String teamId = TeamManager.getInstance().getTeamId(teamIndex);
        final ZWMetaData teamMeta = ClientManager.getInstance().getCPTeamMeta(teamName, teamId);

        FolderSyncTask task = new FolderSyncTask();
        syncTask = task;
        task.setClient(ClientManager.getInstance().getCPClient());
        task.setMeta(teamMeta);
        // The sync is non-recursive because only the team root's direct children are needed to
        // find a first folder.
        task.setRecursive(false);
        task.setListener(new ClientOperation.Listener() {
            @Override
            public void onSuccess() {
                // Re-reads the first folder from the synced team root and refreshes the label.
                metaData = teamMeta.findFirstFolder();
                updateLocationText();
                syncTask = null;
            }

            @Override
            public void onError(DownloadError error) {
                // An error only clears the reference; metaData stays null and the default text
                // remains.
                syncTask = null;
            }
        });
    }
}
