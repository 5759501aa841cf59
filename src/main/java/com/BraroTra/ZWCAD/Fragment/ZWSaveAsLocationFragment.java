/*
 * Collects a file name, a destination folder and, when saving a dwg or dxf file, a drawing version
 * and format, then returns them to the hosting activity as a result intent. The caller fills the
 * static fields (name, extension, client, folder meta, export flag and type) before the view is
 * built. onCreateView dereferences currentMeta, currentClient and defaultExtension, so they must
 * be non-null by then. The folder, version and format rows each launch a picker activity with
 * request codes 1, 2 and 3, and onActivityResult writes each pick back into
 * currentClient/currentMeta, selectedVersion or saveType. The save button reads that state, builds
 * the local path and finishes; the exits handled here clear the static state first.
 */
package com.BraroTra.ZWCAD.Fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ElreVan.Api.Activity.ZWDwgOperationWithTitleActivity;
import com.ElreVan.Api.Fragment.Dialog.ZWConfirmDoSomethingFragment;
import com.ElreVan.Api.Fragment.ZWCommonActionbarCenter;
import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.View.ZWImageButton;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Activity.ZWSelectFolderActivity;
import com.BraroTra.ZWCAD.Client.ZWClient;
import com.BraroTra.ZWCAD.Client.ClientManager;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;

