/*
 * Finishes sign-in after AuthenticateHandler has stored the access token. It reads the login
 * reply, keeps its token as the client's refresh token and its ID as the user id, then completes
 * the operation.
 */
package com.BraroTra.ZWCAD.Client.Net.Kenesto;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import app.error.ErrorInfo;

import org.json.JSONException;
import org.json.JSONObject;

class LoginHandler extends JsonHttpResponseHandler {
    final AuthenticateHandler authenticateHandler;

    LoginHandler(AuthenticateHandler authenticateHandler) {
        this.authenticateHandler = authenticateHandler;
    }

@Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
        authenticateHandler.operation.onResult(authenticateHandler.client.translateError(throwable));
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
        try {
            // A reply without a LoginJsonResult object throws JSONException and ends with error
            // code 13.
            JSONObject loginJsonResult = (JSONObject) jsonObject.get("LoginJsonResult");
            if (!authenticateHandler.client.isRequestSuccess(loginJsonResult, authenticateHandler.operation))
                return;
            // Every later document request sends this refresh token, and loadForOperation refuses
            // to run while it is null.
            authenticateHandler.client.mRefreshToken = loginJsonResult.getString("Token");
            authenticateHandler.client.setUserId(loginJsonResult.getString("ID"));
            authenticateHandler.operation.complete();
        } catch (JSONException e) {
            authenticateHandler.operation.onResult(ErrorInfo.fromCode(13));
        }
    }
}
