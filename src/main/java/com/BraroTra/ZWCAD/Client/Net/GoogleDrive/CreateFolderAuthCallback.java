/*
 * Creates a folder on Google Drive once the auth state hands over a fresh access token. execute
 * first checks the token and cancellation. It then builds a JSON body holding the folder's name,
 * its parent's Drive identifier and the Drive folder MIME type, and posts it to the files endpoint
 * with the token as a query parameter. The reply goes to CreateFolderResponseHandler, which reads
 * the client and operation back through this object.
 */
package com.BraroTra.ZWCAD.Client.Net.GoogleDrive;

import androidx.annotation.Nullable;

import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;

import app.error.ErrorInfo;

import app.fileops.FileOperation;

import cz.msebera.android.httpclient.entity.StringEntity;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CreateFolderAuthCallback implements AuthState.AuthStateAction {
    final ZWGoogleDriveClient3 client;
    final FileOperation operation;

    CreateFolderAuthCallback(ZWGoogleDriveClient3 client, FileOperation operation) {
        this.client = client;
        this.operation = operation;
    }

    @Override
    public void execute(@Nullable String accessToken, @Nullable String idToken, @Nullable AuthorizationException e) {
        // A failed authorization or a missing token ends the operation with error code 13 before
        // any request is sent.
        if (e != null || accessToken == null) {
            operation.onResult(ErrorInfo.fromCode(13));
            return;
        }

        // A cancelled operation returns here without calling onResult or complete.
        if (operation.isCancelled())
            return;

        final ZWMetaData fileInfo = operation.getSourceFile();
        StringEntity stringEntity = null;
        try {
            JSONArray parents = new JSONArray();
            // The new folder is placed under the parent's identifier, so the source entry must
            // have a parent that already carries its Drive identifier.
            parents.put(fileInfo.getParent().getIdentifier());

            JSONObject json = new JSONObject();
            // The stored name is path-like; only its last component is sent as the Drive name.
            json.put("name", ZWString.lastPathComponent(fileInfo.getName()));
            json.put("parents", parents);
            json.put("mimeType", "application/vnd.google-apps.folder");

            stringEntity = new StringEntity(json.toString(), "UTF-8");
        } catch (JSONException e1) {
            operation.onResult(ErrorInfo.fromCode(13));
            return;
        }

        client.mSession.getHttpClient().post(String.format("https://www.googleapis.com/drive/v3/files?access_token=%s", accessToken), null, stringEntity, "application/json", new CreateFolderResponseHandler(this, fileInfo));
    }
}
