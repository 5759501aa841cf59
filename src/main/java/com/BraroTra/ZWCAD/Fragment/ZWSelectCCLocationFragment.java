/*
 * Lets the user choose a PDF file name, a team and a folder within that team, then returns the
 * target path to the calling activity. onCreate seeds the name from the "FileName" argument plus
 * "_PDF". It seeds the team and folder from TeamManager's selected team. The team and folder rows
 * open ZWSelectCooperateActivity with request codes 1 and 2, and onActivityResult updates
 * teamIndex, teamName and metaData from the answer. The confirm button turns metaData and the
 * typed name into a local file path and finishes with RESULT_OK.
 */
package com.BraroTra.ZWCAD.Fragment;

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

import com.ElreVan.Api.Fragment.ZWCommonActionbar;
import com.BraroTra.ZWCAD.Utilities.ExportLicense;
import com.BraroTra.ZWCAD.Utilities.StringUtils;
import com.BraroTra.ZWCAD.Utilities.LocaleManager;
import com.BraroTra.ZWCAD.Utilities.ScreenUtils;
import com.BraroTra.ZWCAD.Utilities.ServerError;
import com.BraroTra.ZWCAD.Activity.ZWSelectCooperateActivity;
import com.BraroTra.ZWCAD.Client.ZWClient;
import com.BraroTra.ZWCAD.Client.Task.CooperateTask;
import com.BraroTra.ZWCAD.Client.Task.MetaTask;
import com.BraroTra.ZWCAD.Client.ClientManager;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.TeamManager;

/**
 * Select location for cc.
 */
public class ZWSelectCCLocationFragment extends Fragment {

    private EditText fileNameField;
    private TextView teamField;
    private TextView locationField;

	/**
	 * Used as the field's hint and initial text, and as the name when the field is left empty.
	 */
	private String defaultFileName;
    private ZWClient client = null;
    /**
     * Index into TeamManager's teams; each team name, meta and path lookup in this fragment goes
     * through it.
     */
    private int teamIndex = 0;
    private String teamName = null;
    /**
     * Folder the PDF goes into. It holds a copy of the team's meta rather than TeamManager's own
     * object.
     */
    private ZWMetaData metaData = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes, so the chosen team, folder and any held task stay
        // with the fragment.
        this.setRetainInstance(true);

        Bundle arg = this.getArguments();
        String fileName = arg.getString("FileName");
		// Example: a "FileName" of "plan" gives "plan_PDF".
		this.defaultFileName = fileName + "_PDF";

		this.client = ClientManager.getInstance().getClient();
        this.teamIndex = TeamManager.getInstance().getSelectedIndex();
        // When no team is selected (-1), the first team is used.
        if (this.teamIndex == -1) {
            this.teamIndex = 0;
        }
        this.teamName = TeamManager.getInstance().getTeamName(this.teamIndex);

        this.metaData = TeamManager.getInstance().getTeamMeta(this.teamIndex);
        this.metaData = this.metaData.copy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a meta load still held in task when the fragment goes away.
        if (this.task != null) {
            this.task.cancel();
            this.task = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.select_cclocation_view, container, false);

