/*
 * Sends a local file to the cloud as a multipart upload after AuthState supplies a fresh token. It
 * marks the item as uploading and builds a JSON metadata part plus the file part. With no
 * identifier it POSTs to create a new item; with one it PUTs to replace that item. Progress flows
 * through UploadProgressForwarder and the reply goes to FileUploadResponseHandler. The request's
 * Future is stored in the upload map under the item name so the upload can be cancelled.
 */
package com.BraroTra.ZWCAD.Client.Net.HuaweiCloud;

import androidx.annotation.Nullable;

import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.loopj.android.http.ZWFileUploadEntityWrapper;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.MultipartRelatedEntityBuilder;
import cz.msebera.android.httpclient.message.BasicHeader;

import app.error.ErrorInfo;
import app.fileops.FileOperation;

import java.io.File;
import java.util.concurrent.Future;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import org.json.JSONArray;
import org.json.JSONObject;

class FileUploadCallback implements AuthState.AuthStateAction {

    final ZWHuaweiCloud cloud;
    final FileOperation operation;
    final String localPath;

    FileUploadCallback(ZWHuaweiCloud _cloud, FileOperation _operation, String _localPath) {
        cloud = _cloud;
        operation = _operation;
        localPath = _localPath;
    }

    @Override
    public void execute(@Nullable String accessToken, @Nullable String idToken, @Nullable AuthorizationException ex) {
        if (ex != null || accessToken == null) {
            operation.onResult(ErrorInfo.fromCode(13));
            return;
        }
        if (operation.isCancelled()) return;

        ZWMetaData metadata = operation.getSourceFile();
        metadata.setSyncState(ZWMetaData.ZWSyncType.SynUploading);

        JSONObject metadataJson = new JSONObject();
        try {
            // Only the bare file name is sent, because placement in a folder is carried by
            // parentFolder and not by the path.
            metadataJson.put("fileName", ZWString.lastPathComponent(metadata.getName()));
            // parentFolder is added only when creating a new item under a parent other than the
            // root, compared case-insensitively. An update of an existing item sends only the
            // name.
            if (metadata.getIdentifier() == null && !metadata.getParent().getIdentifier().equalsIgnoreCase("root")) {
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(metadata.getParent().getIdentifier());
                metadataJson.put("parentFolder", jsonArray);
            }
        } catch (Exception ex0) {
            ex0.printStackTrace();
            operation.onResult(ErrorInfo.fromCode(13));
            return;
        }

        MultipartRelatedEntityBuilder builder = MultipartRelatedEntityBuilder.create();
        // The metadata part is added before the file part, and the builder keeps that order. The
        // builder takes no part without a name.
        builder.addTextBody("metadata", metadataJson.toString(), ContentType.APPLICATION_JSON);
        builder.addBinaryBody("file", new File(localPath));
        HttpEntity entity = builder.build();

        String mapKey = metadata.getName();
        String url;
        if (metadata.getIdentifier() != null) {
            url = String.format("https://drive.cloud.hicloud.com/upload/drive/v1/files/%s?uploadType=multipart&fields=*",
                    metadata.getIdentifier());
        } else {
            url = String.format("https://drive.cloud.hicloud.com/upload/drive/v1/files?uploadType=multipart&fields=*");
        }

        ZWFileUploadEntityWrapper uploadWrapper =
                new ZWFileUploadEntityWrapper(entity, new UploadProgressForwarder(FileUploadCallback.this, metadata));
        Header[] headers = new Header[] {
                new BasicHeader("Authorization", String.format("Bearer %s", accessToken))
        };

        FileUploadResponseHandler responseForward = new FileUploadResponseHandler(FileUploadCallback.this,
                metadata, mapKey
        );

        Future task;
        // This is the same null-identifier test that chose the URL above. POST therefore always
        // goes to the collection URL, and PUT always carries the identifier in its path.
        if (null == metadata.getIdentifier()) {
            task = cloud.mSession.getHttpClient().post(
                    url, headers, uploadWrapper, entity.getContentType().getValue(), responseForward
            );
        } else {
            task = cloud.mSession.getHttpClient().put(
                    url, headers, uploadWrapper, entity.getContentType().getValue(), responseForward
            );
        }
        // The key is the item name, matching the mapKey that the handler removes on completion.
        cloud.mUploadOperationMap.put(metadata.getName(), task);
    }
}
