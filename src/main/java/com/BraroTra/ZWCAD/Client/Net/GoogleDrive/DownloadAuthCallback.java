/*
 * Starts downloading the operation's source file from Google Drive once a fresh access token
 * arrives. The entry is marked as downloading, and its content is fetched from the media download
 * URL with the token in a Bearer header. DownloadResponseHandler writes the content under the
 * client's local root. The returned Future is stored in the client's download map under the
 * entry's name, where cancelLoadFileForOperation and the handler look it up.
 */
package com.BraroTra.ZWCAD.Client.Net.GoogleDrive;

import androidx.annotation.Nullable;

import com.BraroTra.ZWCAD.Meta.ZWMetaData;

import app.error.ErrorInfo;

import app.fileops.FileOperation;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.util.concurrent.Future;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

class DownloadAuthCallback implements AuthState.AuthStateAction {
    final ZWGoogleDriveClient3 client;
    final FileOperation operation;

    DownloadAuthCallback(ZWGoogleDriveClient3 client, FileOperation operation) {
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

        final ZWMetaData fileInfo = operation.getSourceFile();
        fileInfo.setSyncState(ZWMetaData.ZWSyncType.SynDownloading);

        // The entry's name is appended directly to the root path with no separator added, so the
        // name must carry its own leading separator.
        final String localFilePath = client.rootLocalPath() + fileInfo.getName();
        Header auth = new BasicHeader("Authorization", String.format("Bearer %s", accessToken));
        Header[] headers = new Header[]{auth};
        // Unlike the other requests, this one carries the token in an Authorization header rather
        // than in the query string.
        Future<?> future = client.mSession.getHttpClient().get(String.format("https://www.googleapis.com/download/drive/v3/files/%s?alt=media", fileInfo.getIdentifier()), null, headers, new DownloadResponseHandler(this, localFilePath, fileInfo, fileInfo.getName()));
        // The map is keyed by name, so a second download of the same name replaces the earlier
        // Future.
        client.mDownloadOperationMap.put(fileInfo.getName(), future);
    }

}
