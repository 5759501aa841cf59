/*
 * Finishes a delete started by DeleteAuthCallback: any success reply completes the operation
 * without reading the body, and a failure is turned into an error by the session.
 */
package com.BraroTra.ZWCAD.Client.Net.GoogleDrive;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

class DeleteResponseHandler extends JsonHttpResponseHandler {
    final DeleteAuthCallback callback;

    public DeleteResponseHandler(DeleteAuthCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
        callback.operation.complete();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject json) {
        callback.operation.onResult(callback.client.mSession.errorFromResponse(e, json));
    }
}
