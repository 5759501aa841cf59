/*
 * Connects the app's file operations to a cloud storage REST API that is authorised through OAuth:
 * it signs the user in, lists folders, reads file metadata, and downloads, uploads, creates and
 * deletes entries inside a fixed app folder. Each remote operation first checks whether the access
 * token is within a minute of expiry; if so, it refreshes the token and calls itself again unless
 * the operation has been cancelled meanwhile. Requests go through the session's HTTP client, and
 * their callbacks report back through the FileOperation's complete or onResult. Running transfers
 * are stored by file name so that the cancel methods can stop them.
 */
package com.BraroTra.ZWCAD.Client.Net.BaiduCloud;

import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileTypeManager;
import com.BraroTra.ZWCAD.Client.ZWOAuthClient;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.loopj.android.http.ZWFileHttpResponseHandler;
import com.loopj.android.http.ZWFileUploadEntityWrapper;
import com.loopj.android.http.ZWHttpClient;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.client.HttpResponseException;
import cz.msebera.android.httpclient.message.BasicHeader;

import app.error.ActivityTaskQueue;
import app.error.ErrorInfo;

import cloud.baidu.Provider;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.WeakHashMap;
import java.util.concurrent.Future;

import app.fileops.CreateFileOperation;
import app.fileops.CreateFolderTask;
import app.fileops.FileOperation;

import oauth.OAuthCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import app.file.FileUtils;

/**
 * Access and refresh tokens and their expiry are serialisable fields, so a restored client can
 * keep working without signing in again; the session object is transient and is rebuilt in
 * readObject.
 */
public class ZWBaiduCloudClient extends ZWOAuthClient
{
    /**
     * Provides the OAuth flow, token refresh, error mapping and the shared HTTP client used for
     * every request here.
     */
    private transient Provider mSession;
    private String mAccessToken;
    private String mRefreshToken;
    /**
     * Absolute expiry of the access token in epoch seconds, not milliseconds; 0 forces a refresh
     * before the next request.
     */
    private long mExpiresInDate;

    private static final String sBaiduCloudFileApiBaseURL = "https://pcs.baidu.com/rest/2.0/pcs/file";
    private static final String sMetaDataMethod = "meta";
    private static final String sUploadMethod = "upload";
    /**
     * Differs from the base URL by the overwrite-on-duplicate query, so re-uploading a name
     * replaces the remote file; the upload params are appended after this query.
     */
    private static final String sUploadUrl = "https://pcs.baidu.com/rest/2.0/pcs/file?ondup=overwrite";
    private static final String sFolderListMethod = "list";
    private static final String sDownloadMethod = "download";
    private static final String sDownloadUrl = "https://pcs.baidu.com/rest/2.0/pcs/file";
    private static final String sMakeDirMethod = "mkdir";
    private static final String sDeleteMethod = "delete";

    private static final long serialVersionUID = 1L;

    /**
     * Sets the client type and root sort mode, takes the session from Provider, and creates the
     * per-name maps of running downloads and uploads.
     */
    public ZWBaiduCloudClient()
    {
        super();
        this.setClientType(4);
        this.getRootMeta().setSortMode(5);
        this.mSession = Provider.getInstance();
        this.mDownloadOperationMap = new WeakHashMap<>();
        this.mUploadOperationMap = new WeakHashMap<>();
    }

    @Override
    public void openFromActivityForOperation(final FileOperation operation, ActivityTaskQueue taskQueue)
    {
        // Runs the interactive sign-in for the stored user id; tokens and the user id are only set
        // once the callback succeeds.
        this.mSession.start(this.getUserId(), taskQueue, new OAuthCallback() {

            @Override
            public void onSuccess(JSONObject resolve)
            {
                // Tokens must be stored before the operation completes, because the follow-up
                // requests read mAccessToken when they build their parameters.
                updateRefreshToken(resolve);
                setUserId(resolve.optString("openid"));
                operation.complete();
            }

            @Override
            public void onError(ErrorInfo error)
            {
                // Error code 2 is passed on as a null result instead of an error object; every
                // other code is forwarded unchanged.
                if (error.getCode() == 2)
                    operation.onResult(null);
                else
                    operation.onResult(error);
            }
        });
    }

