/*
 * Shows and edits one client's settings (its description and, for basic-authentication clients,
 * the user name, password and server URL) and commits them to the shared ClientManager. The
 * arguments from newInstance decide between editing the client stored at ClientIndex and creating
 * a new client of ClientType when the index is negative. The right action-bar button leads to
 * saveClient or saveOfflineClient. Each validates the input, runs an asynchronous file operation
 * against the client and, on success, adds the client to ClientManager and leaves through
 * finishWithResult. pendingRequest tracks the running operation so onDestroy can cancel it.
 */
package com.BraroTra.ZWCAD.Fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ElreVan.Api.Activity.ActivityDispatch;
import com.ElreVan.Api.Fragment.ZWCommonActionbarCenter;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;
import com.BraroTra.ZWCAD.Activity.ZWClientActivity;
import com.BraroTra.ZWCAD.Client.ClientManager;
import com.BraroTra.ZWCAD.Client.ClientTypes;
import com.BraroTra.ZWCAD.Client.ZWBasicAuthClient;
import com.BraroTra.ZWCAD.Client.ZWClient;
import com.umeng.R;

import app.error.ErrorInfo;
import app.error.ToastHelper;

import app.fileops.FileOperation;
import app.fileops.OpenFileOperation;
import app.fileops.SaveFileOperation;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import app.file.DialogHelper;

public class ZWClientInfoFragment extends Fragment {
	private ZWClient client;
	private EditText descriptionEdit;
	private EditText userNameEdit;
	private EditText passwordEdit;
	private EditText serverUrlEdit;
	private ZWCommonActionbarCenter actionBar;
	/**
	 * The description the client had when the fragment was created. It is restored into the field
	 * when the user clears it, and it is also shown as the field's hint.
	 */
	private String originalDescription = null;
	/**
	 * The operation started by addNetworkClient or addBasicAuthClient that has not yet finished.
	 * Both listener callbacks clear it, and onDestroy cancels it if it is still set.
	 */
	private FileOperation pendingRequest = null;
	
	/**
	 * Returns false only when a client at an index other than this fragment's ClientIndex already
	 * has the entered description, compared case-insensitively. An empty entry is reset to
	 * originalDescription and accepted. Example: with clients "Home" and "Work" and this fragment
	 * at index 1, typing "home" shows the toast and returns false.
	 */
	private boolean validateDescription() {
		String newDescription = descriptionEdit.getText().toString();
		if(newDescription == null || newDescription.equalsIgnoreCase("")) {
			descriptionEdit.setText(originalDescription);
			return true;
		}
		Bundle args = getArguments();
		int clientIndex = args.getInt("ClientIndex");
		for(int i = 0; i < ClientManager.getInstance().getClientCount(); i++) {
			if(i != clientIndex) {
				ZWClient client = ClientManager.getInstance().getClient(i);
				if(client.getDescription().equalsIgnoreCase(newDescription)) {
					ToastHelper.showMessageById(R.string.String_Tips_ClientNameExist);
					return false;
				}				 
			}
		}
		return true;
	}
	
	private ErrorInfo validateInput() {
		if(userNameEdit.getEditableText().toString().equals("")) {
			return ErrorInfo.fromCode(15);
		}
		
		if(passwordEdit.getEditableText().toString().equals(""))   {
			return ErrorInfo.fromCode(16);
		}
		
		boolean validUrl = true;
		URI baseURL = null;
		try {
			baseURL = new URI(serverUrlEdit.getEditableText().toString());
		} catch (URISyntaxException e) {
			return ErrorInfo.fromCode(14);
		}
		
		// only absolute http(s) server addresses are accepted
		if(serverUrlEdit.getEditableText().toString().equals("")
			|| baseURL.getHost() == null 
			|| baseURL.getScheme() == null 
			|| (!baseURL.getScheme().equals("http") && !baseURL.getScheme().equals("https"))) {
				validUrl = false;
		}		
			
		if(!validUrl) {
			return ErrorInfo.fromCode(14);
		}
		// Duplicate check: only other clients of exactly the same class are compared. A same-class
		// client with a fixed server URL clashes on user name alone. Otherwise a clash needs both
		// the host and the user name to match, case-insensitively. A stored URL that java.net.URL
		// rejects makes that client be skipped.
		for (int i = 0; i < ClientManager.getInstance().getClientCount(); i++) {
			ZWClient sync = ClientManager.getInstance().getClient(i);
			if(sync == client) {
				continue;
			}
			
			if(!sync.getClass().equals(client.getClass()))
				continue;
			
			// The cast holds because the class equals this client's class, and saveClient calls
			// validateInput only for basic-auth clients.
			ZWBasicAuthClient auth = (ZWBasicAuthClient) sync;
			if(auth.isConstServerUrl()) {
				if(auth.getUserName().equalsIgnoreCase(userNameEdit.getEditableText().toString())) {
					return ErrorInfo.fromCode(17);
				}
				continue;
			}
			
			try {
				URL auUrl = new URL(auth.getServerUrl());
				URL aliyunUrl = new URL(serverUrlEdit.getEditableText().toString());
				
				if(auUrl.getHost().equalsIgnoreCase(aliyunUrl.getHost())
						&& auth.getUserName().equalsIgnoreCase(userNameEdit.getEditableText().toString())) {
					return ErrorInfo.fromCode(17);
				}
			} catch (MalformedURLException e) {
			}
		}
		return null;
	}
	
