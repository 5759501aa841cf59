/*
 * Connects account sign-in, token handling and the app's file operations to the drive service's
 * REST endpoints. Each operation asks the stored AuthState for fresh tokens and passes a callback
 * object that builds and sends one request. Response handlers turn JSON items into ZWMetaData
 * through the two parsing methods here and merge them with syncSubMetas. Running downloads and
 * uploads are tracked by item name in two maps so they can be cancelled. The AuthState is written
 * as JSON during serialization, and the transient state is rebuilt on reading.
 */
package com.BraroTra.ZWCAD.Client.Net.HuaweiCloud;

import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileTypeManager;
import com.BraroTra.ZWCAD.Client.ZWOAuthClient;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;

import app.error.ActivityTaskQueue;
import app.error.ErrorInfo;
import app.fileops.CreateFileOperation;
import app.fileops.FileOperation;

import oauth.AppAuthFlow;
import oauth.OAuthCallback;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.WeakHashMap;
import java.util.concurrent.Future;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZWHuaweiCloud extends ZWOAuthClient {

    private static final String sCreateFolderUrl =
            "https://drive.cloud.hicloud.com/drive/v1/files";

    private static final String sUploadUrl =
            "https://drive.cloud.hicloud.com/upload/drive/v1/files?uploadType=multipart&fields=*";

    private static final String sUpdateUrl =
            "https://drive.cloud.hicloud.com/upload/drive/v1/files/%s?uploadType=multipart&fields=*";

    private static final String sDownloadUrl =
            "https://drive.cloud.hicloud.com/drive/v1/files/%s?form=content";

    private static final String sDeleteFileUrl =
            "https://drive.cloud.hicloud.com/drive/v1/files/%s";

    private static final String sMetaDataUrl =
            "https://drive.cloud.hicloud.com/drive/v1/files?fields=*";

    /**
     * The shared session supplies the HTTP client, client authentication, date format, error
     * parsing and the user id key. It is transient, so readObject fetches it again.
     */
    transient HuaweiCloudOAuth mSession;
    /**
     * Null before sign-in, after reOAuthClient, or when a stored state fails to parse. It is
     * serialized by hand as a JSON string.
     */
    private transient AuthState mAuthState;
    private transient AuthorizationService mService;

    private static final long serialVersionUID = 1L;

    public ZWHuaweiCloud() {
        super();
        setClientType(12);
        getRootMeta().setSortMode(5);
        mSession = HuaweiCloudOAuth.getInstance();
        mDownloadOperationMap = new WeakHashMap<>();
        mUploadOperationMap = new WeakHashMap<>();
    }

    /**
     * Returns null for recycled items and for files whose name is not a supported format, so
     * callers skip them; a folder that is not recycled is always kept. Example: for a file
     * plan.dwg under parent path P, the name becomes P joined with plan.dwg, and its suffix, size
     * and id are copied. An editedTime that fails to parse leaves the modify date unset.
     */
    final ZWMetaData getMetaFromItemJsonObject(JSONObject item, String parentPath) {
        if (item.optBoolean("recycled", false)) return null;

        boolean isFolder = item.optString("mimeType", "").equals("application/vnd.huawei-apps.folder");
        String name = item.optString("fileName", "");

        if (!isFolder && !ElreVan_Api_FileTypeManager.isSupportFileFormat(name)) {
            return null;
        }

        ZWMetaData metadata = new ZWMetaData();
        if (isFolder) {
            metadata.setType("Folder");
        } else {
            metadata.setContentType(item.optString("fileSuffix"));
        }

        metadata.setName(ZWString.stringByAppendPathComponent(parentPath, name));

        String dstr = item.optString("editedTime");
        try {
            Date date = mSession.getDateFormat().parse(dstr);
            metadata.setModifyDate(date.getTime());
        } catch (ParseException ignored) {
        }

        metadata.setContentLength(item.optLong("size"));
        metadata.setIdentifier(item.optString("id"));

        return metadata;
    }

    /**
     * Copies the folder's own fields, but not its name or parent, into a new object with an empty
     * child list. It then adds one child for each entry of files that getMetaFromItemJsonObject
     * accepts. A missing or empty files array returns the copy with no children.
     */
    final ZWMetaData getMetaFromJsonObject(JSONObject json, ZWMetaData metadata) {
        ZWMetaData result = new ZWMetaData();
        result.setChildren(new ArrayList<>());
        result.setModifyDate(metadata.getModifyDate());
        result.setType(metadata.getType());
        result.setContentType(metadata.getContentType());
        result.setContentLength(metadata.getContentLength());
        result.setIdentifier(metadata.getIdentifier());
        result.setVersionTag(metadata.getVersionTag());
        JSONArray jsonArray = json.optJSONArray("files");
        if (jsonArray == null || jsonArray.length() == 0) return result;
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject subJson = jsonArray.optJSONObject(i);
            ZWMetaData subMeta = getMetaFromItemJsonObject(subJson, metadata.getName());
            if (subMeta == null) continue;
            result.getChildren().add(subMeta);
        }
        return result;
    }

    /**
     * Reads the default fields first and then the AuthState string, the same order writeObject
     * uses. A restored state is flagged for token refresh so that the first action fetches new
     * tokens. Every transient field is rebuilt here because this class's constructor does not run
     * during deserialization.
     */
    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        ois.defaultReadObject();
        String authStateString = (String) ois.readObject();
        try {
            mAuthState = AuthState.jsonDeserialize(authStateString);
            mAuthState.setNeedsTokenRefresh(true);
        } catch (JSONException ex) {
            mAuthState = null;
        }
        getRootMeta().setSortMode(5);
        getRootMeta().setIdentifier("root");
        mSession = HuaweiCloudOAuth.getInstance();
        mService = new AuthorizationService(AppAuthFlow.getAppContext(), AppAuthFlow.getConfiguration());
        mDownloadOperationMap = new WeakHashMap<>();
        mUploadOperationMap = new WeakHashMap<>();
    }

    /**
     * When there is no AuthState, an empty string is written in its place, so readObject always
     * finds a String at this position.
     */
    private void writeObject(ObjectOutputStream oos) throws IOException {
        oos.defaultWriteObject();
        String authStateString = "";
        if (null != mAuthState) {
            authStateString = mAuthState.jsonSerializeString();
        }
        oos.writeObject(authStateString);
    }

    @Override
    public void cancelLoadFileForOperation(FileOperation operation) {
        // The sync state is checked first, and then the in-flight download is removed by name and
        // interrupted. If there is no entry, nothing is cancelled.
        ZWMetaData source = operation.getSourceFile();
        checkFileSyncState(source);
        Future task = mDownloadOperationMap.remove(source.getName());
        if (task != null) task.cancel(true);
    }

    @Override
    public void cancelUploadFileForOperation(FileOperation operation) {
        ZWMetaData source = operation.getSourceFile();
        checkFileSyncState(source);
        Future task = mUploadOperationMap.remove(source.getName());
        if (task != null) task.cancel(true);
    }

    @Override
    public void createFileForOperation(FileOperation operation) {
        // Resolves the file manager's path for the new file and sends it through the normal upload
        // path, which creates a cloud item when the metadata has no identifier.
        String filePath = ElreVan_Api_FileManager.getDwtFilePath(((CreateFileOperation) operation).getFilePath());
        uploadFileForOperationFromPath(operation, filePath);
    }

    @Override
    public void createFolderForOperation(FileOperation operation) {
        // Any token refresh happens before the callback runs. Every request method below follows
        // this same pattern.
        mAuthState.performActionWithFreshTokens(
                mService, mSession.getClientAuthentication(),
                new FolderCreateCallback(this, operation)
        );
    }

    @Override
    public void deleteFileForOperation(FileOperation operation) {
        mAuthState.performActionWithFreshTokens(
                mService, mSession.getClientAuthentication(),
                new FileDeleteCallback(this, operation)
        );
    }

    @Override
    protected void finalize() {
        if (mService != null) {
            mService.dispose();
            mService = null;
        }
    }

    @Override
    public void loadFileForOperation(FileOperation operation) {
        mAuthState.performActionWithFreshTokens(
                mService, mSession.getClientAuthentication(), new FileDownloadCallback(this, operation)
        );
    }

    @Override
    public void loadForOperation(FileOperation operation) {
        mAuthState.performActionWithFreshTokens(
                mService, mSession.getClientAuthentication(), new MetadataListCallback(this, operation)
        );
    }

    /**
     * @return True if we think we are logged in but do not have OAuth info
     */
    @Override
    public boolean needReOAuth() {
        return getUserId() != null && mAuthState == null;
    }

    @Override
    public void openFromActivityForOperation(FileOperation operation, ActivityTaskQueue queue) {
        // Error code 2 ends the operation with a null result instead of an error.
        mSession.start(getUserId(), queue, new OAuthCallback() {
            @Override
            public void onError(ErrorInfo error) {
                if (error.getCode() == 2) {
                    operation.onResult(null);
                    return;
                }
                operation.onResult(error);
            }

            @Override
            public void onSuccess(JSONObject json) {
                try {
                    mAuthState = AuthState.jsonDeserialize(json);
                    // Sign-in counts only when the state is authorized and the reply carries a
                    // non-empty user id; anything else reports error code 13. The old service is
                    // disposed before the new one is created.
                    if (mAuthState != null && mAuthState.isAuthorized() && !json.optString(mSession.getUserIdKey()).isEmpty()) {
                        mAuthState.setNeedsTokenRefresh(true);
                        setUserId(json.optString(mSession.getUserIdKey()));
                        if (mService != null) mService.dispose();
                        mService = new AuthorizationService(AppAuthFlow.getAppContext(), AppAuthFlow.getConfiguration());
                        getRootMeta().setIdentifier("root");
                        operation.complete();
                    } else {
                        operation.onResult(ErrorInfo.fromCode(13));
                    }
                } catch (JSONException e) {
                    operation.onResult(ErrorInfo.fromCode(13));
                }
            }
        });
    }

    @Override
    public void reOAuthClient() {
        // Dropping the tokens while keeping the user id makes needReOAuth return true.
        mAuthState = null;
    }

    /**
     * @return the local directory that mirrors this account's files
     */
    @Override
    public String rootLocalPath() {
        // Computed once and cached in the root path. Example: user id 42 gives the base directory
        // joined with the formatted folder name that contains 42.
        if (getRootPath() == null) {
            setRootPath(ZWString.stringByAppendPathComponent(ElreVan_Api_FileManager.getBaseDirectory(),
                    String.format("HuaweiCloud(%s)", getUserId())));
        }
        return getRootPath();
    }

    @Override
    public void uploadFileForOperationFromPath(FileOperation operation, String localPath) {
        mAuthState.performActionWithFreshTokens(
                mService, mSession.getClientAuthentication(),
                new FileUploadCallback(this, operation, localPath)
        );
    }

}
