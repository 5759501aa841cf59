/*
 * Deletes one cloud item once AuthState supplies a fresh access token. A missing token or an
 * authorization error reports error code 13. A cancelled operation stops without a result.
 * Otherwise an authorized DELETE is sent for the source item's identifier.
 * FileDeleteResponseHandler receives the reply and reads cloud and operation from this object.
 */
package com.BraroTra.ZWCAD.Client.Net.HuaweiCloud;

import androidx.annotation.Nullable;

import com.BraroTra.ZWCAD.Meta.ZWMetaData;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.message.BasicHeader;

import app.error.ErrorInfo;
import app.fileops.FileOperation;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

class FileDeleteCallback implements AuthState.AuthStateAction {

    final ZWHuaweiCloud cloud;
    final FileOperation operation;

    FileDeleteCallback(ZWHuaweiCloud _cloud, FileOperation _operation) {
        cloud = _cloud;
        operation = _operation;
    }

    @Override
    public void execute(@Nullable String accessToken, @Nullable String idToken, @Nullable AuthorizationException ex) {
        if (ex != null || accessToken == null) {
            operation.onResult(ErrorInfo.fromCode(13));
            return;
        }
        // Cancellation is checked only after the token arrives, so a cancel during token refresh
        // still prevents the request from being sent.
        if (operation.isCancelled()) return;
        Header[] headers = new Header[] {
                new BasicHeader("Authorization", String.format("Bearer %s", accessToken))
        };
        ZWMetaData metadata = operation.getSourceFile();
        cloud.mSession.getHttpClient().delete(
                String.format("https://drive.cloud.hicloud.com/drive/v1/files/%s", metadata.getIdentifier()),
                null, headers, new FileDeleteResponseHandler(FileDeleteCallback.this)
        );
    }
}
