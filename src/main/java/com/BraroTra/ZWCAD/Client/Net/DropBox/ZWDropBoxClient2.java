/*
 * Carries out FileOperation requests against the Dropbox v2 HTTP API. Each operation method first
 * checks whether the access token expires within 60 seconds; if it does, it refreshes the token
 * through the shared DropBoxSession and calls itself again. Otherwise it posts a request with a
 * Bearer header and reports back through operation.complete() or operation.onResult(error). A
 * folder listing collects entries across paged list_folder and list_folder/continue calls in
 * mResult, then merges them into the source metadata with syncSubMetas. Downloads and uploads
 * store their Future in maps keyed by file name so the cancel methods can abort them, and
 * readObject rebuilds the transient session and maps the same way the constructor does.
 */
package com.BraroTra.ZWCAD.Client.Net.DropBox;

import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileTypeManager;
import com.BraroTra.ZWCAD.Client.ZWOAuthClient;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.loopj.android.http.ZWFileHttpResponseHandler;
import com.loopj.android.http.ZWFileUploadEntityWrapper;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import app.error.ErrorInfo;
import app.error.ActivityTaskQueue;

import session.DropBoxSession;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.WeakHashMap;
import java.util.concurrent.Future;

import app.fileops.FileOperation;
import app.fileops.CreateFileOperation;

