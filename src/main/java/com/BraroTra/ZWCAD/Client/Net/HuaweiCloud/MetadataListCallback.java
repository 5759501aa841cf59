/*
 * Lists the children of a cloud folder once AuthState supplies a fresh token. It builds a query
 * that selects items whose parentFolder is the target identifier. The request uses fields=* so
 * that full item records come back. MetadataListResponseHandler merges the results into the local
 * tree.
 */
package com.BraroTra.ZWCAD.Client.Net.HuaweiCloud;

import androidx.annotation.Nullable;

import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.message.BasicHeader;

import app.error.ErrorInfo;
import app.fileops.FileOperation;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

class MetadataListCallback implements AuthState.AuthStateAction {

    final ZWHuaweiCloud cloud;
    final FileOperation operation;

    MetadataListCallback(ZWHuaweiCloud _cloud, FileOperation _operation) {
        cloud = _cloud;
        operation = _operation;
    }

    @Override
    public void execute(@Nullable String accessToken, @Nullable String idToken, @Nullable AuthorizationException ex) {
        if (ex != null || accessToken == null) {
            operation.onResult(ErrorInfo.fromCode(13));
            return;
        }
        if (operation.isCancelled()) return;

        ZWMetaData metadata = operation.getSourceFile();

        // The cloud root folder is addressed by the identifier "root"
        if (metadata == cloud.getRootMeta()) metadata.setIdentifier("root");

        RequestParams params = new RequestParams();
        // When the item has no identifier yet, the parent's children are listed instead, and the
        // handler finds the item by name among them. Example: identifier abc gives the query 'abc'
        // in parentFolder.
        String queryParam = String.format(
                "'%s' in parentFolder",
                (metadata.getIdentifier() != null) ? metadata.getIdentifier() : metadata.getParent().getIdentifier()
        );
        params.put("queryParam", queryParam);
        Header[] headers = new Header[] {
                new BasicHeader("Authorization", String.format("Bearer %s", accessToken))
        };
        cloud.mSession.getHttpClient().get(
                "https://drive.cloud.hicloud.com/drive/v1/files?fields=*", params, headers,
                new MetadataListResponseHandler(MetadataListCallback.this, metadata)
        );
    }
}
