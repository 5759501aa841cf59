/*
 * Presents a save-as or export screen where the user edits a file name and picks a destination
 * folder, then hands the choice back to the host activity as an intent result. The destination
 * lives in static fields that the caller must fill before the view is built, and that this
 * fragment reads and overwrites. The location button opens a folder picker whose result replaces
 * the client and meta. A connectivity receiver, registered when the view is created and
 * unregistered when it is destroyed, falls back to the local client's root when the network drops.
 */
package com.BraroTra.CPSDK.Fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.BraroTra.CPSDK.AppResources;
import com.BraroTra.CPSDK.Activity.ZWSelectFolderActivity;
import com.BraroTra.CPSDK.Client.CPSDKClient;
import com.BraroTra.CPSDK.Client.ClientManager;
import com.BraroTra.CPSDK.Fragment.Dialog.ZWConfirmDoSomethingFragment;
import com.BraroTra.CPSDK.Meta.ZWMetaData;
import com.BraroTra.CPSDK.Utilities.DeviceUtils;

public class ZWSaveAsLocationFragment extends Fragment {
  
  private EditText fileNameField;
  private TextView locationField;
  private BroadcastReceiver connectivityReceiver;
  /**
   * These static fields are shared by every instance and must be assigned before onCreateView
   * runs, which dereferences currentMeta and currentClient without null checks.
   */
  public static boolean exportMode;
  public static ZWMetaData currentMeta;
  public static CPSDKClient currentClient;
  public static String defaultFileName;
  public static String fileExtension;
  
  public ZWSaveAsLocationFragment(){

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The retained instance keeps its fields across configuration changes, but onCreateView still
    // runs again each time, so the receiver is registered again for each new view.
    setRetainInstance(true);
  }
  
