package com.BraroTra.ZWCAD.Client.Net.HuaweiCloud;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import app.error.ErrorInfo;

import org.json.JSONObject;

/**
 * Handles the delete reply; only an empty 204 reply counts as success.
 */
class FileDeleteResponseHandler extends JsonHttpResponseHandler {

    final FileDeleteCallback callback;

    FileDeleteResponseHandler(FileDeleteCallback _callback) {
        super();
        callback = _callback;
    }

    /**
     * @param statusCode HTTP status code
     * @param headers    HTTP response header
     * @param throwable  throwable describing the way request failed
     * @param json       valid JSONObject describing the response
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject json) {
        callback.operation.onResult(callback.cloud.mSession.parseError(throwable, json));
    }

    /**
     * @param statusCode the status code of the response
     * @param headers    the headers of the HTTP response
     * @param json       the response body as a JSON object
     */
    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
        // Any other successful status is reported as error 13.
        if (statusCode == 204) {
            callback.operation.complete();
        } else {
            callback.operation.onResult(ErrorInfo.fromCode(13));
        }
    }
}
