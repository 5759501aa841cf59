/*
 * Edits the user name, password and server URL of the basic-auth client held in the static
 * editingClient, which must be set before this screen opens; otherwise onCreate finishes at once.
 * The save button validates the fields and rejects an account that would clash with another client
 * of the same class. It then builds a fresh client of that class from the fields and runs a
 * SaveFileOperation with it. The listener's results are posted to the static uiHandler, which
 * reaches whichever instance onResume last bound. On success, editingClient takes the new user, is
 * added to ClientManager and authTask is completed.
 */
package com.BraroTra.ZWCAD.Activity;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ElreVan.Api.Activity.ZWScreenMatchingActivity;
import com.ElreVan.Api.Activity.ActivityDispatch;
import com.ElreVan.Api.Fragment.ZWCommonActionbar;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Client.ZWBasicAuthClient;
import com.BraroTra.ZWCAD.Client.ZWClient;
import com.BraroTra.ZWCAD.Client.ClientManager;
import com.BraroTra.ZWCAD.Client.ClientTypes;

import app.error.ErrorInfo;
import app.error.ActivityTaskQueue;
import app.error.ToastHelper;

import app.fileops.FileOperation;
import app.fileops.SaveFileOperation;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public class ZWBasicAuthAcitiviy extends ZWScreenMatchingActivity implements ActivityDispatch.Callbacks {
    /**
     * Bundle key for the progress overlay's visibility, written in onSaveInstanceState and read
     * back in onCreate so a recreated screen still shows a pending request.
     */
    private final String visibilityKey = "PdVisibility";
    private EditText userNameInput;
    private EditText passwordInput;
    private EditText serverUrlInput;
    private ZWCommonActionbar actionBar;
    private RelativeLayout progressLayout;

    /**
     * Shared by every instance of this screen. Back navigation and onDestroy of a finishing screen
     * clear it through releaseAuth.
     */
    public static ZWBasicAuthClient editingClient;

    /**
     * The save operation in flight: set in submitLogin, cleared by both listener callbacks, and
     * cancelled by releaseAuth.
     */
    public static SaveFileOperation authRequest;
    /**
     * Completed by the success callback after the account is registered; nothing in this class
     * assigns it.
     */
    public static FileOperation authTask;
    /**
     * Static so a callback from an operation started by one instance can reach a recreated
     * instance; it holds the activity only between onResume and onPause.
     */
    public static ActivityTaskQueue uiHandler = new ActivityTaskQueue();

    /**
     * Once editingClient is null, any later onCreate of this screen finishes immediately.
     */
    private void releaseAuth() {
        if (authRequest != null) {
            authRequest.cancel();
            authRequest = null;
        }
        editingClient = null;
    }

    /**
     * Returns null when the input is acceptable, else the error for the first failing check, in
     * this order: empty user name (15), empty password (16), bad URL (14), duplicate account (17).
     */
    private ErrorInfo validateInput() {
        if (this.userNameInput.getEditableText().toString().equals("")) {
            return ErrorInfo.fromCode(15);
        }
        if (passwordInput.getEditableText().toString().equals("")) {
            return ErrorInfo.fromCode(16);
        }
        URI urlForm;
        try {
            urlForm = new URI(serverUrlInput.getEditableText().toString());
        } catch (URISyntaxException e) {
            return ErrorInfo.fromCode(14);
        }
        if (serverUrlInput.getEditableText().toString().equals("") || urlForm.getHost() == null || urlForm.getScheme() == null ||
                !(urlForm.getScheme().equals("http") || urlForm.getScheme().equals("https"))) {
            return ErrorInfo.fromCode(14);
        }//valid URL

        // another account of the same client type must not share the user name or, for editable urls, the host
        for (int i = 0; i < ClientManager.getInstance().getClientCount(); i++) {
            ZWClient iterationClient = ClientManager.getInstance().getClient(i);
            // Compared by reference, so the client being edited never clashes with itself.
            if (!(iterationClient == editingClient)) {
                // Exact class match: clients of other classes, subclasses included, are never
                // compared.
                if (iterationClient.getClass().equals(editingClient.getClass())) {
                    ZWBasicAuthClient iterationAuthClient = (ZWBasicAuthClient) iterationClient;
                    if (!iterationAuthClient.isConstServerUrl()) {
                        try {
                            URL iteratedUrl = new URL(iterationAuthClient.getServerUrl());
                            URL inputUrl = new URL(serverUrlInput.getEditableText().toString());
                            if (iteratedUrl.getHost().equalsIgnoreCase(inputUrl.getHost()) || iterationAuthClient.getUserName().equalsIgnoreCase(this.userNameInput.getEditableText().toString())) {
                                return ErrorInfo.fromCode(17);
                            }
                        } catch (MalformedURLException ignored) {
                        }
                    } else {
                        // With a fixed server URL only the user name can clash.
                        if (iterationAuthClient.getUserName().equalsIgnoreCase(this.userNameInput.getEditableText().toString())) {
                            return ErrorInfo.fromCode(17);
                        }
                    }
                }
            }
        }
        return null;

    }

    /**
     * Builds a new client of editingClient's concrete class through its no-argument constructor,
     * so editingClient keeps its old values until the save succeeds. If instantiation throws, the
     * method returns without showing progress or starting a request.
     */
    private void submitLogin() {
        try {
            final ZWBasicAuthClient newClient = (ZWBasicAuthClient) editingClient.getClass().newInstance();
            newClient.setUserName(this.userNameInput.getEditableText().toString());
            newClient.setUserPassword(this.passwordInput.getEditableText().toString());
            newClient.setServerUrl(this.serverUrlInput.getEditableText().toString());
            authRequest = new SaveFileOperation();
            authRequest.setSourceClient(newClient);
            // Shows the overlay before starting; each callback hides it again through onRefresh.
            onReset();
            authRequest.start(new FileOperation.OperationListener() {
                @Override
                public void onSuccess() {
                    // The activity is looked up when the runnable runs, so the instance resumed at
                    // that point receives the result, not the one that started the request.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ZWBasicAuthAcitiviy activity = (ZWBasicAuthAcitiviy) uiHandler.getActivity();
                            activity.onRefresh();
                            // Cleared before finish so releaseAuth in onDestroy has no finished
                            // operation to cancel.
                            activity.authRequest = null;
                            // Copies the verified account onto editingClient before it is
                            // registered with ClientManager.
                            editingClient.syncUser(newClient);
                            ClientManager.getInstance().addClient(editingClient);
                            activity.finish();
                            authTask.complete();
                        }
                    });
                }

                @Override
                public void onError(final ErrorInfo error) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ZWBasicAuthAcitiviy activity = (ZWBasicAuthAcitiviy) uiHandler.getActivity();
                            activity.onRefresh();
                            activity.authRequest = null;
                            // On failure the screen stays open with the entered values so the user
                            // can correct them.
                            ToastHelper.showMessageById(error.getMessageResId());
                        }
                    });
                }
            });
        } catch (InstantiationException | IllegalAccessException e) {
        }
    }


    /**
     * Status messages are not shown on this screen.
     */
    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onReset() {
        progressLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        progressLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void applyInsetMargins(int left, int right, int top, int bottom) {
        RelativeLayout insetLayout = (RelativeLayout) findViewById(R.id.in_set_layout);
        RelativeLayout.LayoutParams marginLayoutParams = (RelativeLayout.LayoutParams) insetLayout.getLayoutParams();
        marginLayoutParams.topMargin = top;
        marginLayoutParams.leftMargin = left;
        marginLayoutParams.rightMargin = right;
        marginLayoutParams.bottomMargin = bottom;
        insetLayout.setLayoutParams(marginLayoutParams);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zw_basic_auth_layout);
        setupWindow();
        actionBar = (ZWCommonActionbar) findViewById(R.id.basic_auth_actionBar);
        progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
        ElreVan_Api_Utility.onAppStart(this);

        userNameInput = (EditText) findViewById(R.id.user_name);
        passwordInput = (EditText) findViewById(R.id.user_password);
        serverUrlInput = (EditText) findViewById(R.id.server_url);
        TextView serverUrlText = (TextView) findViewById(R.id.server_url_text);

        // Without a client to edit there is nothing to show, for example after releaseAuth has
        // run.
        if (editingClient == null) {
            releaseAuth();
            hideKeyboard();
            finish();
            return;
        }

        // Only a fresh start copies the client's values into the fields; on recreation this method
        // restores only the overlay visibility.
        if (savedInstanceState == null) {
            userNameInput.setText(editingClient.getUserName());
            // Places the cursor after the prefilled user name.
            userNameInput.setSelection(editingClient.getUserName().length());

            passwordInput.setText(editingClient.getUserPassword());

            serverUrlInput.setText(editingClient.getServerUrl());

            // The URL row is hidden but still filled, so validateInput still checks the stored
            // URL.
            if (editingClient.isConstServerUrl()) {
                serverUrlText.setVisibility(View.GONE);
                serverUrlInput.setVisibility(View.GONE);
            }
        } else {
            progressLayout.setVisibility(savedInstanceState.getInt(visibilityKey));
        }

        // Title takes the form "description(type name)".
        actionBar.setTitle(editingClient.getDescription() + "(" + ClientTypes.getName(editingClient.getClientType()) + ")");
        // Left button cancels: drops any request and the client being edited, then closes.
        actionBar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                releaseAuth();
                hideKeyboard();
                finish();
            }
        });

        // Right button checks the fields first, then the network, and submits only if both pass.
        actionBar.setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ErrorInfo error = validateInput();
                if (error != null) {
                    ToastHelper.showMessageById(error.getMessageResId());
                    return;
                }
                boolean bNetWorkIsAvailable = ElreVan_Api_Utility.checkNetWorkAvailable();
                if (!bNetWorkIsAvailable) {
                    ToastHelper.showMessageById(R.string.toast_network_error);
                    return;
                }
                ZWBasicAuthAcitiviy.this.submitLogin();

            }
        });

    }

    @Override
    public void onDestroy() {
        // Only a real finish releases the request; a configuration-change recreation keeps it so
        // the new instance can receive the result.
        if (isFinishing())
            releaseAuth();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Unbinds before pausing so posted callbacks do not reach a paused screen.
        uiHandler.setActivity(null);
        super.onPause();
        ElreVan_Api_Utility.onPause(this);
    }

    @Override
    public void onResume() {
        ElreVan_Api_Utility.onResume(this);
        super.onResume();
        uiHandler.setActivity(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(visibilityKey, progressLayout.getVisibility());

    }

    /**
     * Does nothing when no view has focus.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        if (focus != null)
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

}