    /**
     * True when a user has signed in before (user id known) but no access token is held, e.g.
     * after reOAuthClient cleared it.
     */
    @Override
    public boolean needReOAuth()
    {
        return this.getUserId() != null && this.mAccessToken == null;
    }

    @Override
    public int getDefaultLocation()
    {
        return R.string.BaiduPan;
    }

    /**
     * Built lazily as the base directory plus "BaiduCloud(<userId>)", e.g. user id "42" gives
     * ".../BaiduCloud(42)"; once set, it is not rebuilt even if the user id changes.
     */
    @Override
    public String rootLocalPath()
    {
        if (this.getRootPath() == null)
            this.setRootPath(ZWString.stringByAppendPathComponent(ElreVan_Api_FileManager.getBaseDirectory(),
                    String.format("BaiduCloud(%s)", this.getUserId())));
        return this.getRootPath();
    }

    /**
     * Clears all token state before logging out; setting expiry to 0 makes needRefreshAccessToken
     * return true for any later call.
     */
    @Override
    public void reOAuthClient()
    {
        this.mAccessToken = null;
        this.mRefreshToken = null;
        this.mExpiresInDate = 0;
        this.logOut();
    }

    /**
     * Creating a file means uploading the local template for the operation's template name under
     * the source file's name.
     */
    @Override
    public void createFileForOperation(FileOperation operation)
    {
        CreateFileOperation createOperation = (CreateFileOperation) operation;
        String filePath = ElreVan_Api_FileManager.getDwtFilePath(createOperation.getTemplateName());
        this.uploadFileForOperationFromPath(operation, filePath);
    }

