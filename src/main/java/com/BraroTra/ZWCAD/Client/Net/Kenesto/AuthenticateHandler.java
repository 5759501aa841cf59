/*
 * Handles the reply to the sign-in request that ZWKenestoClient.saveForOperation sends. It checks
 * the reply status, stores the access token and the first organization's identifier on the client,
 * then sends the login request that LoginHandler answers. Each failure, whether HTTP or parsing,
 * ends the operation through onResult.
 */
package com.BraroTra.ZWCAD.Client.Net.Kenesto;

import android.net.Uri;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.ZWHttpClient;

import cz.msebera.android.httpclient.Header;

import app.error.ErrorInfo;

import app.fileops.FileOperation;

import org.json.JSONException;
import org.json.JSONObject;

class AuthenticateHandler extends JsonHttpResponseHandler {
    final ZWKenestoClient client;
    final FileOperation operation;

    AuthenticateHandler(ZWKenestoClient client, FileOperation operation) {
        this.client = client;
        this.operation = operation;
    }

@Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
        operation.onResult(client.translateError(throwable));
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
        try {
            JSONObject authenticateJsonResult = (JSONObject) jsonObject.get("AuthenticateJsonResult");
            if (!client.isRequestSuccess(authenticateJsonResult, operation))
                return;
            client.mAccessToken = authenticateJsonResult.getString("Token");
            // Only the first entry of Organizations is used; an empty array makes get(0) throw
            // JSONException, which ends the operation with error code 13.
            client.mOrganizationIdentifier = ((JSONObject) authenticateJsonResult.getJSONArray("Organizations").get(0)).getString("OrganizationIdentifier");
            // The token is URI-encoded because it travels as a query value, after the organization
            // identifier in the path.
            String loginUrl = String.format("https://app.kenesto.com/Kenesto.Web.API/Access.svc/Login/json/%s?t=%s", client.mOrganizationIdentifier, Uri.encode(client.mAccessToken));
            ZWHttpClient.getInstance().get(loginUrl, null, null, new LoginHandler(this));
        } catch (JSONException e) {
            operation.onResult(ErrorInfo.fromCode(13));
        }
    }
}
