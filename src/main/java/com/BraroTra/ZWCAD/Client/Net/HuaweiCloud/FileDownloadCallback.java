/*
 * Starts downloading one cloud item into the account's local mirror once AuthState supplies a
 * fresh token. It marks the item as downloading and sends an authorized GET for the item's
 * content. The returned Future goes into the cloud's download map under the item name, where
 * cancelLoadFileForOperation can find and cancel it. FileDownloadResponseHandler removes that
 * entry when the request ends.
 */
package com.BraroTra.ZWCAD.Client.Net.HuaweiCloud;

import androidx.annotation.Nullable;

import com.BraroTra.ZWCAD.Meta.ZWMetaData;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.message.BasicHeader;

import app.error.ErrorInfo;
import app.fileops.FileOperation;

import java.util.concurrent.Future;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

class FileDownloadCallback implements AuthState.AuthStateAction {

    final ZWHuaweiCloud cloud;
    final FileOperation operation;

    FileDownloadCallback(ZWHuaweiCloud _cloud, FileOperation _operation) {
        cloud = _cloud;
        operation = _operation;
    }

    @Override
    public void execute(@Nullable String accessToken,
                        @Nullable String idToken,
                        @Nullable AuthorizationException ex) {
        if (ex != null || accessToken == null) {
            operation.onResult(ErrorInfo.fromCode(13));
            return;
        }
        if (operation.isCancelled()) return;

        ZWMetaData metadata = operation.getSourceFile();
        metadata.setSyncState(ZWMetaData.ZWSyncType.SynDownloading);

        Header[] headers = new Header[]{
                new BasicHeader("Authorization", String.format("Bearer %s", accessToken))
        };

        // The local mirror path is the account's root local path followed by the item's name. It
        // serves as the download target; the item's name serves as the handler's key.
        String localPath = cloud.rootLocalPath() + metadata.getName();
        Future task = cloud.mSession.getHttpClient().get(
                String.format("https://drive.cloud.hicloud.com/drive/v1/files/%s?form=content",
                        metadata.getIdentifier()), null, headers,
                new FileDownloadResponseHandler(FileDownloadCallback.this, localPath, metadata, metadata.getName())
        );
        // The key is the same name passed to the handler as mapKey, so the handler's removal and
        // the cancel path reach this entry. A second download of the same name replaces the stored
        // Future.
        cloud.mDownloadOperationMap.put(metadata.getName(), task);
    }
}