	/**
	 * Hides the keyboard, then leaves this screen. On success, the activity result carries the
	 * client's current ClientManager index under ClientIndex. An edited client (ClientIndex >= 0)
	 * pops the back stack when there is an entry; otherwise the activity finishes. On cancel or
	 * failure, the back stack is popped if it is non-empty, else the activity finishes.
	 */
	private void finishWithResult(boolean isSuccess) {
		hideKeyboard();
		FragmentManager fm = getFragmentManager();
		if(isSuccess) {
			Intent intent = new Intent();
	        intent.putExtra("ClientIndex", ClientManager.getInstance().indexOfClient(client));
	        Activity activity = getActivity();
	        activity.setResult(Activity.RESULT_OK, intent);
	        
			Bundle args = getArguments();
			if(args.getInt("ClientIndex") >= 0 && fm.getBackStackEntryCount() >= 1) {
				fm.popBackStack();
			}else {
				getActivity().finish();
			}
		}else {
			if(fm.getBackStackEntryCount() < 1) {
				getActivity().finish();
			}else {
				fm.popBackStack();
			}
		}
	}
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Without a focused view there is no window token to hide the keyboard from.
		if(getActivity().getWindow().getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getActivity().getWindow().getCurrentFocus().getWindowToken(), 0);
		}	
	}
	
	/**
	 * Posts ActivityDispatch.dispatchRefresh to the activity held by
	 * ZWClientActivity.clientHandler. It is the counterpart of showProgress's dispatchReset and
	 * runs after the basic-auth operation ends and from onDestroy.
	 */
	private void dismissProgress() {
		ZWClientActivity.clientHandler.post(new Runnable() {

			@Override
			public void run() {
				
				ActivityDispatch.dispatchRefresh(ZWClientActivity.clientHandler.getActivity());
			}
			
		});
	}
	
	/**
	 * A negative clientIndex makes onCreate build a new client of clientType. Otherwise the
	 * existing client at that index is edited and clientType is not read.
	 */
	public static ZWClientInfoFragment newInstance(int clientIndex, int clientType) {
		ZWClientInfoFragment fragment = new ZWClientInfoFragment();
		Bundle args = new Bundle();
		args.putInt("ClientIndex", clientIndex);
		args.putInt("ClientType", clientType);
		fragment.setArguments(args);
		
		return fragment;		
	}
	/**
	 * Used for clients that are neither basic-auth nor carry a user id. After the description
	 * check, it connects through addNetworkClient.
	 */
	private void saveOfflineClient() {
		if(!validateDescription()) {
			return;
		}
		addNetworkClient();
	}
	/**
	 * Requires a network, applies the typed description, then runs an OpenFileOperation against
	 * the client, with errors shown through the host handler. Success adds the client to
	 * ClientManager and closes with a result. Failure restores the previous description and closes
	 * as cancelled.
	 */
	private void addNetworkClient() {
		if(!ElreVan_Api_Utility.checkNetWorkAvailable()) {
			ToastHelper.showMessageById(R.string.String_NoNetWork);
			return;
		}
		
		final String previousDescription = client.getDescription();
		client.setDescription(descriptionEdit.getEditableText().toString());
	
		OpenFileOperation requestOperation = new OpenFileOperation();
			
		requestOperation.setSourceClient(client);
		requestOperation.setHost(ZWClientActivity.clientHandler);
		requestOperation.setShowErrors(true);
				
		pendingRequest = requestOperation;
		requestOperation.start(new FileOperation.OperationListener() {
			
			@Override
			public void onSuccess() {
				pendingRequest = null;
				ClientManager.getInstance().addClient(client);
				finishWithResult(true);
			}
			
			@Override
			public void onError(ErrorInfo error) {
				pendingRequest = null;
				client.setDescription(previousDescription);
				finishWithResult(false);
			}
		});
	}

	/**
	 * A client with a user id only has its description saved. For a basic-auth client, the input
	 * and network are checked first. Then a fresh instance of the same class is filled from the
	 * form and passed to addBasicAuthClient, so the stored client changes only after that
	 * operation succeeds.
	 */
	private void saveClient() {
		if(!validateDescription()) {
			return;
		}
		
		if(client.getUserId() != null) {
			saveDescriptionChange();
		}else if(client.isBasicAuthentication()){
			ErrorInfo error = validateInput();
			if(error != null) {
				ToastHelper.showMessageById(error.getMessageResId());
				return;
			}
			if(!ElreVan_Api_Utility.checkNetWorkAvailable()) {
				ToastHelper.showMessageById(R.string.String_NoNetWork);
				return;
			}
			ZWBasicAuthClient aliyunClient = (ZWBasicAuthClient) this.client;
			
			ZWBasicAuthClient tempAliyunClient;
			try {
				// newInstance needs an accessible no-argument constructor; if it throws, the save
				// stops here.
				tempAliyunClient = (ZWBasicAuthClient) aliyunClient.getClass().newInstance();
				tempAliyunClient.setUserName(userNameEdit.getEditableText().toString());
				tempAliyunClient.setUserPassword(passwordEdit.getEditableText().toString());
				tempAliyunClient.setServerUrl(serverUrlEdit.getEditableText().toString());
				tempAliyunClient.setDescription(descriptionEdit.getEditableText().toString());
				addBasicAuthClient(tempAliyunClient);
			} catch (java.lang.InstantiationException e) {
			} catch (IllegalAccessException e) {				
			}
		}	
	}
	/**
	 * Runs a SaveFileOperation with the candidate client while the loading state is shown. On
	 * success, the edited client copies the candidate through syncUser and is added to
	 * ClientManager, and the screen closes on the handler thread. On error, the message goes to
	 * the prompt dialog of the fragment tagged ZWClientInfoFragment, with the candidate in the
	 * dialog arguments, or to a toast when no such fragment is found.
	 */
	private void addBasicAuthClient(ZWBasicAuthClient aliyunClient) {
		final ZWBasicAuthClient newClient = aliyunClient;
		
		SaveFileOperation requestOperation = new SaveFileOperation();
		requestOperation.setSourceClient(aliyunClient);
		
		pendingRequest = requestOperation;
		showProgress();
		requestOperation.start(new FileOperation.OperationListener() {
			
			@Override
			public void onSuccess() {
				dismissProgress();
				pendingRequest = null;
				ZWBasicAuthClient basicAuthClient = (ZWBasicAuthClient) client;
				basicAuthClient.syncUser(newClient);
				ClientManager.getInstance().addClient(basicAuthClient);
				ZWClientActivity.clientHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// The fragment may have been detached while the request ran, leaving no
						// activity to finish.
						if(getActivity() == null) {
							return;
						}
						finishWithResult(true);
					}
				});
			}
			
			@Override
			public void onError(final ErrorInfo error) {
				dismissProgress();
				pendingRequest = null;
				ZWClientActivity.clientHandler.post(new Runnable() {
					
					@Override
					public void run() {
						ZWClientInfoFragment fragment = (ZWClientInfoFragment) ZWClientActivity.clientHandler.getActivity().getFragmentManager().findFragmentByTag("ZWClientInfoFragment");
						if(fragment == null) {
							ToastHelper.showMessageById(error.getMessageResId());
						}else {							
							Bundle args = new Bundle();
							args.putSerializable("Client", newClient);
							DialogHelper.showPromptDialog(fragment, error.getMessageResId(), args);
						}
					}
				});
			}
		});
	}
	
	private void saveDescriptionChange() {
		client.setDescription(descriptionEdit.getEditableText().toString());
		ClientManager.getInstance().addClient(client);
		// Posted, so the close runs later on the handler thread; it is skipped if the fragment is
		// detached by then.
		ZWClientActivity.clientHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if(getActivity() == null) {
					return;
				}
				finishWithResult(true);
			}
		});
	}
	
	private void showProgress() {
		ZWClientActivity.clientHandler.post(new Runnable() {

			@Override
			public void run() {
				ActivityDispatch.dispatchReset(ZWClientActivity.clientHandler.getActivity());
			}
		});
	}
	
	/**
	 * Request code 1108 returns a client under the Client extra. On RESULT_OK, it is merged into
	 * this client through syncUser, stored, and the screen closes. Other codes and results are
	 * ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		case 1108:
			if(resultCode == Activity.RESULT_OK) {
				ZWBasicAuthClient basicClient = (ZWBasicAuthClient) this.client;
				basicClient.syncUser((ZWBasicAuthClient)data.getExtras().getSerializable("Client"));
				ClientManager.getInstance().addClient(basicClient);
				finishWithResult(true);
			}
		}
	}


	/**
	 * Resolves the client before any view exists. A negative ClientIndex creates a client of
	 * ClientType and passes it to ClientManager.addClientUniquely; otherwise the stored client at
	 * that index is used. The instance is retained, so the client and pendingRequest survive
	 * activity recreation.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle args = getArguments();
		int clientIndex = args.getInt("ClientIndex");
		if(clientIndex < 0) {
			try {
				int clientType = args.getInt("ClientType");
				client = ClientTypes.createClient(clientType);
				ClientManager.addClientUniquely(client, ClientManager.getInstance().getClients());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			client = ClientManager.getInstance().getClient(clientIndex);
		}
		
		originalDescription = client.getDescription();
		setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.zwclientinfofragment, container, false);
		// The user name, password and server URL inputs appear only for basic-auth clients.
		if(client.isBasicAuthentication()) {
			contentView.findViewById(R.id.linearLayout_ClientInputContainer).setVisibility(View.VISIBLE);
		}else {
			contentView.findViewById(R.id.linearLayout_ClientInputContainer).setVisibility(View.GONE);
		}
		
		actionBar = (ZWCommonActionbarCenter)contentView.findViewById(R.id.actionBar);
		String title = ClientTypes.getName(client.getClientType());
		actionBar.setTitle(title);
		actionBar.setLeftBtnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finishWithResult(false);
			}
		});
		
		// The label test here matches the one in the click listener, so the button text always
		// describes the action it runs.
		if(client.isBasicAuthentication() || client.getUserId() != null) {
			actionBar.setRightBtnText(getString(R.string.String_FileSave));
		}else {
			actionBar.setRightBtnText(getString(R.string.String_Connect));
		}		
		actionBar.setRightBtnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(client.isBasicAuthentication() || client.getUserId() != null) {
					saveClient();
				}else {
					saveOfflineClient();
				}
			}
			
		});
		
		descriptionEdit = (EditText)contentView.findViewById(R.id.editText_ClientDescription);
		userNameEdit = (EditText)contentView.findViewById(R.id.editText_UserName);
		passwordEdit = (EditText)contentView.findViewById(R.id.editText_Password);
		serverUrlEdit = (EditText)contentView.findViewById(R.id.editText_ServerUrl);
		
		TextView serverUrlText = (TextView)contentView.findViewById(R.id.textView_ServerUrl);
		
		descriptionEdit.setHint(originalDescription);
		
		// The fields are filled only on first creation; on recreation the EditTexts restore their
		// own text. A fixed server URL hides both its label and its input.
		if(savedInstanceState == null) {
			descriptionEdit.setText(client.getDescription());
			descriptionEdit.setSelection(client.getDescription().length());
			if(client.isBasicAuthentication()) {
				ZWBasicAuthClient basicClient = (ZWBasicAuthClient)client;
				userNameEdit.setText(basicClient.getUserName());
				passwordEdit.setText(basicClient.getUserPassword());
				serverUrlEdit.setText(basicClient.getServerUrl());
				if(basicClient.isConstServerUrl()) {
					serverUrlText.setVisibility(View.GONE);
					serverUrlEdit.setVisibility(View.GONE);
				}
			}
		}
		
		return contentView;
	}
	
	/**
	 * Cancels an unfinished operation and dispatches the refresh that ends the loading state it
	 * started.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(pendingRequest != null) {
			pendingRequest.cancel();
			dismissProgress();
		}
	}
}