import app.error.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ZWSaveAsLocationFragment extends Fragment {
	private TextView locationText;
	private EditText nameEdit;
	private TextView versionText;
	private TextView formatText;
	/**
	 * These static fields are shared with the code that opens this screen; resetState sets name,
	 * extension, client and meta back to null, while isExport and exportType keep their values.
	 */
	public static String defaultName;
	public static String defaultExtension;
	public static ZWClient currentClient;
	public static ZWMetaData currentMeta;
	public static boolean isExport;
	public static int exportType;
	/**
	 * -1 means no format was chosen, so saving keeps defaultExtension; 0 selects dwg and 1 selects
	 * dxf, matching the values in formatMap.
	 */
	public int saveType = -1;
	/**
	 * Holds a value taken from versionMap (23 to 33), not a position in versionLabels; it is read
	 * from and written to shared preferences.
	 */
	public int selectedVersion;
	private BroadcastReceiver networkReceiver;
	/**
	 * versionMap gives each label its stored version value, while versionValues and versionLabels
	 * are parallel lists handed to the picker, with versionValues holding positions 0 to 5.
	 */
	private Map<String, Integer> versionMap;
	ArrayList<Integer> versionValues;
	ArrayList<String> versionLabels;
	private Map<String, Integer> formatMap;
	ArrayList<Integer> formatValues;
	ArrayList<String> formatLabels;

	/**
	 * Clears the shared static selection so that a later opening of this screen does not reuse an
	 * old client, folder or name.
	 */
	private void resetState() {
		hideKeyboard();

		currentClient = null;
		currentMeta = null;
		defaultName = null;
		defaultExtension = null;
	}

	/**
	 * The hide call is skipped when the view was never built, because nameEdit then has no window
	 * token to pass.
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if(nameEdit != null) {
			imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
		}
	}

	private void setupActionBar(View view) {
		ZWCommonActionbarCenter actionBar = (ZWCommonActionbarCenter)view.findViewById(R.id.titlebar);
		actionBar.setTitle(isExport ? R.string.export: R.string.save_as);
		actionBar.setLeftBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel clears state before finishing, so the caller gets RESULT_CANCELED with no
				// data.
				resetState();
				getActivity().setResult(Activity.RESULT_CANCELED, null);
				getActivity().finish();
			}
		});
		actionBar.setRightBtnText(isExport ? R.string.action_bar_export: R.string.action_bar_save);
		actionBar.setRightBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The empty check runs before trimming, so only a truly empty field falls back to
				// defaultName; a whitespace-only entry is trimmed to an empty string and then
				// judged by isFileNameLegal.
				String name = nameEdit.getEditableText().toString();
				if(name.isEmpty()) {
					name = defaultName;
				}
				name = name.trim();
                
                if(!ZWString.isFileNameLegal(name))
                {
                    ToastHelper.showMessageById(R.string.illegal_file_name);
                    return;
                }else if(name.length()>80){
                	ToastHelper.showMessageById(R.string.file_name_too_long);
                	return;
                }

                // With saveType -1, as for export or for extensions other than dwg/dxf, the
                // original extension is kept. For example, the input " plan " with saveType 1
                // becomes "plan.dxf".
                String extension = defaultExtension;

                if(saveType == 0)
                {
                    extension = "dwg";
                }
                else if(saveType == 1)
                {
                    extension = "dxf";
                }
                
                name += "." + extension;

				// The name is joined under the chosen folder and then under the client's local
				// root, so a folder meta named "/docs" gives the root path joined with
				// "/docs/plan.dxf".
				String defaultPath = ZWString.stringByAppendPathComponent(currentMeta.getName(), name);
				String localPath = ZWString.stringByAppendPathComponent(currentClient.rootLocalPath(), defaultPath);

				// A client whose type is not 101 reports meta type 5 to the caller; type 101
				// reports 0.
				int metaType = 0;
				if(currentClient.getClientType() != 101) {
					metaType = 5;
				}

				Intent result = new Intent();
                result.putExtra("FilePath", localPath);
                result.putExtra("IsExport", isExport);
                result.putExtra("MetaDataType", metaType);
                result.putExtra("ExportType", exportType);
                result.putExtra("SaveType", saveType);

                // State is cleared only after the intent is built, because the lines above still
                // read currentMeta, currentClient and defaultExtension.
                resetState();
				getActivity().setResult(Activity.RESULT_OK, result);
				getActivity().finish();
			}
		});
	}


	/**
	 * Fills the picker tables; onCreateView calls this only while versionLabels is empty, so a
	 * retained instance gets no duplicate entries. Position i in versionLabels pairs with value i
	 * in versionValues, and versionMap gives the stored value, e.g. position 1 is "2013", stored
	 * as 31.
	 */
	private void populateOptions()
	{
		versionMap.put("2018", 33);
		versionMap.put("2013", 31);
		versionMap.put("2010", 29);
		versionMap.put("2007", 27);
		versionMap.put("2004", 25);
		versionMap.put("2000", 23);
		versionLabels.add("2018");
		versionValues.add(0);
		versionLabels.add("2013");
		versionValues.add(1);
		versionLabels.add("2010");
		versionValues.add(2);
		versionLabels.add("2007");
		versionValues.add(3);
		versionLabels.add("2004");
		versionValues.add(4);
		versionLabels.add("2000");
		versionValues.add(5);

		formatMap.put("dwg", 0);
		formatMap.put("dxf", 1);
		formatLabels.add("dwg");
		formatValues.add(0);
		formatLabels.add("dxf");
		formatValues.add(1);
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
    	// Request code 1 is the folder picker, 2 the version picker and 3 the format picker, as
    	// started by the click listeners in onCreateView.
    	if(requestCode==1){
    		if(resultCode == Activity.RESULT_OK){
    			 Bundle extras = data.getExtras();
                 int metaType = extras.getInt("MetaType");
                 // A meta type other than 0 or 5 leaves currentClient as it was.
                 switch (metaType) {
		             case 0: {
		                 currentClient = ClientManager.getInstance().getLocalClient();
		                 break;
		             }
		             case 5: {
		                 int clientSelect = extras.getInt("ClientIndex");
		                 // Client index -2 selects the client from getCpClient; any other index is
		                 // looked up through getClient.
		                 if (clientSelect == -2) {
		                     currentClient = ClientManager.getInstance().getCpClient();
		                 } else {
		                     currentClient = ClientManager.getInstance().getClient(clientSelect);
		                 }
		                 break;
		             }
            	}
            	// Without a client or folder no path can be built, so the screen clears state and
            	// closes without setting a result.
            	if(currentClient ==null) {
            		resetState();
		            getActivity().finish();
		            return;
            	}
                currentMeta = currentClient.getMeta(extras.getString("MetaPath"));

                if(currentMeta == null) {
                	resetState();
		            getActivity().finish();
		            return;       	
                }
		        // For this client the first path segment is replaced by the root label. For
		        // "/abc/def" the second slash is at index 4, so "/def" follows the label; a path
		        // with no second slash shows just "/".
		        if(currentClient == ClientManager.getInstance().getCpClient()){
		        	String currentPath = currentMeta.getName();
		        	int clientIndex = currentPath.indexOf("/",1);
	                String path = "/";
	                if (clientIndex >= 0) {

	                    path = currentPath.substring(clientIndex);
	                }
   					locationText.setText(getString(R.string.root)+path);
   				}
    			else {
    				locationText.setText(currentClient.getDescription() + currentMeta.getName());
    			}   
            
    		}
    	}else if(requestCode==2){
    		if(resultCode == Activity.RESULT_OK){
    			// The picker returns a position in versionLabels, or 0 if the extra is absent.
    			// Position 3 gives "2007", whose map value 27 becomes selectedVersion.
    			int selectedIndex = data.getIntExtra("SelectedIndex", 0);
    			String text= versionLabels.get(selectedIndex);
                versionText.setText(text);
                for(String versionTitle : versionMap.keySet()) {
	                if(versionTitle.equals(text)) {
                        selectedVersion = versionMap.get(versionTitle);
	                }
	            }
                // The choice is stored as the default version that onCreate reads the next time
                // this fragment is created; commit writes it synchronously.
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		        SharedPreferences.Editor editor = sharedPreferences.edit();
		        editor.putInt(getString(R.string.app_settings_defaultVersion), selectedVersion);
		        editor.commit();
    		}
    	}else if(requestCode==3){
    		if(resultCode == Activity.RESULT_OK){
    			// Format uses the same lookup: position 1 gives "dxf" and sets saveType to 1.
    			int selectedIndex = data.getIntExtra("SelectedIndex", 0);
                String text= formatLabels.get(selectedIndex);
                formatText.setText(text);
                for(String formatTitle : formatMap.keySet()) {
	                if(formatTitle.equals(text)) {
	                    saveType = formatMap.get(formatTitle);
	                }
	            }
    		}
    	}
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps saveType, selectedVersion and the option lists across
		// configuration changes while the view is rebuilt.
		setRetainInstance(true);
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
	    // 31 is the value versionMap gives to "2013", and it is used when no default has been
	    // saved.
	    selectedVersion = sharedPreferences.getInt(getString(R.string.app_settings_defaultVersion), 31);
		versionValues=new ArrayList<Integer>();
     	versionLabels=new ArrayList<String>();
     	versionMap=new HashMap<String, Integer>();
     	formatValues=new ArrayList<Integer>();
     	formatLabels=new ArrayList<String>();
     	formatMap=new HashMap<String, Integer>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fragment_save_as_and_export_location, container, false);

		setupActionBar(fragmentView);
		// When the folder meta has sort mode 5, the destination falls back to the local client's
		// root if there is no network. It also falls back when the network is not Wi-Fi and
		// ZWConfirmDoSomethingFragment.skipConfirm is false.
		if(currentMeta.getSortMode() == 5) {
			if(!ElreVan_Api_Utility.checkNetWorkAvailable() ||
				(ElreVan_Api_Utility.checkNetWorkAvailable() &&
				!ElreVan_Api_Utility.isWifiConnected() &&
				!ZWConfirmDoSomethingFragment.skipConfirm)) {

				currentClient = ClientManager.getInstance().getLocalClient();
				currentMeta = currentClient.getRootMeta();
			}
		}
		nameEdit = (EditText)fragmentView.findViewById(R.id.fileName);
		nameEdit.setHint(defaultName);
        nameEdit.setSingleLine();
		// A rebuilt view restores the EditText's own text, so the default name is written only on
		// first creation; the cursor is then moved to the end.
		if (savedInstanceState == null) {
	        nameEdit.setText(defaultName);
		}
		
        
        nameEdit.setSelection(nameEdit.getText().length());

		ZWImageButton deleteButton = (ZWImageButton)fragmentView.findViewById(R.id.deleteButton);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nameEdit.setText("");
			}
		});

		locationText = (TextView)fragmentView.findViewById(R.id.path);
		locationText.setText(currentClient.getDescription() + currentClient.localizedPath(currentMeta));

		View layout = fragmentView.findViewById(R.id.pathLayout);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ZWSelectFolderActivity.class);
		        intent.putExtra("MetaType", -1);
		        intent.putExtra("ClientIndex", -1);
		        intent.putExtra("MetaPath", "");
		        intent.putExtra("ConfirmType", ZWConfirmDoSomethingFragment.ConfirmType.SAVE_AS);

				startActivityForResult(intent, 1);
			}
		});
		
		// Version and format rows appear only when saving (not exporting) a dwg or dxf file.
		// saveType takes its default from the extension only while it is still -1, so a choice
		// kept by the retained instance survives. Export and other extensions hide the rows and
		// leave saveType at -1.
		if(!isExport&&(defaultExtension.equalsIgnoreCase("dwg")||defaultExtension.equalsIgnoreCase("dxf"))){
			if(saveType == -1 && defaultExtension.equalsIgnoreCase("dwg")){
				saveType=0;
			}
			if(saveType == -1 && defaultExtension.equalsIgnoreCase("dxf")){
				saveType=1;
			}
		}else{
			fragmentView.findViewById(R.id.versionRow).setVisibility(View.GONE);
			fragmentView.findViewById(R.id.lineVersion).setVisibility(View.GONE);
			fragmentView.findViewById(R.id.formatRow).setVisibility(View.GONE);
			fragmentView.findViewById(R.id.lineFormat).setVisibility(View.GONE);
		} 
	
		View versionLayout=fragmentView.findViewById(R.id.versionLayout);
		versionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ZWDwgOperationWithTitleActivity.class);
				// The picker opens at position 1 unless some label's map value equals
				// selectedVersion; for example, selectedVersion 25 finds "2004" at position 4.
				int selectedIndex=1;
	            for (String versionText : versionMap.keySet()) {
	                int value = versionMap.get(versionText);
	                if(value == selectedVersion) {
	                	selectedIndex=versionLabels.indexOf(versionText);
	                } 
	            }
				intent.putIntegerArrayListExtra("OptionIndexArray", versionValues);
                intent.putStringArrayListExtra("OptionTextArray", versionLabels);
                intent.putExtra("SelectedIndex", selectedIndex);
                intent.putExtra("OptionTitle", R.string.dwg_file_version);
                intent.putExtra("OptionSuffix", "");
                intent.putExtra("DissmissWhenSelect", true);
				startActivityForResult(intent, 2);
			}
		});

		View formatLayout=fragmentView.findViewById(R.id.formatLayout);
		formatLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ZWDwgOperationWithTitleActivity.class);
				// Format uses the same search; with saveType -1 no value matches, so the picker
				// opens at position 1.
				int selectedIndex=1;
                for (String versionText : formatMap.keySet()) {
	                int value = formatMap.get(versionText);
	                if(value == saveType) {
	                	selectedIndex=formatLabels.indexOf(versionText);
	                }
	            }
				intent.putIntegerArrayListExtra("OptionIndexArray", formatValues);
                intent.putStringArrayListExtra("OptionTextArray", formatLabels);
                intent.putExtra("SelectedIndex", selectedIndex);
                intent.putExtra("OptionTitle", R.string.file_format);
                intent.putExtra("OptionSuffix", "");
                intent.putExtra("DissmissWhenSelect", true);
				startActivityForResult(intent, 3);
			}
		});
		versionText = (TextView)fragmentView.findViewById(R.id.version);
		formatText = (TextView)fragmentView.findViewById(R.id.format);

		if(versionLabels.isEmpty()) {
			populateOptions();
		}
        // Shows the label whose value equals selectedVersion; a stored value missing from the map
        // leaves the text as laid out.
        for (String versionTitle : versionMap.keySet()) {
            int value = versionMap.get(versionTitle);
            if(value == selectedVersion) {
                versionText.setText(versionTitle);
            }
        }

        // With saveType -1 no format label matches, so none is shown.
        for (String formatTitle : formatMap.keySet()) {
			int value = formatMap.get(formatTitle);
			if(value == saveType) {
				formatText.setText(formatTitle);
	        }
        }

        // On a connectivity change, a client whose type is not 101 is swapped for the local root
        // when the network is gone, and the location text is updated to match.
        networkReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if(currentClient.getClientType() != 101) {
					if(!ElreVan_Api_Utility.checkNetWorkAvailable()) {
						currentClient = ClientManager.getInstance().getLocalClient();
						currentMeta = currentClient.getRootMeta();

						locationText.setText(currentClient.getDescription() + currentMeta.getName());
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// The receiver accepts broadcasts only from senders holding the named permission. It is
		// registered each time the view is built and unregistered in onDestroyView, so the two
		// calls must stay paired.
		getActivity().registerReceiver(networkReceiver, filter, "com.ElreVan.Api.permission.BROADCAST", null);

		return fragmentView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(networkReceiver);
		super.onDestroyView();
	}
}
