/*
 * Connects the app's file operations to a remote storage web API that speaks XML over HTTP. Each
 * operation method sends asynchronous requests and reports back through the FileOperation it was
 * given. saveForOperation logs in: it trades the username and password for a refresh token, trades
 * that for an access token with its expiry and user id, and then reads the user record to find the
 * root folder URL. Folder creation, deletion, listing, download and upload first check whether the
 * access token expires within two minutes. If it does, they fetch a new one, save all clients, and
 * call themselves again unless the operation was cancelled. Files and folders are addressed by the
 * URLs that the server returns in Location headers; these are kept as metadata identifiers, and
 * running transfers are tracked by file name so they can be cancelled.
 */
package com.BraroTra.ZWCAD.Client.Net.SugarSync;

import android.util.Xml;

import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;
import com.BraroTra.ZWCAD.Client.ClientManager;
import com.BraroTra.ZWCAD.Client.ZWBasicAuthClient;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.ZWFileHttpResponseHandler;
import com.loopj.android.http.ZWFileUploadEntityWrapper;
import com.loopj.android.http.ZWHttpClient;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.client.HttpResponseException;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import app.error.ErrorInfo;
import app.file.FileUtils;
import app.fileops.CreateFileOperation;
import app.fileops.DownloadTask;
import app.fileops.FileOperation;

