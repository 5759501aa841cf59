/*
 * Shows the dialog where the user names the file and picks a folder for Save As or export, then
 * hands a new metadata entry to the viewer activity. The caller fills the static fields before
 * showing it. onCreateDialog, the connectivity receiver and onActivityResult all read and
 * overwrite currentClient and currentMeta, so the chosen location is kept when the fragment is
 * re-created. The location button opens a folder picker whose answer comes back through
 * onActivityResult with request code 1. The receiver registered in onCreateDialog is unregistered
 * in onDestroy.
 */
package com.BraroTra.ZWCAD.Fragment.Dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.BraroTra.ZWCAD.Activity.ZWDwgViewerActivity;
import com.BraroTra.ZWCAD.Activity.ZWSelectFolderActivity;
import com.BraroTra.ZWCAD.Client.ZWClient;
import com.BraroTra.ZWCAD.Client.ZWClientList;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.DeviceUtils;
import com.BraroTra.ZWCAD.Utilities.StringUtils;

public class ZWSaveAsLocationFragment extends ZWBaseDialogFragment {
	/**
	 * Set by the caller before the dialog is shown; onCreateDialog dereferences currentMeta and
	 * currentClient at once, so neither may be null at that point.
	 */
	static public String fileName;
	static public String defaultExtension;
	static public ZWClient currentClient;
	static public ZWMetaData currentMeta;
	static public boolean exportMode = false;

	private EditText fileNameEdit;
	private Button locationButton;

	private BroadcastReceiver connectivityReceiver;

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Pairs with the registration in onCreateDialog; without it the receiver would keep
		// rewriting the static location after the dialog is gone.
		getActivity().unregisterReceiver(connectivityReceiver);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Fall back to the local client when the cloud location can't be used on the current connection.
		if (currentMeta.getMetaType() == 4 &&
			(!DeviceUtils.isNetworkConnected() ||
			 DeviceUtils.isNetworkConnected() && !DeviceUtils.isWifiConnected() && !ZWConfirmDoSomethingFragment.doNotRemind)) {
			currentClient = ZWClientList.getInstance().getLocalClient();
			currentMeta = currentClient.getRootMeta();
		}

		View view = LayoutInflater.from(getActivity()).inflate(R.layout.saveaslocation, null);

		fileNameEdit = (EditText) view.findViewById(R.id.FileName_text);
		fileNameEdit.setHint(fileName);
		fileNameEdit.setSingleLine();
		// Only on first creation; after re-creation the EditText restores the text the user had
		// typed.
		if (savedInstanceState == null) {
			fileNameEdit.setText(fileName);
		}
		// Puts the cursor after the name, so typing appends to the default.
		fileNameEdit.setSelection(fileNameEdit.getText().length());

		locationButton = (Button)view.findViewById(R.id.LocationButton);

		// The first label uses localizedPath, while later relabels in the receiver and
		// onActivityResult use getPath.
		locationButton.setText(currentClient.getDescription() + currentClient.localizedPath(currentMeta));

		locationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ZWSelectFolderActivity.class);
				intent.putExtra("MetaType", -1);
				intent.putExtra("ClientIndex", -1);
				intent.putExtra("MetaPath", "");
				intent.putExtra("ConfirmType", ZWConfirmDoSomethingFragment.ConfirmType.SAVE_AS);

				// Request code 1 is the only code onActivityResult handles.
				startActivityForResult(intent, 1);
			}
		});

		connectivityReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Keeps the location for client type 101 or while still connected; otherwise it
				// moves the target to the local client's root and relabels the button.
				if (currentClient.getClientType() == 101 ||
					DeviceUtils.isNetworkConnected()) {
					return;
				}

				currentClient = ZWClientList.getInstance().getLocalClient();
				currentMeta = currentClient.getRootMeta();
				locationButton.setText(currentClient.getDescription() + currentMeta.getPath());
			}
		};

		IntentFilter connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		getActivity().registerReceiver(connectivityReceiver, connectivityFilter);

		DialogInterface.OnClickListener clickOkListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String tmpFileName = fileNameEdit.getEditableText().toString();
				// An empty field falls back to the default: clearing the text when fileName is
				// "plan" saves "plan" with defaultExtension added by fileNameWithExtension.
				if (tmpFileName.isEmpty()) {
					tmpFileName = fileName;
				}

				String saveFileName = StringUtils.fileNameWithExtension(tmpFileName, defaultExtension);

				ZWMetaData metaData = new ZWMetaData();
				metaData.setFileExtension(defaultExtension);
				metaData.setContentType((String)null);
				// Client type 101 gives meta type 0 and any other client gives 4, the same two
				// values onActivityResult maps back to clients.
				if (currentClient.getClientType() == 101) {
					metaData.setMetaType(0);
				} else {
					metaData.setMetaType(4);
				}
				metaData.setParent(currentMeta);
				// The new entry's path is the chosen folder's path joined with the full file name.
				metaData.setPath(StringUtils.appendPath(currentMeta.getPath(), saveFileName));

				((ZWDwgViewerActivity)getActivity()).saveAsWithOverwrite(currentClient, metaData, exportMode);
			}
		};

		DialogInterface.OnClickListener clickCancelListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				((ZWDwgViewerActivity)getActivity()).cancelSaveAs();
			}
		};

		int titleResId = exportMode ? R.string.ExportLocation : R.string.SaveAs;
		int positiveResId = exportMode ? R.string.Export : R.string.Save;

		AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setTitle(titleResId)
				.setView(view)
				.setPositiveButton(positiveResId, clickOkListener)
				.setNegativeButton(R.string.Cancel, clickCancelListener)
				.create();

		// Neither Back nor an outside touch closes it, so it ends through Save/Export, Cancel, or
		// removal by onActivityResult.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		return dialog;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 1:
				if (resultCode == Activity.RESULT_OK) {
					Bundle bundle = data.getExtras();

					int metaType = bundle.getInt("MetaType");
					// A metaType other than 0 or 4 leaves the previous client in place.
					switch (metaType) {
						case 0:
							currentClient = ZWClientList.getInstance().getLocalClient();
							break;
						case 4:
							currentClient = ZWClientList.getInstance().getClientAtIndex(bundle.getInt("ClientIndex"));
							break;
					}

					// If the picked client or folder cannot be resolved, the dialog removes itself
					// instead of showing an unusable location.
					if (currentClient == null) {
						FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
						ft.remove(this);
						ft.commit();
						return;
					}

					String metaPath = bundle.getString("MetaPath");
					currentMeta = currentClient.getMeta(metaPath);

					if (currentMeta == null) {
						FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
						ft.remove(this);
						ft.commit();
						return;
					}

					locationButton.setText(currentClient.getDescription() + currentMeta.getPath());
				} else if (resultCode == Activity.RESULT_CANCELED) {
					FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
					ft.remove(this);
					ft.commit();
				}
				break;
		}
	}
}