import oauth.OAuthCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZWDropBoxClient2 extends ZWOAuthClient{
	private static final long serialVersionUID = 1L;

	// v2
	private static final String sMetaDataUrl = "https://api.dropboxapi.com/2/files/get_metadata"; 	
	private static final String sUploadUrl   = "https://content.dropboxapi.com/2/files/upload";   	
	private static final String sDownloadUrl = "https://content.dropboxapi.com/2/files/download"; 
	private static final String sListFolderUrl = "https://api.dropboxapi.com/2/files/list_folder";
	private static final String sListFolderContinueUrl = "https://api.dropboxapi.com/2/files/list_folder/continue";
	private static final String sCreateFolderUrl = "https://api.dropboxapi.com/2/files/create_folder_v2";
	private static final String sDeleteFileUrl = "https://api.dropboxapi.com/2/files/delete_v2";
	
	/**
	 * Sent as the Bearer credential on every request. updateRefreshToken replaces it,
	 * reOAuthClient clears it, and needReOAuth treats null as a sign that authorization must start
	 * again.
	 */
	private String mAccessToken;
	
	/**
	 * Sent to the session to obtain a new access token. It is kept across refreshes unless a
	 * response carries a non-empty replacement.
	 */
	private String mRefreshToken;
	/**
	 * Absolute expiry time in seconds since the epoch, computed as now plus expires_in. A value of
	 * 0 makes the remaining time negative, so the next operation refreshes first.
	 */
	private long mExpiresInDate;
	/**
	 * Transient, so it is not serialized; the constructor and readObject both take it from
	 * DropBoxSession.getInstance().
	 */
	private transient DropBoxSession mSession;
	
	/**
	 * Accumulates entries across the pages of one folder listing. Each folder load replaces it
	 * with a fresh list, and it is set to null after the merge or on any failure.
	 */
	private transient ArrayList<ZWMetaData> mResult;	
	
	/**
	 * Sets up the same state as readObject; the two must stay in step because the session and the
	 * operation maps are transient.
	 */
	public ZWDropBoxClient2()
	{		
		setClientType(0);
		
		getRootMeta().setSortMode(5);		
		
		mSession = DropBoxSession.getInstance();	
		
		// Maps a file name to its in-flight request Future so the cancel methods can find it. As a
		// WeakHashMap, an entry is held only while its key string is strongly reachable elsewhere.
		mDownloadOperationMap = new WeakHashMap<String, Future<?>>();
		mUploadOperationMap = new WeakHashMap<String, Future<?>>();
	}
	
	@Override
	public void openFromActivityForOperation(
			final FileOperation operation,
			ActivityTaskQueue queue) {
		
		// Authorizes the current user id through the session. On success the returned token JSON
		// is stored and its uid becomes the user id before the operation completes.
		mSession.start(getUserId(), queue, new OAuthCallback(){

			@Override
			public void onError(ErrorInfo error) {
				
				// Error code 2 is passed on as a null result rather than as an error; every other
				// code is forwarded unchanged.
				if(error.getCode() == 2)
				{
					operation.onResult(null);
				}
				else
				{
					operation.onResult(error);
				}
			}

			@Override
			public void onSuccess(JSONObject json) {
				updateRefreshToken(json);
				setUserId(json.optString("uid"));
				operation.complete();
			}
			
		});
	}

	@Override
	public void loadForOperation(final FileOperation operation) {

		// If the token is stale, this branch refreshes it and re-enters this method. When the
		// operation was cancelled meanwhile, nothing further is reported to it.
		if(needRefreshAccessToken())
		{
			mSession.refreshAccessToken(mRefreshToken, new JsonHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject object) {
					updateRefreshToken(object);	
					if(!operation.isCancelled())
					{
						loadForOperation(operation);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					operation.onResult(mSession.errorFromResponse(throwable, errorResponse));								
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString,
						Throwable throwable) {
					handleStringOnFailure(responseString, throwable, operation, mSession);
				}

			});
			return;
		}		
		
		final ZWMetaData metaData = operation.getSourceFile();
		
		JSONObject json = new JSONObject();	
		
		StringEntity entity = null;	
		
		try {
			// The root folder "/" is sent as an empty path, which is how the API names the root;
			// any other name is sent as is.
			json.put("path", metaData.getName().equalsIgnoreCase("/") ? "" : metaData.getName());
			json.put("include_media_info", false);
			json.put("include_deleted", false);
			json.put("include_has_explicit_shared_members", false);
			if(metaData.isFolder())
			{
				// Set to false so that only the direct children of the folder are listed.
				json.put("recursive",false);
			}						
			entity = new StringEntity(json.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Header[] headers = new Header[]{							
				new BasicHeader("Authorization", String.format("Bearer %s", mAccessToken)),				
		};
		
		if(metaData.isFolder())
		{
			// A fresh accumulator for this listing; both getMetaFromJsonObjects and the cursor
			// overload depend on it being non-null.
			mResult = new ArrayList<ZWMetaData>();
			mSession.getHttpClient().post(sListFolderUrl, headers, entity, "application/json", new JsonHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject obj) {
					getMetaFromJsonObjects(obj);
					// A cursor is passed on only when has_more is true. A null cursor makes the
					// overload merge the collected entries and finish.
					String cursor = obj.optBoolean("has_more") ? obj.optString("cursor") : null;
					loadForOperation(operation,cursor);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					mResult = null;
					operation.onResult(mSession.errorFromResponse(throwable, errorResponse));
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString,
						Throwable throwable) {
					mResult = null;
					handleStringOnFailure(responseString, throwable, operation, mSession);
				}
				
			});
		}
		else
		{
			// For a single file, its metadata is fetched directly instead of being listed.
			mSession.getHttpClient().post(sMetaDataUrl, headers, entity, "application/json", new JsonHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject obj) {
					ZWMetaData meta = getMetaFromJsonObject(obj);					
					
					// getMetaFromJsonObject returns null for a file whose format is not supported,
					// and that case is reported as error code 8.
					if(meta == null)
					{
						operation.onResult(ErrorInfo.fromCode(8));
					}
					else
					{										
						syncSubMetas(metaData,meta);
						
						operation.complete();	
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					operation.onResult(mSession.errorFromResponse(throwable, errorResponse));
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString,
						Throwable throwable) {
					handleStringOnFailure(responseString, throwable, operation, mSession);
				}
				
			});
		}
	}
	
	/**
	 * Follows the listing page by page. For example, list_folder returns cursor A with has_more
	 * true, continue with A returns cursor B with has_more true, and continue with B returns
	 * has_more false. That last response gives a null cursor, which leads to the merge branch.
	 */
	private void loadForOperation(final FileOperation operation, String cursor) {

		if(cursor != null)
		{
			JSONObject json = new JSONObject();	
			
			StringEntity entity = null;	
			
			try {
				json.put("cursor", cursor);					
				entity = new StringEntity(json.toString(), "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			Header[] headers = new Header[]{							
					new BasicHeader("Authorization", String.format("Bearer %s", mAccessToken)),				
			};
			
			mSession.getHttpClient().post(sListFolderContinueUrl, headers, entity, "application/json", new JsonHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject obj) {
					getMetaFromJsonObjects(obj);
					String cursor = obj.optBoolean("has_more") ? obj.optString("cursor") : null;
					loadForOperation(operation,cursor);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					mResult = null;
					operation.onResult(mSession.errorFromResponse(throwable, errorResponse));
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString,
						Throwable throwable) {
					mResult = null;
					handleStringOnFailure(responseString, throwable, operation, mSession);
				}
				
			});
		}
		else
		{
			// Wraps all collected entries as the children of one synthetic folder, so syncSubMetas
			// receives them as a single folder's contents.
			ZWMetaData metaData = new ZWMetaData();
			metaData.setType("Folder");
			metaData.getChildren().addAll(mResult);				
			syncSubMetas(operation.getSourceFile(),metaData);
			operation.complete();
			// Cleared only after complete() has run, because the merge above still reads it.
			mResult = null;
		}
	}

	@Override
	public void loadFileForOperation(final FileOperation operation){
		
		final ZWMetaData data = operation.getSourceFile();				
		
		// The download target is the client's root path with the remote name appended, for example
		// root plus "/a/b.dwg".
		final String localPath = rootLocalPath() + data.getName();			
		
		JsonFactory f = new JsonFactory();
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		String json = null;
		try {
			JsonGenerator g = f.createGenerator(baos);
			g.setHighestNonEscapedChar(126);
			
			g.writeStartObject();
			
			g.writeStringField("path", data.getName());
			
			g.writeEndObject();
			
			g.close();
			
			json = baos.toString();
			
		} catch (IOException e) {
			
		}
		
		// json stays null only if the generator threw an IOException; that case is reported as
		// error code 13.
		if(json == null)
		{
			operation.onResult(ErrorInfo.fromCode(13));
			return;
		}
		
		// The token check comes after the JSON is built, and the re-entry after a refresh builds
		// it again.
		if(needRefreshAccessToken())
		{
			mSession.refreshAccessToken(mRefreshToken, new JsonHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject object) {
					updateRefreshToken(object);	
					if(!operation.isCancelled())
					{
						loadFileForOperation(operation);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString,
						Throwable throwable) {
					handleStringOnFailure(responseString, throwable, operation, mSession);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					operation.onResult(mSession.errorFromResponse(throwable, errorResponse));								
				}

			});
			return;
		}					
		
		Header[] headers = new Header[]{							
				new BasicHeader("Authorization", String.format("Bearer %s", mAccessToken)),				
				new BasicHeader("Dropbox-API-Arg", json)};		
		
		// The request has no body and no content type; all arguments travel in the Dropbox-API-Arg
		// header. The handler is given localPath and reports progress into the source metadata.
		Future future = mSession.getHttpClient().post(sDownloadUrl, headers, (HttpEntity) null, null, new ZWFileHttpResponseHandler(localPath) {
			
			@Override
			protected void onUpdateProgress(float progress) {
				data.setProgress(progress);
			}
			
			// Reads the size field from the JSON in the x-dropbox-metadata header. It returns -1
			// when the header is missing, the JSON does not parse, or size is absent.
			@Override
			public long getContentLengthFromHeader(HttpResponse response) {
				NameValuePair pair = response.getFirstHeader("x-dropbox-metadata");
				if(pair == null){
					return -1;
				}
				String metaString = pair.getValue();
				long result = -1;
			    try {					
					JSONObject meta = new JSONObject(metaString);
					result = meta.optLong("size", -1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			    return result;
			}
			
			@Override
			public void onStart() {
				data.setSyncState(ZWMetaData.ZWSyncType.SynDownloading);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBytes, Throwable throwable) {
				
				// A cancelled download returns without touching the map or the operation, because
				// cancelLoadFileForOperation has already removed the entry.
				if(operation.isCancelled())
				{
					return;
				}
				
				mDownloadOperationMap.remove(data.getName());
				
				String responseString = TextHttpResponseHandler.getResponseString(responseBytes,this.getCharset());
				handleStringOnFailure(responseString, throwable, operation, mSession);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] binaryData) {

				if(operation.isCancelled())
				{
					return;
				}
				
				mDownloadOperationMap.remove(data.getName());
				
				operation.complete();
			}
			
		});
		
		// The Future is registered after post returns, keyed by the same name the callbacks and
		// the cancel method use.
		mDownloadOperationMap.put(data.getName(), future);
	}

	@Override
	public void uploadFileForOperationFromPath(final FileOperation operation, String localPath) {
		
		final ZWMetaData data = operation.getSourceFile();			
		
		// rootLocalPath() is still called here, which sets and caches the root path if it is
		// unset.
		final String localFilePath = rootLocalPath() + data.getName();
		
		JsonFactory f = new JsonFactory();
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		String json = null;
		try {
			JsonGenerator g = f.createGenerator(baos);
			g.setHighestNonEscapedChar(126);
			
			g.writeStartObject();
			
			g.writeStringField("path", data.getName());
			
			// overwrite replaces any file already at the path, and autorename false keeps the
			// exact name.
			g.writeStringField("mode", "overwrite");
			
			g.writeBooleanField("autorename", false);
			
			g.writeBooleanField("mute", true);			
			
			g.writeEndObject();
			
			g.close();
			
			json = baos.toString();
			
		} catch (IOException e) {
			
		}			
		
		if(json == null)
		{
			operation.onResult(ErrorInfo.fromCode(13));
			return;
		}
		
		if(needRefreshAccessToken())
		{
			mSession.refreshAccessToken(mRefreshToken, new JsonHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject object) {
					updateRefreshToken(object);	
					if(!operation.isCancelled())
					{
						// The re-entry after a refresh reuses the same local source path.
						uploadFileForOperationFromPath(operation,localPath);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString,
						Throwable throwable) {
					handleStringOnFailure(responseString, throwable, operation, mSession);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					operation.onResult(mSession.errorFromResponse(throwable, errorResponse));								
				}

			});
			return;
		}

		Header[] headers = new Header[]{							
				new BasicHeader("Authorization", String.format("Bearer %s", mAccessToken)),				
				new BasicHeader("Dropbox-API-Arg", json)};								
		
		HttpEntity entity = null;
		
		try {
			// The local file is the upload source; if it cannot be opened, the operation fails
			// with error code 8 before any request is sent.
			entity = ZWFileUploadEntityWrapper.newFileEntity(localPath);
		} catch (FileNotFoundException e) {
			operation.onResult(ErrorInfo.fromCode(8));
			return;
		}
		
		ZWFileUploadEntityWrapper.UploadProgressListener listener = new ZWFileUploadEntityWrapper.UploadProgressListener() {
			
			@Override
			public void onUpdateProgress(float progress) {
				data.setProgress(progress);
			}
		};
		
		// Wraps the file entity so that the bytes written during the upload update the source
		// metadata's progress.
		HttpEntity wrapper = new ZWFileUploadEntityWrapper(entity,listener);
		
		// Sends the raw file bytes as application/octet-stream, with the JSON arguments in the
		// header.
		Future future = mSession.getHttpClient().post(sUploadUrl, headers, wrapper, "application/octet-stream", new JsonHttpResponseHandler(){
			
			@Override
			public void onStart() {
				data.setSyncState(ZWMetaData.ZWSyncType.SynUploading);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				
				if(operation.isCancelled())
				{
					return;
				}
				
				mUploadOperationMap.remove(data.getName());
				
				operation.onResult(mSession.errorFromResponse(throwable, errorResponse));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				
				if(operation.isCancelled())
				{
					return;
				}
				
				mUploadOperationMap.remove(data.getName());
				
				handleStringOnFailure(responseString, throwable, operation, mSession);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject obj) {
				
				if(operation.isCancelled())
				{
					return;
				}
				
				mUploadOperationMap.remove(data.getName());
				
				// The returned metadata supplies the new modify date and length, and the file is
				// marked downloaded because the local and remote copies now match. If the metadata
				// is null, data is left unchanged but the operation still completes.
				ZWMetaData meta = getMetaFromJsonObject(obj);
				
				if(meta != null)
				{
					data.setModifyDate(meta.getModifyDate());
					data.setContentLength(meta.getContentLength());
					data.setSyncState(ZWMetaData.ZWSyncType.SynDownloaded);
				}

				operation.complete();
			}
			
		});
		
		mUploadOperationMap.put(data.getName(), future);
	}

	@Override
	public void cancelUploadFileForOperation(FileOperation operation) {
		// checkFileSyncState runs on the source metadata before the request is aborted.
		ZWMetaData data = operation.getSourceFile();		
		checkFileSyncState(data);
		Future future = mUploadOperationMap.remove(data.getName());
		if(future != null)
		{
			// Passing true allows the running request thread to be interrupted. The callbacks then
			// see isCancelled and return without reporting.
			future.cancel(true);
		}
	}

	@Override
	public void cancelLoadFileForOperation(FileOperation operation) {
		ZWMetaData data = operation.getSourceFile();		
		checkFileSyncState(data);
		Future future = mDownloadOperationMap.remove(data.getName());
		if(future != null)
		{
			future.cancel(true);
		}
	}
	
	/**
	 * Builds metadata for one entry, using .tag to tell folders from files and path_display as the
	 * name. A folder's type is "Folder"; a file's type is null, and it also gets a date, a content
	 * type and a size.
	 */
	@SuppressWarnings("deprecation")
	private ZWMetaData getMetaFromJsonObject(JSONObject obj)
	{
		if(obj == null)
		{
			return null;
		}
		boolean isFolder = obj.optString(".tag").equalsIgnoreCase("folder");		
		String path = obj.optString("path_display");	
		
		// Files whose format is not supported become null, so listings drop them and single-file
		// loads report error code 8.
		if(!isFolder && !ElreVan_Api_FileTypeManager.isSupportFileFormat(path))
		{
			return null;
		}
		
		ZWMetaData meta = new ZWMetaData();
		meta.setName(path);		
		meta.setType(isFolder ? "Folder" : null);
		
		if(!isFolder)
		{
			String modifyDate = obj.optString("server_modified");		
			// optString returns "" for a missing key, so the isEmpty check is what skips absent
			// dates. An unparseable date leaves the modify date unset.
			if(modifyDate != null && !modifyDate.isEmpty())
			{				
				try {					
					Date date = mSession.getDateFormat().parse(modifyDate);
					meta.setModifyDate(date.getTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}								
			}			
			meta.setContentType(ZWString.pathExtension(path));
			meta.setContentLength(obj.optLong("size"));	
		}							
		
		return meta;
	}
	
	/**
	 * Appends every supported entry of one response page to mResult, so it must only run while a
	 * folder listing has mResult set. An empty or missing entries array adds nothing.
	 */
	private void getMetaFromJsonObjects(JSONObject obj)
	{
		JSONArray array = obj.optJSONArray("entries");
		
		if(array == null || array.length() == 0)
		{
			return;
		}
		
		for (int i = 0; i < array.length(); i++) {
			JSONObject entry = array.optJSONObject(i);
			ZWMetaData meta = getMetaFromJsonObject(entry);
			if(meta != null)
			{
				mResult.add(meta);
			}
		}
	}
	
	/**
	 * True only when a user id exists but the access token is null. For example, a user id "u"
	 * with a null token gives !(false || false) = true, while no user id gives false.
	 */
	@Override
	public boolean needReOAuth() {
		
		return !(getUserId() == null || mAccessToken != null);
	}	

	/**
	 * The root is computed once as the base directory joined with "DropBox(<userId>)" and cached
	 * through setRootPath, so later user id changes do not alter it.
	 */
	@Override
	public String rootLocalPath() {
		if(getRootPath() == null)
		{
			setRootPath(ZWString.stringByAppendPathComponent(ElreVan_Api_FileManager.getBaseDirectory(), String.format("DropBox(%s)", getUserId())));
		}
		return getRootPath();
	}	
	
	/**
	 * Clears both tokens and sets the expiry to 0 before logging out, so needReOAuth and
	 * needRefreshAccessToken both see an unauthorized client.
	 */
	@Override
	public void reOAuthClient() {
		mAccessToken = null;
		mRefreshToken = null;
		mExpiresInDate = 0;
		logOut();
	}
	
	/**
	 * Times are in seconds. If the expiry is 1000 and now is 950, remaining is 50, which is below
	 * 60, so a refresh happens first.
	 */
	private boolean needRefreshAccessToken()
	{
		long current = System.currentTimeMillis() / 1000;
		double remaining = mExpiresInDate - current;		
		return remaining < 60;
	}
	
	private void updateRefreshToken(JSONObject object)
	{
		// optString returns "" when access_token is missing, so the token is then empty rather
		// than null.
		mAccessToken = object.optString("access_token");
		String refreshToken = object.optString("refresh_token", null);
		
		// The old refresh token is kept when the response has no refresh_token or an empty one.
		if(refreshToken != null && !refreshToken.equalsIgnoreCase(""))
		{
			mRefreshToken = refreshToken;
		}
		
		// For example, now 1000 plus expires_in 14400 gives 15400, and refreshing starts once now
		// passes 15340. A missing expires_in gives 0, so the very next call refreshes again.
		mExpiresInDate = (System.currentTimeMillis() / 1000) + object.optLong("expires_in");
	}

	@Override
	public void createFolderForOperation(final FileOperation operation) {
		// Same refresh-then-re-enter pattern as loadForOperation.
		if(needRefreshAccessToken())
		{
			mSession.refreshAccessToken(mRefreshToken, new JsonHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject object) {
					updateRefreshToken(object);	
					if(!operation.isCancelled())
					{
						createFolderForOperation(operation);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString,
						Throwable throwable) {
					handleStringOnFailure(responseString, throwable, operation, mSession);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					operation.onResult(mSession.errorFromResponse(throwable, errorResponse));								
				}

			});
			return;
		}			
		
		final ZWMetaData data = operation.getSourceFile();	
		
		JSONObject json = new JSONObject();	
		
		StringEntity entity = null;	
		
		try {
			json.put("path", data.getName());
			// autorename false keeps the requested name exactly as given.
			json.put("autorename", false);					
			entity = new StringEntity(json.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Header[] headers = new Header[]{							
				new BasicHeader("Authorization", String.format("Bearer %s", mAccessToken)),				
		};
		
		mSession.getHttpClient().post(sCreateFolderUrl, headers, entity, "application/json", new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject obj) {
				// On success the source metadata becomes a folder marked as in sync, with no
				// response fields read.
				data.setType("Folder");
				data.setSyncState(ZWMetaData.ZWSyncType.SynDownloaded);
				operation.complete();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				handleStringOnFailure(responseString, throwable, operation, mSession);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				operation.onResult(mSession.errorFromResponse(throwable, errorResponse));
			}
			
		});

	}

	@Override
	public void deleteFileForOperation(final FileOperation operation) {
		// Same refresh-then-re-enter pattern as loadForOperation.
		if(needRefreshAccessToken())
		{
			mSession.refreshAccessToken(mRefreshToken, new JsonHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject object) {
					updateRefreshToken(object);	
					if(!operation.isCancelled())
					{
						deleteFileForOperation(operation);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString,
						Throwable throwable) {
					handleStringOnFailure(responseString, throwable, operation, mSession);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					operation.onResult(mSession.errorFromResponse(throwable, errorResponse));								
				}

			});
			return;
		}			

		JSONObject json = new JSONObject();	
		
		StringEntity entity = null;	
		
		try {
			// The request carries only the path; success completes the operation without changing
			// the metadata.
			json.put("path", operation.getSourceFile().getName());				
			entity = new StringEntity(json.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Header[] headers = new Header[]{							
				new BasicHeader("Authorization", String.format("Bearer %s", mAccessToken)),				
		};
		
		mSession.getHttpClient().post(sDeleteFileUrl, headers, entity, "application/json", new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				operation.onResult(mSession.errorFromResponse(throwable, errorResponse));
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject obj) {
				operation.complete();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				handleStringOnFailure(responseString, throwable, operation, mSession);
			}
			
		});
	
	}

	@Override
	public void createFileForOperation(FileOperation operation) {
		// Requires a CreateFileOperation, otherwise the cast throws ClassCastException. It uploads
		// the local file found for the template name to the source file's path.
		String localPath = ElreVan_Api_FileManager.getDwtFilePath(((CreateFileOperation)operation).getTemplateName());		
		uploadFileForOperationFromPath(operation, localPath);
	}
	
	/**
	 * Deserialization restores the transient session and both operation maps, and reapplies sort
	 * mode 5, the same way the constructor does.
	 */
	private void readObject(ObjectInputStream i) throws IOException, ClassNotFoundException {
		i.defaultReadObject();
		getRootMeta().setSortMode(5);	
		mSession = DropBoxSession.getInstance();	
		
		mDownloadOperationMap = new WeakHashMap<String, Future<?>>();
		mUploadOperationMap = new WeakHashMap<String, Future<?>>();
	}
}
