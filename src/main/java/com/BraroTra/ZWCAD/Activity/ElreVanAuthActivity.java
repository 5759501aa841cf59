/*
 * Completes an AppAuth redirect. The authorization response or error carried by the launching
 * intent is fed into the static AuthState, and the static listener is told of success or failure.
 * Callers must set both statics before the redirect arrives, because the activity closes at once
 * if either is null. Both are cleared after one use.
 */
package com.BraroTra.ZWCAD.Activity;

import android.os.Bundle;

import com.ElreVan.Api.Activity.ZWBaseActivity;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;

public class ElreVanAuthActivity extends ZWBaseActivity {
    public static AuthState responseHandler;
    public static AuthResultListener resultListener;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (responseHandler == null || resultListener == null) {
            finish();
            return;
        }

        AuthorizationResponse response = AuthorizationResponse.fromIntent(getIntent());
        AuthorizationException ex = AuthorizationException.fromIntent(getIntent());

        if (response != null) {
            responseHandler.update(response, ex);

            finish();

            resultListener.success();

        } else if (ex != null) {

            finish();

            resultListener.onFailure(ex);
        } else {
            // When the intent holds neither a response nor an error, it is reported as the user
            // cancelling the flow.
            finish();
            resultListener.onFailure(AuthorizationException.GeneralErrors.USER_CANCELED_AUTH_FLOW);
        }

        responseHandler = null;
        resultListener = null;
    }

    public interface AuthResultListener {

        void success();

        void onFailure(AuthorizationException ex);
    }
}
