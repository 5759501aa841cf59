/*
 * Uploads a local file to Google Drive in one or two requests once a fresh access token arrives.
 * An entry with no Drive identifier first gets a metadata-only create request carrying its name,
 * its parent's identifier and a MIME type taken from the source path. CreateUploadResponseHandler
 * merges that reply and calls the client's upload again. An entry with an identifier has its
 * content sent by PATCH to the media upload URL, wrapped so that progress goes to
 * UploadProgressListener, and UploadResponseHandler then finishes the operation. The Future for
 * the content request is kept in the client's upload map under the entry's name so it can be
 * cancelled.
 */
package com.BraroTra.ZWCAD.Client.Net.GoogleDrive;

import androidx.annotation.Nullable;

import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileTypeManager;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.loopj.android.http.ZWFileUploadEntityWrapper;

import app.error.ErrorInfo;

import app.file.FileUtils;

import app.fileops.FileOperation;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.io.FileNotFoundException;
import java.util.concurrent.Future;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class UploadAuthCallback implements AuthState.AuthStateAction {
    final ZWGoogleDriveClient3 client;
    final FileOperation operation;
    /**
     * The local file whose bytes are sent; CreateUploadResponseHandler also reads it to restart
     * the upload, and UploadResponseHandler reads it for the final size.
     */
    final String sourcePath;

    UploadAuthCallback(ZWGoogleDriveClient3 client, FileOperation operation, String sourcePath) {
        this.client = client;
        this.operation = operation;
        this.sourcePath = sourcePath;
    }

    @Override
    public void execute(@Nullable String access_token, @Nullable String idToken, @Nullable AuthorizationException ex) {

        // Error code 13 is reported when authorization failed or returned no token.
        if (ex != null || access_token == null) {
            operation.onResult(ErrorInfo.fromCode(13));
            return;
        }

        if (operation.isCancelled())
            return;

        final ZWMetaData fileInfo = operation.getSourceFile();
        // The entry is marked as uploading before either branch runs, so on the create-then-upload
        // path the state shows from the first request on.
        fileInfo.setSyncState(ZWMetaData.ZWSyncType.SynUploading);

        // An entry without an identifier does not exist on Drive yet, and the media URL needs an
        // identifier, so the create request has to come first.
        if (fileInfo.getIdentifier() == null) {
            // In this branch the MIME type comes from the source path; the content branch derives
            // it from the entry's name.
            String contentType = ElreVan_Api_FileTypeManager.mimeType(sourcePath);
            StringEntity stringEntity = null;
            try {
                JSONObject json = new JSONObject();
                JSONArray parents = new JSONArray();
                parents.put(fileInfo.getParent().getIdentifier());
                json.put("name", ZWString.lastPathComponent(fileInfo.getName()));
                json.put("parents", parents);
                json.put("mimeType", contentType);

                stringEntity = new StringEntity(json.toString(), "UTF-8");
            } catch (JSONException e) {
                operation.onResult(ErrorInfo.fromCode(13));
                return;
            }

            client.mSession.getHttpClient().post(String.format("https://www.googleapis.com/drive/v3/files?access_token=%s", access_token), null, stringEntity, "application/json", new CreateUploadResponseHandler(this, fileInfo));
        }
        else {
            final String localFilePath = client.rootLocalPath() + fileInfo.getName();
            String requestUrl = String.format("https://www.googleapis.com/upload/drive/v3/files/%s?access_token=%s&uploadType=media", fileInfo.getIdentifier(), access_token);
            HttpEntity entity = null;
            try {
                // A missing source file ends the operation with error code 8 before any request is
                // sent.
                entity = ZWFileUploadEntityWrapper.newFileEntity(sourcePath);
            } catch (FileNotFoundException e) {
                operation.onResult(ErrorInfo.fromCode(8));

                return;
            }

            ZWFileUploadEntityWrapper listener = new ZWFileUploadEntityWrapper(entity, new UploadProgressListener(this, fileInfo));
            Header auth = new BasicHeader("Authorization", String.format("Bearer %s", access_token));
            Header contentTypeHeader = new BasicHeader("Content-Type", ElreVan_Api_FileTypeManager.mimeType(fileInfo.getName()));
            Header contentLengthHeader = new BasicHeader("Content-Length", String.format("%d", FileUtils.fileSizeAtPath(localFilePath)));

            // The wrapper, not the raw file entity, is sent, so each chunk written reports
            // progress to the listener.
            Future<?> future = client.mSession.getHttpClient().patch(requestUrl, null, listener, ElreVan_Api_FileTypeManager.mimeType(fileInfo.getName()), new UploadResponseHandler(this, fileInfo, localFilePath));
            // The Future is keyed by name; cancelUploadFileForOperation looks it up by the same
            // key, and a later upload of the same name replaces it.
            client.mUploadOperationMap.put(fileInfo.getName(), future);
        }
    }
}