  @Override
  public void onDestroyView() {
    // Pairs with the registration in onCreateView so that each view registers the receiver only
    // once.
    getActivity().unregisterReceiver(connectivityReceiver);
    super.onDestroyView();
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(AppResources.LayoutIds.saveaslocation, container, false);
    setupActionBar(rootView);
    
    // With a meta at level 4, this switches to the local client's root when there is no network,
    // or when there is a network but no Wi-Fi and the confirm dialog's cloud-save flag is unset.
    if (currentMeta.getLevel() == 4 &&
        (DeviceUtils.isNetworkAvailable() == false
            || (DeviceUtils.isNetworkAvailable() && DeviceUtils.isWifiAvailable() == false
                && !ZWConfirmDoSomethingFragment.sCloudSaveAllowed))
        ) {
      currentClient = ClientManager.getInstance().getLocalClient();
      currentMeta = currentClient.getRootMeta();
    }
    
    fileNameField = (EditText)rootView.findViewById(AppResources.ViewIds.FileName_text);
    fileNameField.setHint(defaultFileName);
    fileNameField.setSingleLine();

    // The default text is set only on a fresh creation, so a restored view keeps the text the
    // EditText saved for itself.
    if (savedInstanceState == null){
      fileNameField.setText(defaultFileName);
    }

    // Puts the cursor after the existing text.
    fileNameField.setSelection(fileNameField.getText().length());
    locationField = (TextView)rootView.findViewById(AppResources.ViewIds.LocationField);
    locationField.setText(currentClient.getDescription()+currentClient.localizedPath(currentMeta));
    
    View locationButtonView = rootView.findViewById(AppResources.ViewIds.LocationButton);
    locationButtonView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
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
        // Client type 101 is the type the save button reports as MetaType 0. Any other client
        // loses its location to the local root once the network is gone.
        if ( currentClient.getClientType() != 101 && DeviceUtils.isNetworkAvailable()==false) {

          currentClient = ClientManager.getInstance().getLocalClient();
          currentMeta = currentClient.getRootMeta();
          locationField.setText(currentClient.getDescription()+currentMeta.getName());
        }
      }
    };

    IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    getActivity().registerReceiver(connectivityReceiver, filter);
    
    return rootView;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Check which request we're responding to
    if (requestCode == 1) {
        // Make sure the request was successful
      if (resultCode == Activity.RESULT_OK){
         Bundle bundleData = data.getExtras();
         int metaType = bundleData.getInt("MetaType");
            // MetaType 0 selects the local client, and 4 selects a client by index, with -2
            // meaning the CP client. This mirrors the encoding the save button writes. Any other
            // value leaves currentClient unchanged.
            switch (metaType) {
                case 0:
                    currentClient = ClientManager.getInstance().getLocalClient();
                    break;
                case 4:
                    int clientIndex= bundleData.getInt("ClientIndex");
                    if (clientIndex == -2) {
                        currentClient = ClientManager.getInstance().getCPClient();
                    } else {
                        currentClient = ClientManager.getInstance().getClientAtIndex(clientIndex);
                    }
                    break;
                default:
                    break;
            }

            // If no client results from the lookup, the activity closes without this method
            // setting a result.
            if (currentClient == null) {
                hideKeyboard();
                getActivity().finish();
                return;
            }

            currentMeta = currentClient.getMeta(bundleData.getString("MetaPath"));
            if (currentMeta == null) {
                hideKeyboard();
                getActivity().finish();
                return;
            }

            if (currentClient == ClientManager.getInstance().getCPClient()) {
                String temp = currentMeta.getName();
                // The first path segment is stripped. A name of "/a/b/c" gives indexOf 2 and shows
                // "/b/c" after the CPCloud label, while "/a" gives -1 and shows "/".
                int start = temp.indexOf("/", 1);
                if (start >= 0) {
                    temp = temp.substring(start);
                } else {
                    temp = "/";
                }

                locationField.setText(getString(AppResources.StringIds.CPCloud) + temp);
                return;
            }

            locationField.setText(currentClient.getDescription() + currentMeta.getName());
            return;
        }
    }
  }
  
  @SuppressWarnings("deprecation")
  private void setupActionBar(View rootView){
    ZWCommonActionbar commonActionbar = (ZWCommonActionbar)rootView.findViewById(AppResources.ViewIds.cclocation_actionBar);
    
    commonActionbar.setTitle(exportMode ? AppResources.StringIds.ExportLocation : AppResources.StringIds.SaveAs);
    // Back Button
    commonActionbar.setLeftBtnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        hideKeyboard();
        getActivity().setResult(Activity.RESULT_CANCELED, null);
        getActivity().finish();
      }
    });
    
    commonActionbar.setRightBtnText(exportMode ? AppResources.StringIds.Export : AppResources.StringIds.Save);
    commonActionbar.setRightBtnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        hideKeyboard();
        // An empty entry falls back to defaultFileName, and the extension is always appended, so
        // "report" with fileExtension "txt" returns "report.txt".
        String fileName = fileNameField.getEditableText().toString();
        if (fileName.isEmpty()) {
          fileName = defaultFileName;
        }
        fileName += "."+fileExtension;
        Intent returnIntent = new Intent();
        
        // The client is encoded with the same MetaType and ClientIndex keys and values that
        // onActivityResult decodes, so the two must change together.
        if (currentClient.getClientType() == 101){
          returnIntent.putExtra("MetaType", 0);
        }else
        {
          returnIntent.putExtra("MetaType", 4);
          if (currentClient == ClientManager.getInstance().getCPClient()) {
            returnIntent.putExtra("ClientIndex", -2);
          } else {
            returnIntent.putExtra("ClientIndex", ClientManager.getInstance().indexOfClient(currentClient));
          }
        }
        // MetaPath carries the meta's name, which is the form getMeta is given when a picker
        // result arrives.
        returnIntent.putExtra("MetaPath", currentMeta.getName());
        returnIntent.putExtra("FileName", fileName);
        getActivity().setResult(Activity.RESULT_OK,returnIntent);
        getActivity().finish();
      }
    });
  }
  
  private void hideKeyboard(){
    // 强制隐藏键盘
    InputMethodManager inputMgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    // The guard avoids reading a window token before the name field has been bound.
    if (fileNameField != null) {
      inputMgr.hideSoftInputFromWindow(fileNameField.getWindowToken(), 0);
    }
  }
}