import xml.XmlHelper;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.nio.charset.UnsupportedCharsetException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.WeakHashMap;
import java.util.concurrent.Future;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ZWSugarSyncClient2 extends ZWBasicAuthClient{
	
	private static final long serialVersionUID = 1L;
	/**
	 * Key id, private key and application id go into the XML bodies of the token requests below.
	 */
	private static final String sAccessKeyId = "YOUR_ACCESS_KEY_ID";
	private static final String sPrivateAccessKey = "YOUR_PRIVATE_ACCESS_KEY";
	private static final String sApplication = "YOUR_APPLICATION_ID";
	
	/**
	 * The login endpoint takes username and password and returns the refresh token in its Location
	 * header.
	 */
	private static final String sRefreshTokenUrl = "https://api.sugarsync.com/app-authorization";
	/**
	 * The token endpoint takes the refresh token and returns the access token in its Location
	 * header, with expiry and user URL in the XML body.
	 */
	private static final String sAccessTokenUrl = "https://api.sugarsync.com/authorization";
	
	/**
	 * Filled by String.format in the order key id, private key, refresh token.
	 */
	private static final String sAccessKeyBody = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + 
	"<tokenAuthRequest>" + 
	"<accessKeyId>%s</accessKeyId>" + 
	"<privateAccessKey>%s</privateAccessKey>" + 
	"<refreshToken>%s</refreshToken>" + 
	"</tokenAuthRequest>";

	/**
	 * Filled in the order username, password, application id, key id, private key.
	 */
	private static final String sRefreshTokenBody = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + 
	"<appAuthorization>" + 
	"<username>%s</username>" + 
	"<password>%s</password>" +
	"<application>%s</application>" +
	"<accessKeyId>%s</accessKeyId>" + 
	"<privateAccessKey>%s</privateAccessKey>" + 
	"</appAuthorization>";
	
	/**
	 * POSTed to a parent folder's URL to create a child folder with the given display name.
	 */
	private static final String sCreateFolderBody = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
	"<folder>" +
	"<displayName>%s</displayName>" +
	"</folder>";
	
	/**
	 * POSTed to a parent folder's URL to create an empty file entry; the data is PUT afterwards to
	 * the returned URL.
	 */
	private static final String sCreateFileBody = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + 
	"<file>" + 
	"<displayName>%s</displayName>" +
	"<mediaType>%s</mediaType>" + 
	"</file>";
	
	private static final String sUserInfoRequestUrl = "https://api.sugarsync.com/user/%s";
	/**
	 * Appended to a file's URL to reach its content. For example, an identifier ending in
	 * /file/abc becomes /file/abc/data.
	 */
	private static final String sDownloadUploadUrl = "%s/data";
	/**
	 * Appended to a folder's URL to list its children.
	 */
	private static final String sContentsUrl = "%s/contents";   //GET /folder/contents
	
	/**
	 * Selectors for xmlParserTokenOrUserInfo; any other value makes it return false.
	 */
	private static final int PARSE_ACCESS_TOKEN = 1;
	private static final int PARSE_USER_INFO = 2;
	
	/**
	 * Transient, so readObject builds a new one after deserialization.
	 */
	private transient XmlHelper mXMLParser;
	
	//remote values
	private String mMagicBriefcase;
	/**
	 * Both tokens are the raw Location header values; the access token is sent unchanged as the
	 * Authorization header.
	 */
	String mRefreshToken;
	String mAccessToken;		
	/**
	 * Access token expiry in seconds since the epoch. It stays 0 until a token response has been
	 * parsed, which makes needRefreshAccessToken return true.
	 */
	private long mExpiration;
	
	
	/**
	 * Builds an empty client; a session only exists after saveForOperation has run or syncUser has
	 * copied one in.
	 */
	public ZWSugarSyncClient2(){
		this.setClientType(7);
		this.setServerUrl("https://api.sugarsync.com");
		
		this.getRootMeta().setSortMode(5);
		this.mXMLParser = XmlHelper.newInstance();
		this.mDownloadOperationMap = new WeakHashMap<String, Future<?>>();
		this.mUploadOperationMap = new WeakHashMap<String, Future<?>>();
	}
	
	/**
	 * Restores a stored session. The root identifier is set to the root folder URL so that
	 * listings can start without logging in again.
	 */
	public ZWSugarSyncClient2(String userName, String password, String userId,
			String refreshToken, String accessToken, long expiration, String magicBriefcase) {
		this.setClientType(7);
		this.setServerUrl("https://api.sugarsync.com");
		
		this.getRootMeta().setSortMode(5);
		this.getRootMeta().setIdentifier(magicBriefcase);
		this.mXMLParser = XmlHelper.newInstance();
		this.mDownloadOperationMap = new WeakHashMap<String, Future<?>>();
		this.mUploadOperationMap = new WeakHashMap<String, Future<?>>();
		
		this.setUserName(userName);
		this.setUserPassword(password);
		this.setUserId(userId);
		this.mRefreshToken = refreshToken;
		this.mAccessToken = accessToken;
		this.mExpiration = expiration;
		this.mMagicBriefcase = magicBriefcase;	
	}
	
	/**
	 * Fire-and-forget DELETE of a remote entry; no handler is passed, so neither the result nor a
	 * failure is reported.
	 */
	final void deleteErrorFile(String url) {
		ZWHttpClient.getInstance().delete(url, null, this.getHeaders(), null);
	}
	/**
	 * Keeps folders, and files whose length is neither -1 nor 0. Because && binds tighter than ||,
	 * a folder of length 0 is kept, while a file of length 0 is deleted remotely and dropped from
	 * the listing.
	 */
	private void deleteErrorFileMetas(ZWMetaData metaData) {
		ArrayList<ZWMetaData> children = metaData.getChildren();
		ArrayList<ZWMetaData> keptChildren = new ArrayList<ZWMetaData>();
		for(int i=0; i<children.size(); i++) {
			ZWMetaData child = children.get(i);
			if(child.isFolder() || child.getContentLength() != -1 && child.getContentLength() != 0) {
				keptChildren.add(child);
				continue;
			}
			
			deleteErrorFile(child.getIdentifier());
		}
		metaData.setChildren(keptChildren);
	}
	
	/**
	 * A new array is built on each call, so requests made after a token refresh carry the current
	 * access token.
	 */
	final Header[] getHeaders() {
		return new Header[]{new BasicHeader("Authorization", this.mAccessToken)};
	}
	
	/**
	 * Returns null if UTF-8 is reported unsupported; callers pass that null straight on as the
	 * request body.
	 */
	final StringEntity stringToEntity(String str) {
		StringEntity entity = null;
		try {
			entity = new StringEntity(str,"UTF-8");
			entity.setContentType("application/xml; charset=utf-8");
		} catch (UnsupportedCharsetException e) {
			e.printStackTrace();
		}	
		
		return entity;
	}
	
	/**
	 * Matches the name case-insensitively and returns the first match. It returns null for a null
	 * array or when no header matches.
	 */
	final String getStringFromHeaders(Header[] headers, String name) {
		if(headers == null) {
			return null;
		}
		
		for(int i=0; i<headers.length; i++) {
			if(headers[i].getName().equalsIgnoreCase(name)) {
				return headers[i].getValue();
			}
		}
		return null;
	}
	
	/**
	 * Refresh is needed when fewer than 120 seconds remain. Example: an expiration of 1000 and a
	 * current time of 900 s leave 100, which gives true. An unset expiration of 0 always gives a
	 * negative remainder.
	 */
	private boolean needRefreshAccessToken(){
		long currentTime = System.currentTimeMillis();
		currentTime = currentTime / 1000;
		long remain = this.mExpiration - currentTime;
		return remain < 120.0;
	}
	
	/**
	 * Rebuilds the transient parser and both operation maps, and points the root metadata back at
	 * the stored root folder URL, because these are not restored by default deserialization.
	 */
	private void readObject(ObjectInputStream in)
		throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		getRootMeta().setSortMode(5);
		getRootMeta().setIdentifier(mMagicBriefcase);
		mXMLParser = XmlHelper.newInstance();
		mDownloadOperationMap = new WeakHashMap<String, Future<?>>();
		mUploadOperationMap = new WeakHashMap<String, Future<?>>();
	}
	
	/**
	 * The status is checked before the exception types. 400 and 401 give code 5, 403 gives 6, 404
	 * gives 8, 500–599 give 14, and above 599 gives 13. Any other status, such as 409, breaks out
	 * and also ends at 13. A connect exception caused by a connect timeout is treated like a
	 * socket timeout.
	 */
	final ErrorInfo translateError(Throwable error, String errorbody)
	{
		if(error instanceof HttpResponseException) {
			HttpResponseException exception = (HttpResponseException)error;
			switch(exception.getStatusCode()){
				case HttpStatus.SC_BAD_REQUEST:
				case HttpStatus.SC_UNAUTHORIZED:
					return ErrorInfo.fromCode(5);
				case HttpStatus.SC_FORBIDDEN:
					return ErrorInfo.fromCode(6);
				case HttpStatus.SC_NOT_FOUND:
					return ErrorInfo.fromCode(8);
				default:
					if(exception.getStatusCode() >= 500 && exception.getStatusCode() <= 599)
						return ErrorInfo.fromCode(14);
					if(exception.getStatusCode() > 599)
						return ErrorInfo.fromCode(13);
					break;
			}
		}else if(error instanceof SocketTimeoutException){
			return ErrorInfo.fromCode(1);
		}else if(error instanceof IOException) {
			if(error instanceof ConnectException && error.getCause() instanceof ConnectTimeoutException)
				return ErrorInfo.fromCode(1);
			return ErrorInfo.fromCode(13);
		}
		return ErrorInfo.fromCode(13);
	}
	
	/**
	 * Parses an access-token response and, only when that succeeds, asks ClientManager to save all
	 * clients so the new expiry and user id persist.
	 */
	private boolean updateRefreshToken(byte[] body) {
		boolean result = this.xmlParserTokenOrUserInfo(body, PARSE_ACCESS_TOKEN);
		if(result)
		{
			ClientManager.getInstance().saveClients();
			return true;
		}
		return false;
	}
	
	/**
	 * Both branches walk the direct children of the required root element and skip unknown tags
	 * whole. Fields set before a parse error stay changed even though false is returned.
	 */
	final boolean xmlParserTokenOrUserInfo(byte[] body, int type) {
		XmlPullParser parser = Xml.newPullParser();
		InputStream input = new ByteArrayInputStream(body);
		
		boolean parseTokenSuccess;
		switch(type) {
		case PARSE_ACCESS_TOKEN:
			try {
				parser.setInput(input, "UTF-8");
				parser.nextTag();
				// A response whose root is not "authorization" throws here and is reported as a
				// failed parse.
				parser.require(XmlPullParser.START_TAG, XmlHelper.namespace, "authorization");
				while(parser.nextTag() != XmlPullParser.END_TAG) {
					if(parser.getEventType() != XmlPullParser.START_TAG) {
						continue;
					}
					
					String tagName = parser.getName();
					if(tagName.equalsIgnoreCase("expiration")) {
						// The expiration text is cut at each colon. The first three pieces are
						// joined with colons and the fourth is appended with none, so the third
						// colon is removed before the date format parses it. A value with fewer
						// than three colons throws ArrayIndexOutOfBoundsException, which is not
						// caught.
						String dateTime = mXMLParser.readText(parser);
						
						String[] dateSplits = dateTime.split(":");
						StringBuffer buffer = new StringBuffer();
						buffer.append(dateSplits[0]); buffer.append(":");
						buffer.append(dateSplits[1]); buffer.append(":");
						buffer.append(dateSplits[2]);
						buffer.append(dateSplits[3]);
						dateTime = buffer.toString();
						Date expireDate = mXMLParser.getDateFormat().parse(dateTime);
						// The date is stored in whole seconds to match the clock arithmetic in
						// needRefreshAccessToken.
						mExpiration = expireDate.getTime() / 1000;							
				    }else if(tagName.equalsIgnoreCase("user")) {
				    	// The user element holds a URL; its last path segment becomes the user id
				    	// that the user-info request URL is built from.
				    	String userUrl = mXMLParser.readText(parser);						
				    	String[] splits = userUrl.split("/");
						String userId = splits[splits.length - 1];
						this.setUserId(userId);
					}
					else {
						mXMLParser.skipTag(parser);
					}
				}
				parseTokenSuccess = true;
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				parseTokenSuccess = false;
			} catch (IOException e) {
				e.printStackTrace();
				parseTokenSuccess = false;
			} catch (ParseException e) {
				e.printStackTrace();
				parseTokenSuccess = false;
			}finally{	
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;
			
			case PARSE_USER_INFO:
				try {
					parser.setInput(new ByteArrayInputStream(body), "UTF-8");
					parser.nextTag();
					parser.require(XmlPullParser.START_TAG, XmlHelper.namespace, "user");
					while(parser.nextTag() != XmlPullParser.END_TAG) {
						if(parser.getEventType() != XmlPullParser.START_TAG) {
							continue;
						}
						
						String tagName = parser.getName();
						if(tagName.equalsIgnoreCase("magicBriefcase")) {
							// Only the root folder URL is needed, so the loop stops at the first
							// magicBriefcase tag and leaves any later tags unread.
							this.mMagicBriefcase = mXMLParser.readText(parser);
							getRootMeta().setIdentifier(this.mMagicBriefcase);
							break;
						}else{
							mXMLParser.skipTag(parser);
						}
					}
					parseTokenSuccess = true;
				} catch (XmlPullParserException e) {
					e.printStackTrace();
					parseTokenSuccess = false;
				} catch (IOException e) {
					e.printStackTrace();
					parseTokenSuccess = false;
				}	finally{	
					try {
						input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
				
			default:
				return false;
		}
		return parseTokenSuccess;
	}
	
	@Override
	public void cancelLoadFileForOperation(FileOperation operation) {
		ZWMetaData sourceFile = operation.getSourceFile();
		checkFileSyncState(sourceFile);
		
		Future<?> future = mDownloadOperationMap.remove(sourceFile.getName());
		if(future != null)
			future.cancel(true);
	}
	
	@Override
	public void cancelUploadFileForOperation(FileOperation operation) {
		ZWMetaData sourceFile = operation.getSourceFile();
		checkFileSyncState(sourceFile);
		
		Future<?> future = mUploadOperationMap.remove(sourceFile.getName());
		if(future != null)
			future.cancel(true);
	}

	@Override
	public void createFileForOperation(FileOperation operation) {
		CreateFileOperation createFileOperation = (CreateFileOperation)operation;
		int filePath = createFileOperation.getFilePath();
		String dwgPath = ElreVan_Api_FileManager.getDwtFilePath(filePath);
		
		uploadFileForOperationFromPath(operation, dwgPath);
		
	}

	@Override
	public void createFolderForOperation(FileOperation operation) {
		final ZWMetaData metaData = operation.getSourceFile();
		
		// Refresh-then-retry. The new access token comes from the Location header and the expiry
		// from the body. The method then runs again with a fresh two-minute check, and a cancelled
		// operation gets no result.
		if(needRefreshAccessToken()) {
			StringEntity entity = 
					stringToEntity(String.format(sAccessKeyBody, sAccessKeyId, sPrivateAccessKey, this.mRefreshToken));
			final FileOperation fileOperation = operation;
			ZWHttpClient.getInstance().post(sAccessTokenUrl, null, entity, null, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					mAccessToken = getStringFromHeaders(headers, "Location");
					boolean isParseOk = updateRefreshToken(responseBody);
					if(isParseOk){
						if(!fileOperation.isCancelled()){
							createFolderForOperation(fileOperation);
						}					
					} else
						operation.onResult(ErrorInfo.fromCode(13));					
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					String errorBody = responseBody == null ? null : new String(responseBody);
					operation.onResult(translateError(error, errorBody));
				}
			});					
			return;
		}
		
		String parentId = metaData.getParent().getIdentifier();
		String name = ZWString.lastPathComponent(metaData.getName());
		StringEntity content = stringToEntity(String.format(sCreateFolderBody, name));
		// The parent folder's URL is the POST target. The new folder's URL arrives in the Location
		// header and becomes its identifier for later listings and deletes.
		ZWHttpClient.getInstance().post(parentId, getHeaders(), content, null, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				String errorBody = responseBody == null ? null : new String(responseBody);
				operation.onResult(translateError(error, errorBody));
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String locationUrl = getStringFromHeaders(headers, "Location");
				metaData.setIdentifier(locationUrl);
				operation.complete();
			}			
		});
	}

	@Override
	public void deleteFileForOperation(FileOperation operation) {
		final ZWMetaData metaData = operation.getSourceFile();
		
		// The same refresh-then-retry as folder creation.
		if(this.needRefreshAccessToken()){
			final FileOperation fileOperation = operation;
			StringEntity entity = 
				stringToEntity(String.format(sAccessKeyBody, sAccessKeyId, sPrivateAccessKey, mRefreshToken));
			ZWHttpClient.getInstance().post(sAccessTokenUrl, null, entity, null, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					mAccessToken = getStringFromHeaders(headers, "Location");
					boolean isParseOk = updateRefreshToken(responseBody);
					if(isParseOk) {
						if(!fileOperation.isCancelled())
							deleteFileForOperation(fileOperation);
					} else
						operation.onResult(ErrorInfo.fromCode(13));						
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] errorInfo, Throwable error) {
					String errorBody = errorInfo == null ? null : new String(errorInfo);
					operation.onResult(translateError(error, errorBody));
				}
			});
			return;
		}
			
		String deleteUrl = metaData.getIdentifier();
		// The metadata identifier is the entry's own URL, so deleting is a DELETE on it with the
		// auth header.
		ZWHttpClient.getInstance().delete(deleteUrl, null, this.getHeaders(), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				operation.complete();			
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorInfo, Throwable error) {
				String errorBody = errorInfo == null ? null : new String(errorInfo);
				operation.onResult(translateError(error, errorBody));
			}
		});	
	}

	@Override
	public boolean isConstServerUrl() {
		return true;
	}

	@Override
	public void loadFileForOperation(FileOperation operation) {
		final ZWMetaData data = operation.getSourceFile();
		// No separator is added, so the local path is the root folder followed directly by the
		// stored name.
		final String localPath = rootLocalPath() + data.getName();
		
		// The same refresh-then-retry as folder creation.
		if(needRefreshAccessToken()){
			final FileOperation fileOperation = operation;
			StringEntity entity = 
				stringToEntity(String.format(sAccessKeyBody, sAccessKeyId, sPrivateAccessKey, this.mRefreshToken));
			ZWHttpClient.getInstance().post(sAccessTokenUrl, null, entity, null, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					mAccessToken = getStringFromHeaders(headers, "Location");
					boolean isOk = updateRefreshToken(responseBody);
					if(isOk) {
						if(!fileOperation.isCancelled())
							loadFileForOperation(fileOperation);
					} else
						operation.onResult(ErrorInfo.fromCode(13));					
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					String errorBody = responseBody == null ? null : new String(responseBody);
					operation.onResult(translateError(error, errorBody));
				}
			});
			return;
		}
		
		final FileOperation fileOperation = operation;
		// The response body is written straight to localPath by the file handler. The returned
		// Future is stored by name below so that cancelLoadFileForOperation can stop it.
		Future<?> task = ZWHttpClient.getInstance().get(String.format(sDownloadUploadUrl, data.getIdentifier()), null, getHeaders(),
				new ZWFileHttpResponseHandler(localPath) {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] body) {					
						if(fileOperation.isCancelled()){							
							return;
						}
						
						mDownloadOperationMap.remove(data.getName());	
						fileOperation.complete();
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
						if(fileOperation.isCancelled()){
							return;
						}
						
						String errorBody = errorResponse != null ? new String(errorResponse) : null;
						mDownloadOperationMap.remove(data.getName());
						operation.onResult(translateError(error, errorBody));
					}
					
					@Override
					protected void onUpdateProgress(float progress) {
							data.setProgress(progress);
					}
		
					@Override
					public void onStart() {
						data.setSyncState(ZWMetaData.ZWSyncType.SynDownloading);
					}
		});
		
		mDownloadOperationMap.put(data.getName(), task);
		
	}

	@Override
	public void loadForOperation(FileOperation operation) {
		final ZWMetaData metaData = operation.getSourceFile();
		
		if(this.needRefreshAccessToken()){
			final FileOperation fileOperation = operation;
			StringEntity entity = 
				stringToEntity(String.format(sAccessKeyBody, sAccessKeyId, sPrivateAccessKey, this.mRefreshToken));
			ZWHttpClient.getInstance().post(sAccessTokenUrl, null, entity, null, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					mAccessToken = getStringFromHeaders(headers, "Location");
					boolean isOk = updateRefreshToken(responseBody);
					if(isOk){
						if(!fileOperation.isCancelled())
							loadForOperation(fileOperation);
					} else
						operation.onResult(ErrorInfo.fromCode(13));					
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					String errorBody = responseBody == null ? null : new String(responseBody);
					operation.onResult(translateError(error, errorBody));
				}
			});
			return;
		}
		
		String url = null;
		// A folder with an identifier lists its own contents. Anything else lists its parent's
		// contents and picks its own entry by name. An empty listing or a missing name both give
		// code 8; an answer that does not parse gives code 13.
		if(metaData.getIdentifier() != null && metaData.isFolder())
			url = metaData.getIdentifier();
		else
			url = metaData.getParent().getIdentifier();
		// The contents URL is the chosen folder's URL plus "/contents".
		ZWHttpClient.getInstance().get(String.format(sContentsUrl, url), null, getHeaders(), new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				String errorBody = responseBody == null ? null : new String(responseBody);
				operation.onResult(translateError(error, errorBody));
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				ZWMetaData listing = null;
				// The condition is evaluated again here because it decides which metadata the
				// listing is parsed against.
				if(metaData.getIdentifier() != null && metaData.isFolder()){
					listing = mXMLParser.parseMetaData(responseBody, metaData);
					if(listing == null){
						operation.onResult(ErrorInfo.fromCode(13));
						return;
					}
					deleteErrorFileMetas(listing);
					syncSubMetas(metaData, listing);
					operation.complete();
				}else{
					listing = mXMLParser.parseMetaData(responseBody, metaData.getParent());
					if(listing == null){
						operation.onResult(ErrorInfo.fromCode(13));
						return;
					}
					deleteErrorFileMetas(listing);
					
					// The empty-listing check comes after error files have been removed, so a
					// folder holding only zero-length files also gives code 8.
					ArrayList<ZWMetaData> children = listing.getChildren();
					if(children.size() == 0){
						operation.onResult(ErrorInfo.fromCode(8));
					}else{
						// The variable now holds the matching child, which is then merged into the
						// requested metadata.
						listing = listing.findChildByName(metaData.getName());
						if(listing == null){
							operation.onResult(ErrorInfo.fromCode(8));
							return;
						}
						
						syncSubMetas(metaData, listing);
						operation.complete();
					}
				}				
			}
		});
	}

	@Override
	public String rootLocalPath() {
		if(null == this.getRootPath())
			setRootPath(ZWString.stringByAppendPathComponent(ElreVan_Api_FileManager.getBaseDirectory(), 
				String.format("Sugar(%s)", this.getUserId())));
		return this.getRootPath();
	}

	@Override
	public void saveForOperation(FileOperation operation) {
		StringEntity entity = stringToEntity(String.format(sRefreshTokenBody, 
				this.getUserName(), this.getUserPassword(), sApplication, sAccessKeyId, sPrivateAccessKey));
		final FileOperation fileOperation = operation;
		ZWHttpClient.getInstance().post(sRefreshTokenUrl, null, entity, null, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				String errorBody = responseBody == null ? null : new String(responseBody);
				operation.onResult(translateError(error, errorBody));
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				// The refresh token is the Location header of the login response; without one, the
				// chain stops at this point.
				mRefreshToken = getStringFromHeaders(headers, "Location");
				if(mRefreshToken != null) {
					//request access token
					String content = String.format(sAccessKeyBody, sAccessKeyId, sPrivateAccessKey, mRefreshToken);
					StringEntity entity = stringToEntity(content);			
					ZWHttpClient.getInstance().post(sAccessTokenUrl, null, entity, null, new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							String errorBody = responseBody == null ? null : new String(responseBody);
							operation.onResult(translateError(error, errorBody));
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							//update access token
							mAccessToken = getStringFromHeaders(headers, "Location");
							// Parsing sets the expiry and the user id; the user id is needed to
							// build the user-info URL requested next.
							boolean isOk = xmlParserTokenOrUserInfo(responseBody, PARSE_ACCESS_TOKEN);
							if(isOk) {
								//get User Info
								ZWHttpClient.getInstance().get(String.format(sUserInfoRequestUrl, getUserId()), null, getHeaders(), new AsyncHttpResponseHandler() {									
									@Override
									public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
										// This sets the root folder URL and the root identifier;
										// only then is the operation completed.
										boolean isOk = xmlParserTokenOrUserInfo(responseBody, PARSE_USER_INFO);
										if(isOk){
											fileOperation.complete();
										}else
											operation.onResult(ErrorInfo.fromCode(13));
									}
									
									@Override
									public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
										String errorBody = responseBody == null ? null : new String(responseBody);
										operation.onResult(translateError(error, errorBody));										
									}
								});
							}else{
								operation.onResult(ErrorInfo.fromCode(13));
							}
						}
					});
				}				
			}
		});
	}

	@Override
	public void syncUser(ZWBasicAuthClient client) {
		super.syncUser(client);		
		ZWSugarSyncClient2 dclient = (ZWSugarSyncClient2)client;
		this.setUserId(client.getUserId());
		this.mRefreshToken = dclient.mRefreshToken;
		this.mAccessToken = dclient.mAccessToken;
		this.mExpiration = dclient.mExpiration;
		this.mMagicBriefcase = dclient.mMagicBriefcase;
		// listings start at that folder, as after a restore
		getRootMeta().setIdentifier(this.mMagicBriefcase);
	}

	@Override
	public void uploadFileForOperationFromPath(FileOperation operation, final String path) {
		final ZWMetaData metaData = operation.getSourceFile();
		// The uploading state is set before the token check, so it shows even while a refresh is
		// running.
		metaData.setSyncState(ZWMetaData.ZWSyncType.SynUploading);
		
		final String localPath = rootLocalPath() + metaData.getName();
		// The same refresh-then-retry as folder creation, passing the same local path again.
		if(needRefreshAccessToken()) {
			//upload file & refresh AccessToken
			StringEntity entity = 
				stringToEntity(String.format(sAccessKeyBody, sAccessKeyId, sPrivateAccessKey, mRefreshToken));
			final FileOperation fileOperation = operation;
			ZWHttpClient.getInstance().post(sAccessTokenUrl, null, entity, null, new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] errorInfo, Throwable error) {
					String errorBody = errorInfo == null ? null : new String(errorInfo);
					operation.onResult(translateError(error, errorBody));
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					mAccessToken = getStringFromHeaders(headers, "Location");
					boolean isOk = updateRefreshToken(responseBody);
					if(isOk){
						if(!fileOperation.isCancelled())
							uploadFileForOperationFromPath(fileOperation, path);
					} else
						operation.onResult(ErrorInfo.fromCode(13));
				}
			});						
			return;
		}
		
		String type = metaData.getContentType();
		String parentId = metaData.getParent().getIdentifier();
		StringEntity content = stringToEntity(
				String.format(sCreateFileBody, ZWString.lastPathComponent(metaData.getName()), type));
		// Step one creates an empty file entry under the parent. Its URL from the Location header
		// is then used as the PUT target for the data.
		ZWHttpClient.getInstance().post(parentId, getHeaders(), content, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				//put entity:
				String locationUrl = getStringFromHeaders(headers, "Location");
				HttpEntity fileEntity = null;
				try {
					fileEntity = ZWFileUploadEntityWrapper.newFileEntity(path);
				} catch (FileNotFoundException e) {
					//送文件不存在
					operation.onResult(ErrorInfo.fromCode(8));
					return;
				}
				ZWFileUploadEntityWrapper entity = new ZWFileUploadEntityWrapper
						(fileEntity, new ZWFileUploadEntityWrapper.UploadProgressListener() {
							@Override
							public void onUpdateProgress(float progress) {
								metaData.setProgress(progress);
							}
						});
				final String uploadUrl = locationUrl;
				// The upload progress is written into the metadata. The Future is stored by name
				// after this call returns, so that cancelUploadFileForOperation can find it.
				Future<?> future = ZWHttpClient.getInstance().put(String.format(sDownloadUploadUrl, locationUrl), getHeaders(), entity, null, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {					
						// For a cancelled upload, the newly created remote entry is deleted and
						// nothing is reported.
						if(operation.isCancelled()){
							//delete file
							deleteErrorFile(uploadUrl);
							return;
						}								
						
						mUploadOperationMap.remove(metaData.getName());
						
						// An existing identifier means the file replaces an older remote entry.
						// The old entry is deleted first, and only then does the metadata switch
						// to the new URL.
						if(metaData.getIdentifier() != null) {							
							String oldUrl = metaData.getIdentifier();
							ZWHttpClient.getInstance().delete(oldUrl, null, getHeaders(), new AsyncHttpResponseHandler() {								
								@Override
								public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
									metaData.setIdentifier(uploadUrl);
									// The file is downloaded back without showing errors. The
									// local copy then gets the metadata's modify date and the
									// source file's size before the state becomes downloaded.
									DownloadTask task = new DownloadTask();
									task.setSourceClient(ZWSugarSyncClient2.this);
									task.setSourceFile(metaData);
									task.setShowErrors(false);
									task.start(new FileOperation.OperationListener() {
										@Override
										public void onError(ErrorInfo errorInfo) {
											operation.onResult(errorInfo);
										}
										@Override
										public void onSuccess() {
											ElreVan_Api_FileManager.setModifiedDateForPath(metaData.getModifyDate(), localPath);
											metaData.setContentLength(FileUtils.fileSizeAtPath(path));			
											metaData.setSyncState(ZWMetaData.ZWSyncType.SynDownloaded);
											operation.complete();
										}		
									});	
									
								}

								@Override
								public void onFailure(int statusCode, Header[] headers, byte[] errorInfo, Throwable error) {
									// The identifier here is still the old URL, so this issues
									// another DELETE on the old entry and reports nothing.
									deleteErrorFile(metaData.getIdentifier());
								}
							});
						} else {
							DownloadTask task = new DownloadTask();
							task.setSourceClient(ZWSugarSyncClient2.this);
							task.setSourceFile(metaData);
							task.setShowErrors(false);
							task.start(new FileOperation.OperationListener() {
								@Override
								public void onError(ErrorInfo errorInfo) {
									operation.onResult(errorInfo);
								}
								@Override
								public void onSuccess() {
									ElreVan_Api_FileManager.setModifiedDateForPath(metaData.getModifyDate(), localPath);
									metaData.setContentLength(FileUtils.fileSizeAtPath(path));			
									metaData.setSyncState(ZWMetaData.ZWSyncType.SynDownloaded);
									operation.complete();
								}		
							});	
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,	byte[] errorResponse, Throwable error) {
						if(operation.isCancelled()){
							//delete file
							deleteErrorFile(uploadUrl);
							return;
						}
						
						// Whether or not the upload was cancelled, the empty entry created in step
						// one is removed on failure.
						ZWHttpClient.getInstance().delete(uploadUrl, null, getHeaders(), null);
						//delete old map
						mUploadOperationMap.remove(metaData.getName());
						
						String errorBody = errorResponse != null ? new String(errorResponse) : null;
						operation.onResult(translateError(error, errorBody));		
					}
					
					@Override
					public void onStart() {
						// Set again at request start, because the download state may have replaced
						// it during a token refresh.
						metaData.setSyncState(ZWMetaData.ZWSyncType.SynUploading);						
					}
				});
				
				//put to upload map
				mUploadOperationMap.put(metaData.getName(), future);
			}
		
			@Override
			public void onFailure(int statusCode, Header[] headers,	byte[] errorResponse, Throwable error) {
				String errorBody = errorResponse == null ? null : new String(errorResponse);
				operation.onResult(translateError(error, errorBody));
				
			}
		});
	}

}