		ZWCommonActionbar actionbar = (ZWCommonActionbar)view.findViewById(R.id.cclocation_actionBar);
		actionbar.setLeftBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZWSelectCCLocationFragment.this.hideKeyboard();
                ZWSelectCCLocationFragment.this.getActivity().finish();
			}
		});
		actionbar.setRightBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZWSelectCCLocationFragment.this.hideKeyboard();
                String teamPath = TeamManager.getInstance().getTeamPath(ZWSelectCCLocationFragment.this.teamIndex);
                // Export is refused with a toast when the licence check fails for the team's path.
                if (!ExportLicense.getInstance().isValid(teamPath)) {
                    LocaleManager.showToast(R.string.TeamIsExpired);
                    return;
                }
                // Nothing is returned until a folder is known.
                if (ZWSelectCCLocationFragment.this.metaData == null) {
                    return;
                }
                String inputName = ZWSelectCCLocationFragment.this.fileNameField.getEditableText().toString();
                // An empty field falls back to the default name; the name then passes through
                // StringUtils.fileNameWithExtension with "pdf".
                if (inputName == null || inputName.equalsIgnoreCase("")) {
                    inputName = ZWSelectCCLocationFragment.this.defaultFileName;
                }
                inputName = StringUtils.fileNameWithExtension(inputName, "pdf");
                String pathOnServer = StringUtils.appendPath(ZWSelectCCLocationFragment.this.metaData.getName(), inputName);
				String rootLocalPath = ZWSelectCCLocationFragment.this.client.rootLocalPath();
                // Two appendPath calls join the client's root folder, the folder's server name and
                // the file name, in that order, so the local path mirrors the server path.
                String pathOnLocal = StringUtils.appendPath(rootLocalPath, pathOnServer);

                Intent i = new Intent();
                i.putExtra("FilePath", pathOnLocal);
                // The caller also receives the folder's meta type alongside the path.
                i.putExtra("MetaDataType", ZWSelectCCLocationFragment.this.metaData.getType());
                ZWSelectCCLocationFragment.this.getActivity().setResult(Activity.RESULT_OK, i);
                ZWSelectCCLocationFragment.this.getActivity().finish();
			}
		});

		this.fileNameField = (EditText)view.findViewById(R.id.newFileName);
		this.fileNameField.setHint(this.defaultFileName);
		this.fileNameField.setText(this.defaultFileName);
        this.fileNameField.setSelection(this.fileNameField.getText().length());
		View clearButton = view.findViewById(R.id.bt_clear);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZWSelectCCLocationFragment.this.fileNameField.setText("");
			}
		});

        this.teamField = (TextView)view.findViewById(R.id.teamField);
        this.teamField.setText(this.teamName);
        View teamView = view.findViewById(R.id.teamGroup);
        teamView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
		        Intent intent = new Intent(ZWSelectCCLocationFragment.this.getActivity(), ZWSelectCooperateActivity.class);
		        // Request 1 picks a team; the current team index goes along as "TeamIndex".
		        intent.putExtra("TeamIndex", ZWSelectCCLocationFragment.this.teamIndex);
		        intent.putExtra("RequestCode", 1);
		        ZWSelectCCLocationFragment.this.startActivityForResult(intent, 1);
            }
        });

		this.locationField = (TextView)view.findViewById(R.id.locationField);
		this.updateLocationText();
        View locationView = view.findViewById(R.id.locationGroup);
        locationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
		        Intent intent = new Intent(ZWSelectCCLocationFragment.this.getActivity(), ZWSelectCooperateActivity.class);
                String teamPath = TeamManager.getInstance().getTeamPath(ZWSelectCCLocationFragment.this.teamIndex);
                // The folder picker starts from the team's root meta, found by team name and team
                // path.
                ZWMetaData teamMeta = ClientManager.getInstance().findMeta(ZWSelectCCLocationFragment.this.teamName, teamPath);
		        intent.putExtra("MetaPath", teamMeta.getName());
		        intent.putExtra("RequestCode", 2);
		        ZWSelectCCLocationFragment.this.startActivityForResult(intent, 2);
            }
        });

		// With no folder meta yet, a load from the server is set up.
		if (this.metaData == null) {
			this.loadMetaData();
		}
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1)  {
            if (resultCode == Activity.RESULT_OK) {
                 // A team change resets the folder to that team's meta, so a folder picked for the
                 // previous team is dropped.
                 this.teamIndex = data.getExtras().getInt("TeamIndex");
                 this.teamName = TeamManager.getInstance().getTeamName(this.teamIndex);
                 this.teamField.setText(this.teamName);
                 this.metaData = TeamManager.getInstance().getTeamMeta(this.teamIndex);
                 
                 this.metaData = this.metaData.copy();
                 this.updateLocationText();
				if (this.metaData == null) {
					this.loadMetaData();
				}
            }
        }
        else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                String path = data.getExtras().getString("MetaPath");
                // The returned "MetaPath" is resolved through the client; if that gives null, the
                // label falls back to the default caption.
                this.metaData = this.client.getMeta(path);
                this.updateLocationText();
            }
        }
    }

    private void hideKeyboard() {
        InputMethodManager inputMgr = (InputMethodManager)this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (fileNameField != null) {
            inputMgr.hideSoftInputFromWindow(fileNameField.getWindowToken(), 0);
        }
    }

	/**
	 * Task set up by loadMetaData and cancelled in onDestroy; its listener sets it back to null on
	 * success or error.
	 */
	private MetaTask task = null;

	private void updateLocationText() {
		if (this.metaData == null) {
			// With no folder yet, a default caption is shown in the lighter colour.
			this.locationField.setText(R.string.DefaultCCLocaion);
			this.locationField.setTextColor(this.getResources().getColor(R.color.zw_light_black1));
		}
		else {
            String path = this.metaData.getName();
            String realPath = path.substring(1);
            // Drops the first path segment. Example: "/TeamA/Drawings/Site" becomes
            // "TeamA/Drawings/Site" and then "/Drawings/Site". The name must hold a slash after
            // its first character, or indexOf returns -1 and substring throws.
            realPath = realPath.substring(realPath.indexOf("/"));
			this.locationField.setText(realPath);
			this.locationField.setTextColor(this.getResources().getColor(R.color.zw_light_black2));
		}
	}

	private void loadMetaData() {
		// Offline, nothing is set up and the label keeps its current text.
		if (!ScreenUtils.isOnline()) {
			return;
		}
        final ZWSelectCCLocationFragment host = this;
        String teamPath = TeamManager.getInstance().getTeamPath(this.teamIndex);
        // The team's root meta is both the target of the task and the source of the copy taken on
        // success.
        final ZWMetaData meta = ClientManager.getInstance().findMeta(this.teamName, teamPath);
        CooperateTask t = new CooperateTask();
        this.task = t;
        t.setClient(ClientManager.getInstance().getClient());
        t.setMeta(meta);
        t.setSilent(false);
        t.setSyncListener(new MetaTask.SyncListener() {
            @Override
            public void onSuccess() {
                // On success a fresh copy of the root meta becomes the folder and the label is
                // redrawn; on error only the task reference is cleared.
                host.metaData = meta.copy();
				host.updateLocationText();
                host.task = null;
            }

            @Override
            public void onError(ServerError error) {
                host.task = null;
            }
        });
	}

}