    /**
     * On success, the server's mtime becomes the folder's modify date and the folder is marked as
     * in sync; on an HTTP 400 it reports error code 7 instead of the mapped error.
     */
    @Override
    public void createFolderForOperation(final FileOperation operation)
    {
        // Refreshes first when fewer than 60 seconds of token life remain, then re-enters this
        // method; a failed refresh ends the operation with the mapped error.
        if (this.needRefreshAccessToken())
        {
            this.mSession.refreshAccessToken(this.mRefreshToken, new JsonHttpResponseHandler() {

                @Override public void onSuccess(int statusCode, Header[] headers, JSONObject response)
                {
                    updateRefreshToken(response);
                    if (!operation.isCancelled())
                        createFolderForOperation(operation);
                }

                @Override public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
                {
                    operation.onResult(mSession.mapError(throwable, errorResponse));
                }
            });
            return;
        }
        final ZWMetaData data = operation.getSourceFile();
        RequestParams params = this.getBasicParamList(sMakeDirMethod, data.getName());

        // All parameters, including the token, are sent in the query string; the POST body and
        // content type are left null.
        this.mSession.getHttpClient().post(ZWHttpClient.getUrlWithQueryString(sBaiduCloudFileApiBaseURL, params),
                (Header[]) null, (RequestParams) null, (String) null,
                (AsyncHttpResponseHandler) new JsonHttpResponseHandler() {
            
            @Override public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                // The API returns mtime in seconds, so it is scaled to milliseconds, e.g. 1500
                // becomes 1500000.
                data.setModifyDate(response.optLong("mtime") * 1000L);
                data.setSyncState(ZWMetaData.ZWSyncType.SynDownloaded);
                operation.complete();
            }

            @Override public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
            {
                if (throwable instanceof HttpResponseException
                        && ((HttpResponseException) throwable).getStatusCode() == HttpStatus.SC_BAD_REQUEST)
                    operation.onResult(ErrorInfo.fromCode(7));
                else
                    operation.onResult(mSession.mapError(throwable, errorResponse));
            }
        });
    }

    /**
     * Deletes the remote entry named by the source file, refreshing the token first when needed;
     * success completes the operation without changing any local state.
     */
    @Override
    public void deleteFileForOperation(final FileOperation operation)
    {
        if (this.needRefreshAccessToken())
        {
            this.mSession.refreshAccessToken(this.mRefreshToken, new JsonHttpResponseHandler() {
    
                @Override public void onSuccess(int statusCode, Header[] headers, JSONObject response)
                {
                    updateRefreshToken(response);
                    if (!operation.isCancelled())
                        deleteFileForOperation(operation);
                }
    
                @Override public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
                {
                    operation.onResult(mSession.mapError(throwable, errorResponse));
                }
            });
            return;
        }
        final ZWMetaData data = operation.getSourceFile();
        RequestParams params = this.getBasicParamList(sDeleteMethod, data.getName());
        
        this.mSession.getHttpClient().post(ZWHttpClient.getUrlWithQueryString(sBaiduCloudFileApiBaseURL, params),
                (Header[]) null, (RequestParams) null, (String) null,
                (AsyncHttpResponseHandler) new JsonHttpResponseHandler() {
        
            @Override public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                operation.complete();
            }

            @Override public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
            {
                operation.onResult(mSession.mapError(throwable, errorResponse));
            }
        });
    }

    /**
     * Downloads the remote file into the local root path under the same relative name, reporting
     * progress on the metadata, and stores the request's Future so cancelLoadFileForOperation can
     * stop it.
     */
    @Override
    public void loadFileForOperation(final FileOperation operation)
    {
        final ZWMetaData data = operation.getSourceFile();
        // The state is set before any refresh, so the file already shows as downloading while a
        // token refresh is in flight.
        data.setSyncState(ZWMetaData.ZWSyncType.SynDownloading);
        if (this.needRefreshAccessToken())
        {
            this.mSession.refreshAccessToken(this.mRefreshToken, new JsonHttpResponseHandler() {
    
                @Override public void onSuccess(int statusCode, Header[] headers, JSONObject response)
                {
                    updateRefreshToken(response);
                    if (!operation.isCancelled())
                        loadFileForOperation(operation);
                }

                @Override public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
                {
                    operation.onResult(mSession.mapError(throwable, errorResponse));
                }
            });
            return;
        }
        
        // Plain concatenation relies on the name starting with "/", e.g. root ".../BaiduCloud(42)"
        // and name "/a.dwg" give ".../BaiduCloud(42)/a.dwg".
        final String filePath = this.rootLocalPath() + data.getName();
        RequestParams params = this.getBasicParamList(sDownloadMethod, data.getName());
        // The download request is sent with this fixed User-Agent header; it is the only request
        // here that sets headers.
        Header header = new BasicHeader("User-Agent", "pan.baidu.com");
        Header[] headers = new Header[1];
        headers[0] = header;
        Future<?> future = this.mSession.getHttpClient().get(sDownloadUrl, params, headers,
                new ZWFileHttpResponseHandler(filePath) {

                    @Override public void onStart()
                    {
                        data.setSyncState(ZWMetaData.ZWSyncType.SynDownloading);
                    }

                    @Override
                    protected void onUpdateProgress(float progress)
                    {
                        data.setProgress(progress);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                    {
                        // A cancelled download leaves its map entry and does not report, since the
                        // cancel method has already removed the entry and cancelled the Future.
                        if (operation.isCancelled())
                            return;
                        mDownloadOperationMap.remove(data.getName());
                        operation.complete();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] header, byte[] errorData, Throwable throwable)
                    {
                        if (operation.isCancelled())
                            return;
                        mDownloadOperationMap.remove(data.getName());
                        // The error body arrives as raw bytes and is decoded with the handler's
                        // charset before being handed to the shared string error handling.
                        String resultString = TextHttpResponseHandler.getResponseString(errorData,
                                this.getCharset());
                        handleStringOnFailure(resultString, throwable, operation, mSession);
                    }
                });
        // Registered after the request starts, keyed by file name, so a second transfer of the
        // same name replaces the earlier Future in the map.
        this.mDownloadOperationMap.put(data.getName(), future);
    }

    /**
     * localPath is the file that is read and sent, while filePath is the local copy in the
     * client's root whose modify date is updated after success; for createFileForOperation they
     * differ, as the template is sent under the new name.
     */
    @Override
    public void uploadFileForOperationFromPath(final FileOperation operation, final String localPath)
    {
        final ZWMetaData data = operation.getSourceFile();
        data.setSyncState(ZWMetaData.ZWSyncType.SynUploading);
        if (this.needRefreshAccessToken())
        {
            this.mSession.refreshAccessToken(this.mRefreshToken, new JsonHttpResponseHandler() {

                @Override public void onSuccess(int statusCode, Header[] headers, JSONObject response)
                {
                    updateRefreshToken(response);
                    if (!operation.isCancelled())
                        uploadFileForOperationFromPath(operation, localPath);
                }

                @Override public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
                {
                    operation.onResult(mSession.mapError(throwable, errorResponse));
                }
            });
            return;
        }
        final String filePath = this.rootLocalPath() + data.getName();
        RequestParams params = this.getBasicParamList(sUploadMethod, data.getName());
        HttpEntity entity = null;
        try
        {
            ZWFileUploadEntityWrapper wrapper = null;
            // Throws FileNotFoundException when localPath cannot be opened, which ends the
            // operation with error code 8 before any request is made.
            entity = ZWFileUploadEntityWrapper.newFileEntity(localPath);
            wrapper = new ZWFileUploadEntityWrapper(entity,
                    new ZWFileUploadEntityWrapper.UploadProgressListener() {

                        @Override
                        public void onUpdateProgress(float progress)
                        {
                            data.setProgress(progress);
                        }
                    });
            // Sent as a PUT whose body is the wrapped entity, so upload progress is reported
            // through the listener as bytes are written.
            Future<?> future = this.mSession.getHttpClient().put(ZWHttpClient.getUrlWithQueryString(sUploadUrl, params), null, wrapper, null,
                    new JsonHttpResponseHandler() {

                        @Override public void onStart()
                        {
                            data.setSyncState(ZWMetaData.ZWSyncType.SynUploading);
                        }

                        @Override public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                JSONObject errorResponse)
                        {
                            // Returns early for cancelled uploads so a cancelled operation is
                            // never reported as failed or completed.
                            if (operation.isCancelled())
                                return;
                            mUploadOperationMap.remove(data.getName());
                            operation.onResult(mSession.mapError(throwable, errorResponse));
                        }

                        @Override public void onSuccess(int statusCode, Header[] headers, JSONObject response)
                        {
                            if (operation.isCancelled())
                                return;
                            mUploadOperationMap.remove(data.getName());
                            // Only the server's modify date is taken from the response; the size
                            // comes from the local file instead.
                            ZWMetaData newFile = getFileMetaFromJsonObject(response);
                            data.setContentLength(FileUtils.fileSizeAtPath(localPath));
                            data.setModifyDate(newFile.getModifyDate());
                            // Sets the local copy's modified time to the server's time so both
                            // sides match and the file counts as in sync.
                            ElreVan_Api_FileManager.setModifiedDateForPath(data.getModifyDate(), filePath);
                            data.setSyncState(ZWMetaData.ZWSyncType.SynDownloaded);
                            operation.complete();
                        }
                    });
            this.mUploadOperationMap.put(data.getName(), future);
        } catch (FileNotFoundException e)
        {
            operation.onResult(ErrorInfo.fromCode(8));
        }
    }

    /**
     * Rechecks the file's sync state, then removes and interrupts the stored upload; when no
     * Future is stored for the name, only the state check runs.
     */
    @Override
    public void cancelUploadFileForOperation(FileOperation operation)
    {
        ZWMetaData data = operation.getSourceFile();
        this.checkFileSyncState(data);
        Future<?> future = this.mUploadOperationMap.remove(data.getName());
        if (future != null)
            future.cancel(true);
    }

    /**
     * Download counterpart of cancelUploadFileForOperation, using the download map.
     */
    @Override
    public void cancelLoadFileForOperation(FileOperation operation)
    {
        ZWMetaData data = operation.getSourceFile();
        this.checkFileSyncState(data);
        Future<?> future = this.mDownloadOperationMap.remove(data.getName());
        if (future != null)
            future.cancel(true);
    }

    /**
     * Refreshes a folder's children with the list method or a file's metadata with the meta
     * method; a 404 on the root "/" creates the remote app folder and local directories instead of
     * failing.
     */
    @Override
    public void loadForOperation(final FileOperation operation)
    {
        if (this.needRefreshAccessToken())
        {
            this.mSession.refreshAccessToken(this.mRefreshToken, new JsonHttpResponseHandler() {

                @Override public void onSuccess(int statusCode, Header[] headers, JSONObject response)
                {
                    updateRefreshToken(response);
                    if (!operation.isCancelled())
                        loadForOperation(operation);
                }

                @Override public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
                {
                    operation.onResult(mSession.mapError(throwable, errorResponse));
                }

                // A refresh failure whose body is not JSON goes through the shared string error
                // handling instead of the session's error mapping.
                @Override public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable)
                {
                    handleStringOnFailure(errorResponse, throwable, operation, mSession);
                }
            });
            return;
        }
        final ZWMetaData data = operation.getSourceFile();
        RequestParams params = this.getBasicParamList(
                data.isFolder().booleanValue() ? sFolderListMethod : sMetaDataMethod, data.getName());

        this.mSession.getHttpClient().get(sBaiduCloudFileApiBaseURL, params, null, new JsonHttpResponseHandler() {
            
            @Override public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                ZWMetaData result;
                if (data.isFolder().booleanValue())
                {
                    // Builds a new metadata tree from the listing and merges it into the existing
                    // node, so the caller's object is updated in place.
                    JSONArray files = response.optJSONArray("list");
                    result = getFolderMetaFromJsonObject(files, data);
                    syncSubMetas(data, result);
                } else
                {
                    // For a single file the meta response still wraps the entry in a list, so only
                    // its first element is read.
                    JSONObject jsonObject = response.optJSONArray("list").optJSONObject(0);
                    result = getFileMetaFromJsonObject(jsonObject);
                }
                syncSubMetas(data, result);
                operation.complete();
            }

            @Override public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                    JSONObject errorResponse)
            {
                // The app's root folder does not exist yet: create it instead of failing
                if (throwable instanceof HttpResponseException
                        && ((HttpResponseException) throwable).getStatusCode() == HttpStatus.SC_NOT_FOUND
                        && data.getName().equals("/"))
                {
                    // Reuses the folder-creation path with the root metadata as the source, so its
                    // token refresh and error handling apply too.
                    final FileOperation createOperation = new CreateFolderTask();
                    createOperation.setSourceFile(data);

                    createOperation.setListener(new FileOperation.OperationListener() {
                        
                        @Override
                        public void onSuccess()
                        {
                            // Local root and thumbnail directories are created only after the
                            // remote folder exists, and only if they are missing.
                            if (!ElreVan_Api_FileManager.fileExistAtPath(rootLocalPath()))
                                ElreVan_Api_FileManager.createDirectoryAtPath(rootLocalPath());
                            if (!ElreVan_Api_FileManager.fileExistAtPath(thumbImageRootPath()))
                                ElreVan_Api_FileManager.createDirectoryAtPath(thumbImageRootPath());
                            operation.complete();
                        }
                        
                        @Override
                        public void onError(ErrorInfo error)
                        {
                            operation.onResult(error);
                        }
                    });
                    createFolderForOperation(createOperation);
                }
                else
                    operation.onResult(mSession.mapError(throwable, errorResponse));
            }

            // A non-JSON failure body always ends with error code 13, after the superclass handler
            // has run.
            @Override public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable)
            {
                super.onFailure(statusCode, headers, errorResponse, throwable);
                operation.onResult(ErrorInfo.fromCode(13));
            }
        });
    }

    /**
     * Every request path is relative to a fixed app folder, e.g. "/a.dwg" becomes "/apps/CAD
     * Pockets/a.dwg"; the current access token is read at call time.
     */
    private RequestParams getBasicParamList(String method, String path)
    {
        RequestParams params = new RequestParams();
        params.put("method", method);
        params.put("path", "/apps/CAD Pockets" + path);
        params.put("access_token", mAccessToken);
        return params;
    }
    
    /**
     * Used for meta and upload responses; the content type is the path extension, mtime is scaled
     * to milliseconds, and a missing field yields "" or 0.
     */
    private ZWMetaData getFileMetaFromJsonObject(JSONObject jsonObject)
    {
        ZWMetaData result = new ZWMetaData();
        result.setContentType(ZWString.pathExtension(jsonObject.optString("path")));
        result.setModifyDate(jsonObject.optLong("mtime") * 1000L);
        result.setContentLength(jsonObject.optLong("size"));
        return result;
    }
    
    /**
     * Returns a new folder node that copies the existing folder's own attributes and holds one
     * child per listed entry.
     */
    private ZWMetaData getFolderMetaFromJsonObject(JSONArray filesArray, ZWMetaData data)
    { 
        ZWMetaData folder = new ZWMetaData();
        folder.setChildren(new ArrayList<ZWMetaData>());
        folder.setModifyDate(data.getModifyDate());
        folder.setType(data.getType());
        folder.setContentType(data.getContentType());
        folder.setContentLength(data.getContentLength());
        for (int i = 0; i < filesArray.length(); i++)
        {
            JSONObject fileObject = filesArray.optJSONObject(i);
            if (fileObject == null)
                continue;
            // Files whose format is unsupported are skipped, while folders are always kept, as are
            // null array items.
            boolean isFolder = fileObject.optInt("isdir") == 1;
            String name = ZWString.lastPathComponent(fileObject.optString("path"));
            if (!isFolder && !ElreVan_Api_FileTypeManager.isSupportFileFormat(name))
                continue;
            ZWMetaData result = new ZWMetaData();
            // Child names are built from the parent's name and the entry's last path component,
            // which removes the app folder prefix that the server includes.
            result.setName(ZWString.stringByAppendPathComponent(data.getName(), name));
            if (isFolder)
                result.setType("Folder");
            else
                result.setContentType(ZWString.pathExtension(name));
            result.setModifyDate(fileObject.optLong("mtime") * 1000L);
            result.setContentLength(fileObject.optLong("size"));
            folder.getChildren().add(result);
        }
        return folder;
    }
    
    /**
     * Expiry and clock are both in seconds; with expires_in 3600 received at time T, the method
     * returns true from T+3541 on, and always once the expiry has been reset to 0.
     */
    private boolean needRefreshAccessToken()
    {
        if ((double) (mExpiresInDate - System.currentTimeMillis() / 1000L) < 60)
            return true;
        return false;
    }
    
    private void updateRefreshToken(JSONObject response)
    {
        this.mAccessToken = response.optString("access_token");
        this.mRefreshToken = response.optString("refresh_token");
        // Converts the relative lifetime into an absolute expiry in epoch seconds, e.g. 3600
        // received at time 1000 stores 4600.
        this.mExpiresInDate = response.optLong("expires_in") + (System.currentTimeMillis() / 1000L);
    }

    /**
     * Runs the default field restore, then rebuilds what is not restored: the transient session,
     * empty transfer maps and the root sort mode, as in the constructor.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();

        // fields assignment
        this.getRootMeta().setSortMode(5);
        this.mSession = Provider.getInstance();
        this.mDownloadOperationMap = new WeakHashMap<>();
        this.mUploadOperationMap = new WeakHashMap<>();
    }
}
