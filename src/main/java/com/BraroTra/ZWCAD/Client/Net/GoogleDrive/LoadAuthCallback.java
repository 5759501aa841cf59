/*
 * Lists a Google Drive folder for the operation's source entry once a fresh access token is
 * available. A folder with a known identifier is listed directly. Any other entry causes its
 * parent's folder to be listed, so LoadListResponseHandler can find the entry among the children.
 * The query uses Drive's 'in parents' search, is URL-encoded, and asks for all fields.
 */
package com.BraroTra.ZWCAD.Client.Net.GoogleDrive;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.BraroTra.ZWCAD.Meta.ZWMetaData;

import app.error.ErrorInfo;

import app.fileops.FileOperation;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

class LoadAuthCallback implements AuthState.AuthStateAction {
    final ZWGoogleDriveClient3 client;
    final FileOperation operation;

    LoadAuthCallback(ZWGoogleDriveClient3 client, FileOperation operation) {
        this.client = client;
        this.operation = operation;
    }

    @Override
    public void execute(@Nullable String accessToken, @Nullable String idToken, @Nullable AuthorizationException e) {
        if (e != null || accessToken == null) {
            operation.onResult(ErrorInfo.fromCode(13));
            return;
        }

        if (operation.isCancelled())
            return;

        ZWMetaData fileInfo = operation.getSourceFile();
        // The root entry is given the Drive alias root, so the query below has an identifier for
        // it.
        if (fileInfo == client.getRootMeta()) {
            fileInfo.setIdentifier("root");
        }

        String query;
        // A folder that lacks an identifier falls back to the parent listing, like a plain file.
        // For identifier abc, the query before encoding is 'abc' in parents.
        if (fileInfo.isFolder() && fileInfo.getIdentifier() != null)
            query = String.format("'%s' in parents", fileInfo.getIdentifier());
        else
            query = String.format("'%s' in parents", fileInfo.getParent().getIdentifier());

        String queryUrl = String.format("https://www.googleapis.com/drive/v3/files?q=%s&fields=*&access_token=%s", Uri.encode(query), accessToken);
        client.mSession.getHttpClient().get(queryUrl, null, null, new LoadListResponseHandler(this, fileInfo));
    }
}
