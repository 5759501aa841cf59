/*
 * Connects the app's file browser to a cloud storage REST API. It signs in with the stored user
 * name and password, lists folder contents, downloads files into a per-user local folder, uploads
 * files, creates folders and deletes files. Every request method except saveForOperation first
 * checks whether the access token is missing or about to expire. If so, it runs sign-in through
 * saveForOperation with a wrapper operation, and that wrapper calls the same method again once
 * sign-in completes. Network work is asynchronous: chains of handler classes pass the operation
 * along, and each chain ends in either operation.complete() or operation.onResult(error). Running
 * downloads and uploads are kept as Futures in two maps keyed by the file's meta name, so the
 * cancel methods can find them.
 */
package com.BraroTra.ZWCAD.Client.Net.Cloudike;

import android.net.Uri;

import app.error.ErrorInfo;
import app.file.FileUtils;
import app.fileops.CreateFileOperation;
import app.fileops.FileOperation;

import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileTypeManager;
import com.BraroTra.ZWCAD.Client.ZWBasicAuthClient;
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
import cz.msebera.android.httpclient.client.HttpResponseException;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZWCloudikeClient extends ZWBasicAuthClient
{
	private static final long serialVersionUID = 1L;
	private static final String sApiHostUrl = "https://api.cloudike.kr";
	private static final String sOAuthUrl = sApiHostUrl + "/api/1/accounts/oauth_url/";
	/**
	 * %s is filled with the URL-encoded folder or file name; the query asks for at most 500
	 * entries from offset 0, sorted by name.
	 */
	private static final String sMetaDataUrl = sApiHostUrl + "/api/1/metadata/%s?limit=500&offset=0&order=name";
	private static final String sDownloadUrl = sApiHostUrl + "/api/1/files/get/";
	private static final String sUploadUrl = sApiHostUrl + "/api/1/files/create/";
	private static final String sDeleteFileUrl = sApiHostUrl + "/api/1/fileops/multi/delete/";
	private static final String sCreateFolderUrl = sApiHostUrl + "/api/1/fileops/folder_create/";
	/**
	 * Null until sign-in succeeds and cleared again by reOAuthClient; getRequestHeader sends it
	 * with every authorised request.
	 */
	String mAccessToken;
	/**
	 * Expiry as epoch seconds, compared with System.currentTimeMillis() / 1000; zero means no
	 * valid token, which forces a refresh.
	 */
	long mExpiresInDate;
	
	public ZWCloudikeClient()
	{
		super();
		setClientType(11);
		setServerUrl(sApiHostUrl);
		getRootMeta().setSortMode(5);
		// Keyed by ZWMetaData.getName(); the transfer handlers remove their entry when they
		// finish, and the cancel methods remove it when they cancel.
		mDownloadOperationMap = new WeakHashMap<String, Future<?>>();
		mUploadOperationMap = new WeakHashMap<String, Future<?>>();
	}
	
	@Override
	public boolean isConstServerUrl()
	{
		return true;
	}
	
	@Override
	public String rootLocalPath()
	{
		if( getRootPath() == null ) {
			// Computed once and cached through setRootPath, so the local folder is the base
			// directory plus "CJ(<userId>)", which keeps each account's files apart.
			setRootPath(ZWString.stringByAppendPathComponent(ElreVan_Api_FileManager.getBaseDirectory(), String.format("CJ(%s)", getUserId())));
		}
		return getRootPath();
	}
	
	@Override
	public boolean needReOAuth()
	{
		// True only when an account is known but has no token, for example right after
		// reOAuthClient.
		return ((getUserId() != null) && ((mAccessToken == null)));
	}
	
	@Override
	public void reOAuthClient()
	{
		mAccessToken = null;
		// Resetting the expiry to 0 makes needRefreshAccessToken report true, so the next request
		// signs in again.
		mExpiresInDate = 0;
		logOut();
	}

	@Override
	public void syncUser(ZWBasicAuthClient client) {
		super.syncUser(client);
		// The caller must pass a ZWCloudikeClient; any other subclass throws ClassCastException
		// here, after super.syncUser has already run.
		ZWCloudikeClient cloudikeClient = (ZWCloudikeClient)client;
		setUserId(client.getUserId());
		mAccessToken = cloudikeClient.mAccessToken;
		mExpiresInDate = cloudikeClient.mExpiresInDate;
	}

	/**
	 * First step of sign-in: the POST to sOAuthUrl returns an authorize_url, and the credentials
	 * are then posted to that URL.
	 */
	private class OAuthUrlHandler extends JsonHttpResponseHandler
	{
		final ZWCloudikeClient client;
		final FileOperation operation;

		OAuthUrlHandler(ZWCloudikeClient client, FileOperation operation)
		{
			this.client = client;
			this.operation = operation;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
		{
			operation.onResult(client.translateError(throwable, errorResponse));
		}
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject serverRet)
		{
			String redictUrl = serverRet.optString("authorize_url");
			if( redictUrl != null ) {
				RequestParams params = new RequestParams();
				params.put("login", String.format("email:%s", client.getUserName()));
				params.put("password", client.getUserPassword());
				// TokenResponseHandler reaches the client and the operation through this handler,
				// so both stay tied to the same sign-in attempt.
				ZWHttpClient.getInstance().post(redictUrl, null, params, null, new TokenResponseHandler(this));
			}
		}
	}

	private class TokenResponseHandler extends JsonHttpResponseHandler
	{
		final OAuthUrlHandler owner;

		TokenResponseHandler(OAuthUrlHandler owner) { this.owner = owner; }

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject serverRet)
		{
			String accessToken = serverRet.optString("token");
			String userId = serverRet.optString("userid");
			// "expires" is read as epoch seconds; optLong yields 0 when the field is absent, which
			// triggers the fallback below.
			long expire = serverRet.optLong("expires");
			if (expire == 0) {
				// fallback expiry when the server gives none
				expire = (new Date().getTime() + 30L * 24 * 60 * 60 * 1000) / 1000;
			}
			// Token and user id are stored only when both are non-empty; otherwise the operation
			// fails with code 13 and the old state is left as it was.
			if (accessToken != null && !accessToken.isEmpty() && userId != null && !userId.isEmpty()) {
				owner.client.mAccessToken = accessToken;
				owner.client.setUserId(userId);
				owner.client.mExpiresInDate = expire;
				owner.operation.complete();
			} else {
				owner.operation.onResult(ErrorInfo.fromCode(13));
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
		{
			owner.operation.onResult(owner.client.translateError(throwable, errorResponse));
		}
	}

	@Override
	public void saveForOperation(FileOperation operation)
	{
		// Starts the two-step sign-in; the given operation completes once the token, user id and
		// expiry have been stored.
		ZWHttpClient.getInstance().post(sOAuthUrl, (Header[]) null, (RequestParams) null, (String) null, new OAuthUrlHandler(this, operation));
	}

	private boolean needRefreshAccessToken()
	{
		long currentTime = (System.currentTimeMillis() / 1000);
		// Refresh when less than 60 seconds remain, e.g. expiry 1000 and now 950 gives 50, so
		// refresh; a zero expiry always gives a negative value and a refresh.
		return ((mExpiresInDate - currentTime) < 60);
	}

	@Override
	public void loadForOperation(final FileOperation operation) {
		if( needRefreshAccessToken() ) {
			// The wrapper passes sign-in errors straight to the caller's operation and retries
			// this method only if that operation was not cancelled meanwhile.
			FileOperation refreshOperation = new FileOperation() {
				@Override
				public void onResult(ErrorInfo error) { operation.onResult(error); }
				@Override
				public void complete() {
					if( !operation.isCancelled() ) {
						loadForOperation(operation);
					}
				}
			};

			// access token 이 없는 경우도 refresh 가 필요하다.
			saveForOperation(refreshOperation);
			return;
		}

		final ZWMetaData meta = operation.getSourceFile();
		// The name is URL-encoded before it goes into the path segment of sMetaDataUrl.
		ZWHttpClient.getInstance().get(String.format(sMetaDataUrl, Uri.encode(meta.getName())), null, getRequestHeader(), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject serverRet) {
				ZWMetaData metaInfo = null;
				if (meta.isFolder()) {
					metaInfo = getFolderMetaFromJsonObject(serverRet, meta);
				}
				else {
					metaInfo = getFileMetaFromJsonObject(serverRet);
				}
				// For a file whose format is not supported, getFileMetaFromJsonObject returns
				// null, so metaInfo can be null when it is passed here.
				syncSubMetas(meta, metaInfo);
				operation.complete();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				operation.onResult(translateError(throwable, errorResponse));
			}
		});
	}

	/**
	 * Builds a fresh folder meta that copies date, type, content type, length, identifier and
	 * version tag from the requested folder, then fills its children from the "content" array.
	 */
	private ZWMetaData getFolderMetaFromJsonObject(JSONObject serverRet, ZWMetaData folder)
	{
		ZWMetaData item = new ZWMetaData();
		ArrayList<ZWMetaData> childs = new ArrayList<ZWMetaData>();
		item.setChildren(childs);
		item.setModifyDate(folder.getModifyDate());
		item.setType(folder.getType());
		item.setContentType(folder.getContentType());
		item.setContentLength(folder.getContentLength());
		item.setIdentifier(folder.getIdentifier());
		item.setVersionTag(folder.getVersionTag());

		JSONArray children = serverRet.optJSONArray("content");
		if (children == null || children.length() == 0) {
			return item;
		}

		int childrensCount = children.length();
		for (int i = 0; i < childrensCount; ++i) {
			JSONObject childItemInfo = children.optJSONObject(i);
			// Unsupported files and null array entries come back as null and are skipped, so the
			// child count can be lower than the array length.
			ZWMetaData child = getFileMetaFromJsonObject(childItemInfo);
			if(child != null) {
				item.getChildren().add(child);
			}
		}
		return item;
	}

	private ZWMetaData getFileMetaFromJsonObject(JSONObject itemInfo)
	{
		if( itemInfo == null ) {
			return null;
		}

		// optBoolean yields false when "folder" is absent, so such entries are treated as files
		// and must pass the format check.
		boolean isFolder = itemInfo.optBoolean("folder");
		String name = itemInfo.optString("path");
		// Folders are always kept; a non-folder is kept only when ElreVan_Api_FileTypeManager
		// accepts its path.
		if( !isFolder && !ElreVan_Api_FileTypeManager.isSupportFileFormat(name) ) { return null; }
		ZWMetaData item = new ZWMetaData();
		item.setName(name);
		item.setType(isFolder ? "Folder" : null);
		if( !isFolder ) {
			long modifyDate = itemInfo.optLong("modified");
			if( modifyDate == 0 ) {
				// Falls back to the current time in milliseconds when the server gives no
				// modification time.
				modifyDate = new Date().getTime();
			}
			item.setModifyDate(modifyDate);
			// The content type is just the path's extension, and it is set only for files.
			item.setContentType(ZWString.pathExtension(name));
			item.setContentLength(itemInfo.optLong("bytes"));
		}

		return item;
	}

	private class DownloadUrlHandler extends JsonHttpResponseHandler {
		final ZWCloudikeClient client;
		final FileOperation operation;
		final ZWMetaData metaData;

		DownloadUrlHandler(ZWCloudikeClient client, FileOperation operation, ZWMetaData metaData) {
			this.client = client;
			this.operation = operation;
			this.metaData = metaData;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
		{
			operation.onResult(client.translateError(throwable, errorResponse));
		}


		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject serverRet)
		{
			String downloadUrl = serverRet.optString("url");
			if (downloadUrl == null) {
				operation.onResult(ErrorInfo.fromCode(13));
				return;
			}

			// Checked after the URL request returns, so a cancel that comes while that request is
			// running still stops the transfer from starting.
			if (operation.isCancelled()) {
				return;
			}

			String localRootPath = client.rootLocalPath();
			// The remote name is appended to the local root; a name such as "/../x" would resolve
			// outside the root, and the check below rejects it with code 13.
			final String filePath = localRootPath + metaData.getName();
			if (!isPathInsideDirectory(localRootPath, filePath)) {
				operation.onResult(ErrorInfo.fromCode(13));
				return;
			}

			metaData.setSyncState(ZWMetaData.ZWSyncType.SynDownloading);
			// The same path is passed both as the download target and as the handler's localPath.
			Future downloadFuture = ZWHttpClient.getInstance().get(downloadUrl, null, null, new FileDownloadHandler(this, filePath, filePath));
			// Stored so that cancelLoadFileForOperation can find and cancel this transfer by the
			// file's name.
			client.mDownloadOperationMap.put(metaData.getName(), downloadFuture);
		}
	}

	private class FileDownloadHandler extends ZWFileHttpResponseHandler {
		final DownloadUrlHandler owner;
		final String localPath;

		FileDownloadHandler(DownloadUrlHandler owner, String file, String localPath) {
			super(file);
			this.owner = owner;
			this.localPath = localPath;
		}

		@Override
		protected void onUpdateProgress(float progress) {
			owner.metaData.setProgress(progress);
		}

		@Override
		public void onStart()
		{
			owner.metaData.setSyncState(ZWMetaData.ZWSyncType.SynDownloading);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] binaryData)
		{
			// The map entry is removed before the cancel check, so a cancelled transfer does not
			// leave a stale Future behind.
			owner.client.mDownloadOperationMap.remove(owner.metaData.getName());
			if( owner.operation.isCancelled() ) {
				return;
			}
			owner.operation.complete();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error)
		{
			owner.client.mDownloadOperationMap.remove(owner.metaData.getName());
			if ( owner.operation.isCancelled() ) {
				return;
			}

			// The error body is turned into text first, and translateError(Throwable, String) then
			// tries to read it as JSON.
			String json = TextHttpResponseHandler.getResponseString(binaryData, getCharset());
			owner.operation.onResult(owner.client.translateError(error, json));
		}
	}

	@Override
	public void loadFileForOperation(final FileOperation operation) {
		if( needRefreshAccessToken() ) {
			FileOperation refreshOperation = new FileOperation() {
				@Override
				public void onResult(ErrorInfo error) { operation.onResult(error); }
				@Override
				public void complete() {
					if( !operation.isCancelled() ) {
						loadFileForOperation(operation);
					}
				}
			};

			// access token 이 없는 경우도 refresh 가 필요하다.
			saveForOperation(refreshOperation);
			return;
		}

		ZWMetaData file = operation.getSourceFile();
		ZWHttpClient.getInstance().get(sDownloadUrl + Uri.encode(file.getName()), null, getRequestHeader(), new DownloadUrlHandler(this, operation, file));
	}

	@Override
	public void cancelLoadFileForOperation(FileOperation operation) {
		ZWMetaData operationFile = operation.getSourceFile();
		checkFileSyncState(operationFile);
		// If the transfer has already finished, its handler has removed the entry, so nothing is
		// cancelled here.
		Future future = mDownloadOperationMap.remove(operationFile.getName());
		if (future != null) {
			future.cancel(true);
		}
	}

	private class UploadProgressForwarder implements ZWFileUploadEntityWrapper.UploadProgressListener {
		final UploadCreateHandler owner;

		UploadProgressForwarder(UploadCreateHandler owner) { this.owner = owner; }

		@Override
		public void onUpdateProgress(float progress) {
			owner.metaData.setProgress(progress);
		}
	}

	/**
	 * Final upload step: handles the POST to confirm_url and copies the server's modified time and
	 * size into the meta.
	 */
	private class UploadConfirmHandler extends JsonHttpResponseHandler {
		final UploadPutHandler putHandler;

		UploadConfirmHandler(UploadPutHandler handler) { putHandler = handler; }

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
		{
			// A cancelled operation gets no callback at all, neither error nor completion.
			if (putHandler.owner.operation.isCancelled()) {
				return;
			}
			putHandler.owner.operation.onResult(putHandler.owner.client.translateError(throwable, errorResponse));
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject serverRet)
		{
			if (putHandler.owner.operation.isCancelled()) {
				return;
			}

			long modifyDate = serverRet.optLong("modified");
			if( modifyDate == 0 ) {
				modifyDate = new Date().getTime();
			}
			putHandler.owner.metaData.setModifyDate(modifyDate);
			putHandler.owner.metaData.setSyncState(ZWMetaData.ZWSyncType.SynDownloaded);
			long bytes = serverRet.optLong("bytes");
			if (bytes == 0) {
				// When the server reports no size, the size of the uploaded local file is used
				// instead.
				bytes = FileUtils.fileSizeAtPath(putHandler.owner.localPath);
			}
			putHandler.owner.metaData.setContentLength(bytes);
			putHandler.owner.operation.complete();
		}
	}

	private class UploadPutHandler extends AsyncHttpResponseHandler {
		final UploadCreateHandler owner;
		final String confirmUrl;

		UploadPutHandler(UploadCreateHandler owner, String confirmUrl) {
			this.owner = owner;
			this.confirmUrl = confirmUrl;
		}

		@Override
		public void onStart()
		{
			owner.metaData.setSyncState(ZWMetaData.ZWSyncType.SynUploading);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] binaryData)
		{
			owner.client.mUploadOperationMap.remove(owner.metaData.getName());
			if( owner.operation.isCancelled() ) {
				return;
			}
			// The confirm request carries no auth header and no parameters, only the confirm_url
			// that the create step returned.
			ZWHttpClient.getInstance().post(confirmUrl, (Header[]) null, (RequestParams) null, (String) null, new UploadConfirmHandler(this));

		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error)
		{
			owner.client.mUploadOperationMap.remove(owner.metaData.getName());
			if ( owner.operation.isCancelled() ) {
				return;
			}
			// Unlike the other failure paths, a failed PUT is not run through translateError and
			// always reports code 13.
			owner.operation.onResult(ErrorInfo.fromCode(13));
		}
	}

	private class UploadCreateHandler extends JsonHttpResponseHandler {
		final ZWCloudikeClient client;
		final FileOperation operation;
		final String localPath;
		final ZWMetaData metaData;

		UploadCreateHandler(ZWCloudikeClient client, FileOperation operation, String localPath, ZWMetaData metaData) {
			this.client = client;
			this.operation = operation;
			this.localPath = localPath;
			this.metaData = metaData;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
		{
			operation.onResult(client.translateError(throwable, errorResponse));
		}


		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject serverRet)
		{
			String uploadUrl = serverRet.optString("url");
			String confirmUrl = serverRet.optString("confirm_url");

			// Cancellation is checked before the upload URL, so a cancelled operation gets no
			// error even if the response was incomplete.
			if (operation.isCancelled()) {
				return;
			}

			if (uploadUrl == null) {
				operation.onResult(ErrorInfo.fromCode(13));
				return;
			}

			HttpEntity fileEntity;
			try {
				fileEntity = ZWFileUploadEntityWrapper.newFileEntity(localPath);
			} catch (FileNotFoundException e) {
				// A local file that cannot be opened is reported as code 8 and no PUT is sent.
				operation.onResult(ErrorInfo.fromCode(8));
				return;
			}
			// The wrapper streams the file and sends progress to the meta through
			// UploadProgressForwarder.
			ZWFileUploadEntityWrapper fileUploadWrapper = new ZWFileUploadEntityWrapper(fileEntity, new UploadProgressForwarder(this));
			// The file is sent as a raw octet-stream PUT; the Future is kept under the meta name
			// so cancelUploadFileForOperation can stop it.
			Future future = ZWHttpClient.getInstance().put(uploadUrl, null, fileUploadWrapper, "application/octet-stream", new UploadPutHandler(this, confirmUrl));
			client.mUploadOperationMap.put(metaData.getName(), future);
		}
	}

	@Override
	public void uploadFileForOperationFromPath(final FileOperation operation, final String localPath) {
		if( needRefreshAccessToken() ) {
			FileOperation refreshOperation = new FileOperation() {
				@Override
				public void onResult(ErrorInfo error) { operation.onResult(error); }
				@Override
				public void complete() {
					if( !operation.isCancelled() ) {
						uploadFileForOperationFromPath(operation, localPath);
					}
				}
			};

			// access token 이 없는 경우도 refresh 가 필요하다.
			saveForOperation(refreshOperation);
			return;
		}

		ZWMetaData file = operation.getSourceFile();
		RequestParams params = new RequestParams();
		params.put("path", file.getName());
		// Asks the server to replace any file at the same path, in a single non-multipart upload
		// whose size is the local file's length.
		params.put("overwrite", true);
		params.put("size", FileUtils.fileSizeAtPath(localPath));
		params.put("multipart", false);
		ZWHttpClient.getInstance().post(sUploadUrl, getRequestHeader(), params, null, new UploadCreateHandler(this, operation, localPath, file));
	}

	@Override
	public void cancelUploadFileForOperation(FileOperation operation) {
		ZWMetaData operationFile = operation.getSourceFile();
		checkFileSyncState(operationFile);
		Future future = mUploadOperationMap.remove(operationFile.getName());
		if (future != null) {
			future.cancel(true);
		}
	}

	@Override
	public void createFileForOperation(FileOperation operation) {
		// The operation must be a CreateFileOperation; the file created is the template's file,
		// uploaded to the operation's source path.
		String filePath = ElreVan_Api_FileManager.getDwtFilePath(((CreateFileOperation)operation).getTemplate());
		uploadFileForOperationFromPath(operation, filePath);
	}

	private class DeleteResponseHandler extends JsonHttpResponseHandler {
		final FileOperation operation;

		DeleteResponseHandler(FileOperation operation) {
			this.operation = operation;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
		{
			// Delete results go through the same status mapping as the other requests; any success
			// response completes the operation.
			operation.onResult(translateError(throwable, errorResponse));
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject serverRet)
		{
			operation.complete();
		}
	}

	@Override
	public void deleteFileForOperation(final FileOperation operation) {
		if( needRefreshAccessToken() ) {
			FileOperation refreshOperation = new FileOperation() {
				@Override
				public void onResult(ErrorInfo error) { operation.onResult(error); }
				@Override
				public void complete() {
					if( !operation.isCancelled() ) {
						deleteFileForOperation(operation);
					}
				}
			};

			// access token 이 없는 경우도 refresh 가 필요하다.
			saveForOperation(refreshOperation);
			return;
		}

		ZWMetaData file = operation.getSourceFile();
		RequestParams params = new RequestParams();
		params.put("path", file.getName());
		ZWHttpClient.getInstance().post(sDeleteFileUrl, getRequestHeader(), params, null, new DeleteResponseHandler(operation));
	}

	@Override
	public void createFolderForOperation(final FileOperation operation)
	{
		if( needRefreshAccessToken() ) {
			FileOperation refreshOperation = new FileOperation() {
				@Override
				public void onResult(ErrorInfo error) { operation.onResult(error); }
				@Override
				public void complete() {
					if( !operation.isCancelled() ) {
						createFolderForOperation(operation);
					}
				}
			};

			// access token 이 없는 경우도 refresh 가 필요하다.
			saveForOperation(refreshOperation);
			return;
		}

		final ZWMetaData meta = operation.getSourceFile();
		RequestParams params = new RequestParams();
		params.put("path", meta.getName());
		ZWHttpClient.getInstance().post(sCreateFolderUrl, getRequestHeader(), params, null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject serverRet) {
				// The meta is updated in place as a folder that is already in sync, so the caller
				// does not need to reload it.
				meta.setType("Folder");
				meta.setSyncState(ZWMetaData.ZWSyncType.SynDownloaded);
				operation.complete();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				operation.onResult(translateError(throwable, errorResponse));
			}
		});
	}
	
	private Header[] getRequestHeader() {
		// Every authorised request sends the current token in this custom header, so the token
		// must have been refreshed first.
		return new Header[]{new BasicHeader("Mountbit-Auth", mAccessToken)};
	}

	/**
	 * Both paths are made canonical, which resolves "..". The separator is added so that
	 * "/a/rootX" does not count as inside "/a/root"; the root itself also counts as inside. An
	 * IOException counts as outside.
	 */
	private static boolean isPathInsideDirectory(String rootPath, String path) {
		try {
			String base = new File(rootPath).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.equals(base) || target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * A null or non-JSON error body gives code 13; a body that parses goes on to the status-based
	 * mapping.
	 */
	private ErrorInfo translateError(Throwable throwable, String json)
	{
		if( json == null ) {
			return ErrorInfo.fromCode(13);
		} else {
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(json);
			} catch (JSONException e) {
				return ErrorInfo.fromCode(13);
			}
			return translateError(throwable, jsonObject);
		}
	}
	
	/**
	 * Maps HTTP status values and exception types to error codes; a status not listed, such as
	 * 402, and any other throwable fall through to code 13 at the end.
	 */
	private ErrorInfo translateError(Throwable throwable, JSONObject serverRet)
	{
		if (throwable instanceof HttpResponseException) {
			HttpResponseException exception = (HttpResponseException)throwable;
			int errorCode = exception.getStatusCode();
			if(errorCode == 400) {
				return ErrorInfo.fromCode(13);
			}
			else if(errorCode == 401) {
				return ErrorInfo.fromCode(5);
			}
			else if(errorCode == 403) {
				return ErrorInfo.fromCode(6);
			}
			else if(errorCode == 404 || errorCode == 409 || errorCode == 422) {
				return ErrorInfo.fromCode(8);
			}
			else if(exception.getStatusCode() >= 500) {
				return ErrorInfo.fromCode(13);
			}
		}
		else if (throwable instanceof SocketTimeoutException)
		{
			return ErrorInfo.fromCode(1);
		}
		else if (throwable instanceof IOException)
		{
			return ErrorInfo.fromCode(13);
		}
		return ErrorInfo.fromCode(13);
	}
	
	/**
	 * Java deserialization does not run this class's constructor, so the server URL, the sort mode
	 * and the empty transfer maps are set up again here after the saved fields are read.
	 */
	private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		setServerUrl(sApiHostUrl);
		getRootMeta().setSortMode(5);
		mDownloadOperationMap = new WeakHashMap<String, Future<?>>();
		mUploadOperationMap = new WeakHashMap<String, Future<?>>();
	}
}
