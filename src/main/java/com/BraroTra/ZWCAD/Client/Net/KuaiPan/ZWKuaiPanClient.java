/*
 * Adapts a cloud storage REST API to the app's OAuth client interface, turning each FileOperation
 * into one signed HTTP request through the session config. Every request follows the same order:
 * build the OAuth parameter list, append request parameters, sign it with the token secret, then
 * convert it to RequestParams. Replies end the operation through complete or onResult. Uploads and
 * downloads keep their Future in maps keyed by file name so the cancel methods can abort them.
 * Listing responses are parsed recursively into ZWMetaData trees.
 */
package com.BraroTra.ZWCAD.Client.Net.KuaiPan;

import android.net.Uri;
import android.util.Pair;

import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileTypeManager;
import com.BraroTra.ZWCAD.Client.ZWOAuthClient;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.loopj.android.http.ZWFileHttpResponseHandler;
import com.loopj.android.http.ZWFileUploadEntityWrapper;
import com.loopj.android.http.ZWHttpClient;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.FileBody;

import app.error.ActivityTaskQueue;
import app.error.ErrorInfo;

import app.fileops.CreateFileOperation;
import app.fileops.FileOperation;

import app.kuaipan.KuaiPanClientConfig;

import oauth.OAuthCallback;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.WeakHashMap;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZWKuaiPanClient extends ZWOAuthClient
{
	private static final long serialVersionUID = 1L;

	private static final String sDownloadUrl = "http://api-content.dfs.kuaipan.cn/1/fileops/download_file";
	private static final String sUploadLocateUrl = "http://api-content.dfs.kuaipan.cn/1/fileops/upload_locate";
	/**
	 * Filled with the upload host returned by upload_locate, which is stored ending in '/' so the
	 * two join cleanly.
	 */
	private static final String sUploadFileUrl = "%s1/fileops/upload_file";
	private static final String sMetaDataUrl = "http://openapi.kuaipan.cn/1/metadata/kuaipan%s";
	private static final String sCreateFolderUrl = "http://openapi.kuaipan.cn/1/fileops/create_folder";
	private static final String sDeleteFileUrl = "http://openapi.kuaipan.cn/1/fileops/delete";
	
	/**
	 * Sent as the 'root' parameter of download, upload, delete and create-folder requests.
	 */
	private static final String sRoot = "kuaipan";		
	
	/**
	 * Set by a successful sign-in; the token goes out as oauth_token and the secret is passed to
	 * each signRequest call.
	 */
	private String mAccessToken;
	private String mAccessTokenSecret;
	
	/**
	 * Upload host cached after the first upload; as a non-transient field it is also kept through
	 * serialization.
	 */
	private String mClientUploadFileUrl;
	
	/**
	 * Transient, so readObject must fetch it again; otherwise every request would fail on a null
	 * session.
	 */
	transient KuaiPanClientConfig mSession;

	public ZWKuaiPanClient() 
	{
		super();
		
		setClientType(5);
		getRootMeta().setSortMode(5);
		mSession = KuaiPanClientConfig.getInstance();
		
		// Keyed by file name; a WeakHashMap may drop an entry once nothing else holds its key
		// string.
		mDownloadOperationMap = new WeakHashMap<String, Future<?>>();
		mUploadOperationMap = new WeakHashMap<String, Future<?>>();
	}
	
	/**
	 * Builds a metadata node from one JSON entry and recurses into its "files" array. It returns
	 * null for deleted entries, names with a ".." component and unsupported non-folder files, and
	 * those children are skipped. A child named "b.dwg" under parent "/a" becomes "/a/b.dwg"; the
	 * top entry uses its "path" as given.
	 */
	private ZWMetaData getMetaFromJsonObjectAtFolder(JSONObject object, ZWMetaData parent)
	{
		if(object.optBoolean("is_deleted", false))
			return null;
		
		String filename = null;
		if(parent != null)
			filename = ZWString.stringByAppendPathComponent(parent.getName(), object.optString("name"));
		else
			filename = object.optString("path");
		
		if(hasParentDirectoryComponent(filename))
			return null;
		
		// A missing "type" counts as a folder, so only explicit file entries face the format
		// check.
		String typeString = object.optString("type", "folder");
		boolean isDir = typeString.equals("folder");
		if(!isDir)
		{
			if(!ElreVan_Api_FileTypeManager.isSupportFileFormat(filename))
				return null;
		}
		
		ZWMetaData meta = new ZWMetaData();
		meta.setName(filename);
		meta.setType(isDir?"Folder":null);
		String modifyTime = null;
		// An absent or empty modify_time leaves the date unset; an unparsable one falls back to
		// the current time.
		if((modifyTime = object.optString("modify_time")) != null && !modifyTime.isEmpty())
		{
			try
			{
				Date date = mSession.getDateFormat().parse(modifyTime);
				meta.setModifyDate(date.getTime());
			}
			catch (ParseException e)
			{
				meta.setModifyDate(System.currentTimeMillis());
			}
		}
		meta.setContentType(ZWString.pathExtension(filename));
		meta.setContentLength(object.optLong("size", 0));
		meta.setRevision(object.optString("rev"));
		
		// The children list is created only when at least one child survives filtering, so a
		// folder with no usable entries keeps a null list.
		JSONArray children = object.optJSONArray("files");
		if(children != null && children.length() != 0)
		{
			for(int i = 0; i < children.length(); i ++)
			{
				JSONObject child = children.optJSONObject(i);
				ZWMetaData subMeta = getMetaFromJsonObjectAtFolder(child, meta);
				if(subMeta != null)
				{
					if(meta.getChildren() == null)
						meta.setChildren(new ArrayList<ZWMetaData>());
					
					meta.getChildren().add(subMeta);
				}
			}
		}
		
		return meta;
	}
	
	/**
	 * Matches whole components only: "a/../b" is rejected, while "a/..b" passes because its
	 * component is "..b".
	 */
	private static boolean hasParentDirectoryComponent(String path)
	{
		for(String component : path.split("/"))
		{
			if(component.equals(".."))
				return true;
		}
		return false;
	}
	
	/**
	 * Returns a new list on each call, so callers can append their own parameters before signing
	 * without affecting other requests.
	 */
	private ArrayList<Pair<String, String>> getOAuthParameter()
	{
		ArrayList<Pair<String, String>> oauthParams = mSession.createOAuthParams();
		oauthParams.add(new Pair<String, String>("oauth_token", mAccessToken));
		
		return oauthParams;
	}
	
	/**
	 * Repeats the constructor's setup after default fields are read, because the constructor does
	 * not run during deserialization.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();

        getRootMeta().setSortMode(5);
        mSession = KuaiPanClientConfig.getInstance();
        mDownloadOperationMap = new WeakHashMap<String, Future<?>>();
        mUploadOperationMap = new WeakHashMap<String, Future<?>>();
    }

	@Override
	public boolean needReOAuth()
	{
		// True only when a user is known but no token is held, for example after reOAuthClient
		// cleared it.
		return getUserId() != null && (mAccessToken == null);
	}

	@Override
	public void reOAuthClient()
	{
		mAccessToken = null;
		mAccessTokenSecret = null;
		// The token and secret are cleared before logOut, so needReOAuth reports true while a user
		// id remains.
		logOut();
	}

	@Override
	public void openFromActivityForOperation(final FileOperation operation, ActivityTaskQueue queue) 
	{
		mSession.start(getUserId(), queue, new OAuthCallback() 
		{
			@Override
			public void onError(ErrorInfo error) 
			{
				// Code 2 ends the operation with a null result instead of passing the error on.
				if(error.getCode() == 2)
					operation.onResult(null);
				else
					operation.onResult(error);
			}

			@Override
			public void onSuccess(JSONObject results) 
			{
				//解析token
				mAccessToken = results.optString("oauth_token");
				mAccessTokenSecret = results.optString("oauth_token_secret");
				setUserId(results.optString("user_id"));
				operation.complete();
			}
		});
	}

	@Override
	public String rootLocalPath() 
	{
		if(getRootPath() == null)
		{
			// Computed once and cached; a user id of 42 gives "<base directory>/KuaiPan(42)".
			// Callers append the file name with no separator added.
			setRootPath(ZWString.stringByAppendPathComponent(ElreVan_Api_FileManager.getBaseDirectory(), String.format("KuaiPan(%s)", getUserId())));
		}
		return getRootPath();
	}

	@Override
	public void loadForOperation(final FileOperation operation) 
	{
		final ZWMetaData metaData = operation.getSourceFile();
		String filename = metaData.getName();
		// The root "/" maps to an empty suffix. For other names, slashes are kept readable: "/My
		// Docs/a.dwg" encodes to "%2FMy%20Docs%2Fa.dwg" and then becomes "/My%20Docs/a.dwg".
		if(filename.equals("/"))
			filename = "";
		else
			filename = Uri.encode(filename).replace("%2F", "/");
		
		String metaDataUrl = String.format(sMetaDataUrl, filename);
		
		ArrayList<Pair<String, String>> oauthParams = getOAuthParameter();
		mSession.signRequest(metaDataUrl, "GET", mAccessTokenSecret, oauthParams);
		
		RequestParams params = mSession.toRequestParams(oauthParams);
		mSession.getHttpClient().get(metaDataUrl, params, null, new JsonHttpResponseHandler() 
		{

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) 
			{
				// The response is parsed without a parent, so its "path" becomes the node name.
				ZWMetaData subMeta = getMetaFromJsonObjectAtFolder(response, null);
				if(subMeta == null)
				{
					// A filtered-out entry clears the local revision and reports error code 8;
					// otherwise syncSubMetas merges the fresh tree into the existing metadata.
					metaData.setRevision(null);
					operation.onResult(ErrorInfo.fromCode(8));
				}
				else
				{
					syncSubMetas(metaData, subMeta);
					operation.complete();
				}
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
			{
				operation.onResult(mSession.mapError(throwable, errorResponse));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) 
			{
				handleStringOnFailure(responseString, throwable, operation, mSession);
			}
			
			
		});
	}

	@Override
	public void uploadFileForOperationFromPath(final FileOperation operation, final String filePath) 
	{
		final ZWMetaData metaData = operation.getSourceFile();
		final String fullPath = rootLocalPath() + metaData.getName();
		
		//get upload server url
		if(mClientUploadFileUrl == null)
		{
			//get upload server url
			ArrayList<Pair<String, String>> oauthParams = getOAuthParameter();
			// On the first upload, the locate endpoint is asked for the upload host. The method
			// then calls itself, and because the host is now cached it takes the else branch.
			mSession.signRequest(sUploadLocateUrl, "GET", mAccessTokenSecret, oauthParams);
			RequestParams params = mSession.toRequestParams(oauthParams);
			mSession.getHttpClient().get(sUploadLocateUrl, params, null, new JsonHttpResponseHandler() 
			{

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) 
				{
					mClientUploadFileUrl = response.optString("url");
					if(!mClientUploadFileUrl.endsWith("/"))
						mClientUploadFileUrl += "/";
					
					uploadFileForOperationFromPath(operation, filePath);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) 
				{
					operation.onResult(mSession.mapError(throwable, errorResponse));
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) 
				{
					handleStringOnFailure(responseString, throwable, operation, mSession);
				}
				
			});
		}
		else
		{
			String upLoadFileUrl = String.format(sUploadFileUrl, mClientUploadFileUrl);
			ArrayList<Pair<String, String>> oauthParams = getOAuthParameter();
			// These are added before signing so the signature covers overwrite, root and path
			// along with the OAuth fields.
			oauthParams.add(new Pair<String, String>("overwrite", "True"));
			oauthParams.add(new Pair<String, String>("root", sRoot));
			oauthParams.add(new Pair<String, String>("path", metaData.getName()));
			mSession.signRequest(upLoadFileUrl, "POST", mAccessTokenSecret, oauthParams);
			
			RequestParams params = mSession.toRequestParams(oauthParams);
			//此处使用POST请求,而不是PUT

			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			File uploadFile = new File(filePath);
			FileBody fileBody = new FileBody(uploadFile, metaData.getContentType(), ZWString.lastPathComponent(fullPath));
			// The multipart part is named "file". It carries the metadata's content type and the
			// last component of the target path as its file name.
			builder.addBinaryBody("file", uploadFile, ContentType.create(metaData.getContentType()), ZWString.lastPathComponent(fullPath));
			
			ZWFileUploadEntityWrapper wrapper = new ZWFileUploadEntityWrapper(builder.build(), new ZWFileUploadEntityWrapper.UploadProgressListener()
			{
				@Override
				public void onUpdateProgress(float progress) 
				{
					metaData.setProgress(progress);
				}
				
			});
			// The signed parameters travel in the query string while the body holds the multipart
			// file. The wrapper reports byte progress into the metadata.
			Future<?> uploadFileOperation = mSession.getHttpClient().post(ZWHttpClient.getUrlWithQueryString(upLoadFileUrl, params), null, 
					wrapper, null, new UploadResponseHandler(this, metaData, operation, fullPath, filePath));

			// Stored after post returns, so the cancel path and the response handler can find the
			// running request by name.
			mUploadOperationMap.put(metaData.getName(), uploadFileOperation);
		}
		
	}

	@Override
	public void loadFileForOperation(final FileOperation operation) 
	{
		final ZWMetaData metaData = operation.getSourceFile();
		final String fullPath = rootLocalPath() + metaData.getName();
		
		ArrayList<Pair<String, String>> oauthParams = getOAuthParameter();
		oauthParams.add(new Pair<String, String>("root", sRoot));
		oauthParams.add(new Pair<String, String>("path", metaData.getName()));
		mSession.signRequest(sDownloadUrl, "GET", mAccessTokenSecret, oauthParams);
		RequestParams params = mSession.toRequestParams(oauthParams);
		// ZWFileHttpResponseHandler is given the local target path built from the root and the
		// file name.
		Future<?> loadFileOperation = mSession.getHttpClient().get(sDownloadUrl, params, null, new ZWFileHttpResponseHandler(fullPath) 
		{
			@Override
			public void onStart() 
			{
				metaData.setSyncState(ZWMetaData.ZWSyncType.SynDownloading);
			}

			@Override
			protected void onUpdateProgress(float progress) 
			{
				metaData.setProgress(progress);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) 
			{
				if(operation.isCancelled())
					return;
				
				// The entry is removed before completing, so a later cancel finds nothing to
				// abort.
				mDownloadOperationMap.remove(metaData.getName());
				operation.complete();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) 
			{
				if(operation.isCancelled())
					return;
				
				mDownloadOperationMap.remove(metaData.getName());
				// Error bodies come as bytes, so they are decoded with the handler's charset and
				// handled like a text failure.
				String jsonString = TextHttpResponseHandler.getResponseString(binaryData, getCharset());
				handleStringOnFailure(jsonString, error, operation, mSession);
			}
		});
		
		mDownloadOperationMap.put(metaData.getName(), loadFileOperation);
		
	}

	@Override
	public void deleteFileForOperation(final FileOperation operation) 
	{
		ArrayList<Pair<String, String>> oauthParams = getOAuthParameter();
		oauthParams.add(new Pair<String, String>("root", sRoot));
		oauthParams.add(new Pair<String, String>("path", operation.getSourceFile().getName()));
		// Delete and create-folder are sent as signed GET requests, like the listing call.
		mSession.signRequest(sDeleteFileUrl, "GET", mAccessTokenSecret, oauthParams);
		
		RequestParams params = mSession.toRequestParams(oauthParams);
		mSession.getHttpClient().get(sDeleteFileUrl, params, null, new JsonHttpResponseHandler() 
		{

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) 
			{
				operation.complete();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) 
			{
				operation.onResult(mSession.mapError(throwable, errorResponse));
			}
			
		});
		
	}

	@Override
	public void cancelLoadFileForOperation(FileOperation operation) 
	{
		ZWMetaData metaData = operation.getSourceFile();
		checkFileSyncState(metaData);
		
		// Removing first means a finished handler and a cancel do not both act on the same entry;
		// a missing entry is ignored.
		Future<?> loadFileOperation = mDownloadOperationMap.remove(metaData.getName());
		if(loadFileOperation != null)
			loadFileOperation.cancel(true);
	}

	@Override
	public void cancelUploadFileForOperation(FileOperation operation) 
	{
		ZWMetaData metaData = operation.getSourceFile();
		checkFileSyncState(metaData);
		
		Future<?> uploadFileOperation = mUploadOperationMap.remove(metaData.getName());
		if(uploadFileOperation != null)
			uploadFileOperation.cancel(true);
	}

	@Override
	public void createFileForOperation(FileOperation operation) 
	{
		// The template chosen in the CreateFileOperation is resolved to a local file and uploaded
		// under the operation's source file name.
		String dwtPath = ElreVan_Api_FileManager.getDwtFilePath(((CreateFileOperation)operation).getTemplate());
		uploadFileForOperationFromPath(operation, dwtPath);
	}

	@Override
	public void createFolderForOperation(final FileOperation operation) 
	{
		ArrayList<Pair<String, String>> oauthParams = getOAuthParameter();
		oauthParams.add(new Pair<String, String>("root", sRoot));
		oauthParams.add(new Pair<String, String>("path", operation.getSourceFile().getName()));
		mSession.signRequest(sCreateFolderUrl, "GET", mAccessTokenSecret, oauthParams);
		
		RequestParams params = mSession.toRequestParams(oauthParams);
		mSession.getHttpClient().get(sCreateFolderUrl, params, null, new JsonHttpResponseHandler() 
		{

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) 
			{
				operation.complete();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) 
			{
				operation.onResult(mSession.mapError(throwable, errorResponse));
			}
			
		});
	}

}
