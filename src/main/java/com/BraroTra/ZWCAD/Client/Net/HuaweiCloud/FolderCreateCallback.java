/*
 * Creates a cloud folder for the operation's source item after AuthState supplies a fresh token.
 * It sends a JSON body with the last path component as the name, a fixed description and the
 * folder MIME type. Unless the parent is the root, the parent identifier is added as parentFolder.
 * FolderCreateResponseHandler parses the reply into metadata and merges it under the source item.
 * A missing token or a JSON failure reports error code 13.
 */
package com.BraroTra.ZWCAD.Client.Net.HuaweiCloud;

import androidx.annotation.Nullable;

import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import app.error.ErrorInfo;
import app.fileops.FileOperation;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FolderCreateCallback implements AuthState.AuthStateAction {

    final ZWHuaweiCloud cloud;
    final FileOperation operation;

    FolderCreateCallback(ZWHuaweiCloud _cloud, FileOperation _operation) {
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
        StringEntity entity;
        try {
            JSONObject metadataJson = new JSONObject();
            metadataJson.put("fileName", ZWString.lastPathComponent(metadata.getName()));
            metadataJson.put("description", "folder");
            // The comparison ignores case, so a parent identifier of "ROOT" also leaves
            // parentFolder out.
            if (!metadata.getParent().getIdentifier().equalsIgnoreCase("root")) {
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(metadata.getParent().getIdentifier());
                metadataJson.put("parentFolder", jsonArray);
            }
            // This MIME type is the same value getMetaFromItemJsonObject uses to recognise folders
            // in replies.
            metadataJson.put("mimeType", "application/vnd.huawei-apps.folder");
            // The body is encoded as UTF-8 so that names outside ASCII are sent intact. The
            // content type is passed separately as application/json in the post call.
            entity = new StringEntity(metadataJson.toString(), "UTF-8");
        } catch (JSONException ex0) {
            operation.onResult(ErrorInfo.fromCode(13));
            return;
        }

        Header[] headers = new Header[] {
                new BasicHeader("Authorization", String.format("Bearer %s", accessToken))
        };
        cloud.mSession.getHttpClient().post(
                "https://drive.cloud.hicloud.com/drive/v1/files", headers, entity, "application/json",
                new FolderCreateResponseHandler(FolderCreateCallback.this, metadata)
        );
    }
}
