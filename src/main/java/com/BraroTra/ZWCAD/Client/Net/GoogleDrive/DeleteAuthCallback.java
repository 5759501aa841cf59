/*
 * Deletes the operation's source file from Google Drive once a fresh access token is available.
 * After the same token and cancellation checks the other callbacks use, it sends a DELETE to the
 * file URL built from the entry's Drive identifier and the token. DeleteResponseHandler then
 * finishes the operation.
 */
package com.BraroTra.ZWCAD.Client.Net.GoogleDrive;

import androidx.annotation.Nullable;

import com.BraroTra.ZWCAD.Meta.ZWMetaData;

import app.error.ErrorInfo;

import app.fileops.FileOperation;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

class DeleteAuthCallback implements AuthState.AuthStateAction {
    final ZWGoogleDriveClient3 client;
    final FileOperation operation;

    DeleteAuthCallback(ZWGoogleDriveClient3 client, FileOperation operation) {
        this.client = client;
        this.operation = operation;
    }

    @Override
    public void execute(@Nullable String accessToken, @Nullable String idToken, @Nullable AuthorizationException e) {
        // Error code 13 is reported when authorization failed or returned no token.
        if (e != null || accessToken == null) {
            operation.onResult(ErrorInfo.fromCode(13));

            return;
        }

        if (operation.isCancelled())
            return;

        final ZWMetaData zwMetaData = operation.getSourceFile();
        String deleteUrl = String.format("https://www.googleapis.com/drive/v3/files/%s?access_token=%s", zwMetaData.getIdentifier(), accessToken);
        client.mSession.getHttpClient().delete(deleteUrl, null, null, new DeleteResponseHandler(this));
    }
}
