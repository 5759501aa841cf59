/*
 * Carries out file operations against a WebDAV server, signing each request with a Basic-auth
 * header built from the stored user name and password. Each request URL comes from getServerUrl()
 * plus the metadata's name via requstUrlForPath, and a null URL is reported as code 14 before any
 * request is sent. Requests run asynchronously on the shared ZWHttpClient, and each handler ends
 * the FileOperation with complete() or onResult(error). Downloads and uploads keep their Future in
 * mDownloadOperationMap or mUploadOperationMap, keyed by file name, so the cancel methods can find
 * them. Creating a folder and uploading a file both run a DownloadTask on the item before the
 * operation finishes.
 */
package com.BraroTra.ZWCAD.Client.Net.WebDav;

import android.net.Uri;

import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;
import com.BraroTra.ZWCAD.Client.ZWBasicAuthClient;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.loopj.android.http.ZWFileHttpResponseHandler;
import com.loopj.android.http.ZWFileUploadEntityWrapper;
import com.loopj.android.http.ZWHttpClient;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.auth.Credentials;
import cz.msebera.android.httpclient.auth.UsernamePasswordCredentials;
import cz.msebera.android.httpclient.client.HttpResponseException;
import cz.msebera.android.httpclient.impl.auth.BasicScheme;
import cz.msebera.android.httpclient.message.BasicHeader;

import app.error.ErrorInfo;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.Future;

import app.fileops.CreateFileOperation;
import app.fileops.DownloadTask;
import app.fileops.FileOperation;
import parser.PropfindParser;

public class ZWWebDavClient extends ZWBasicAuthClient
{
    private static final long serialVersionUID = 1L;
    
    public ZWWebDavClient()
    {
        super();
        setClientType(3);
        getRootMeta().setSortMode(5);
    }
    
    /**
     * A new header is built for each request from the current credentials, encoded as UTF-8. The
     * false argument makes it a normal Authorization header, not a proxy one.
     */
    private Header getCredentialsHeader() {
    	Credentials cred = new UsernamePasswordCredentials(getUserName(), getUserPassword());
    	return BasicScheme.authenticate(cred, "UTF-8", false);
    }
    
    /**
     * Keeps only the scheme, host and optional port of the server URL, so user info, query and
     * fragment are dropped. It then appends the item path to the server's own path. It returns
     * null when the server URL cannot be parsed.
     */
    private String requstUrlForPath(String path, boolean isFolder) {
    	URI uri = null;
    	try {
    		uri = new URI(getServerUrl());
    	} catch (URISyntaxException e) {
    		return null;
    	}
    	String scheme = uri.getScheme();
    	String host = uri.getHost();
    	int port = uri.getPort();
    	String schemeAndAuthority;
    	if (port != -1) {
    		schemeAndAuthority = String.format("%s://%s:%d", scheme, host, port);
    	} else {
    		schemeAndAuthority = String.format("%s://%s", scheme, host);
    	}
        // The leading slash is removed before the item path is appended to the server's base path.
        if (path.startsWith("/")) {
        	path = path.substring(1);
        }
        String pathAndQuery = ZWString.stringByAppendPathComponent(uri.getPath(), path);
        // An empty base path and item path would leave no leading slash, so one is forced.
        if (!pathAndQuery.startsWith("/")) {
        	pathAndQuery = "/" + pathAndQuery;
        }
        // Folders always end in '/', which gives each folder a single URL form.
        if (isFolder && !pathAndQuery.endsWith("/")) {
        	pathAndQuery += "/";
        }
        
        // '/' is left unencoded so path separators survive, while spaces and other characters are
        // percent-encoded. For example, a folder path '/dav/a b' becomes '/dav/a%20b/'.
        return String.format("%s%s", schemeAndAuthority, Uri.encode(pathAndQuery, "/"));
    }
    
    /**
     * Maps a failure to an ErrorInfo code, and the content string is never read. HTTP 401, 404 and
     * 405 have their own codes, while 403, any status of 500 or more, unlisted statuses such as
     * 400, IOExceptions and all other throwables end at 13. Timeouts are tested before IOException
     * because SocketTimeoutException is a subclass of it.
     */
    final ErrorInfo translateError(Throwable error, String content) {
    	if (error instanceof HttpResponseException) {
    		HttpResponseException exception = (HttpResponseException)error;
    		switch (exception.getStatusCode()) {
    		case 401:
    			return ErrorInfo.fromCode(5);
    		case 403:
    			return ErrorInfo.fromCode(13);
    		case 404:
    			return ErrorInfo.fromCode(8);
    		case 405:
    			return ErrorInfo.fromCode(6);
    		default:
    			if (exception.getStatusCode() >= 500) {
    				return ErrorInfo.fromCode(13);
    			}
    		}
    	} else if (error instanceof SocketTimeoutException) {
    		return ErrorInfo.fromCode(1);
    	} else if (error instanceof IOException) {
    		return ErrorInfo.fromCode(13);
    	}
    	return ErrorInfo.fromCode(13);
    }

    @Override
    public void cancelLoadFileForOperation(final FileOperation operation) {
    	ZWMetaData meta = operation.getSourceFile();
    	checkFileSyncState(meta);
    	Future<?> handle = mDownloadOperationMap.remove(meta.getName());
    	if (handle != null) {
    		handle.cancel(true);
    	}
    }

    @Override
    public void cancelUploadFileForOperation(final FileOperation operation) {
    	ZWMetaData meta = operation.getSourceFile();
    	checkFileSyncState(meta);
    	Future<?> handle = mUploadOperationMap.remove(meta.getName());
    	if (handle != null) {
    		handle.cancel(true);
    	}
    }

	@Override
	public void createFileForOperation(final FileOperation operation) {
    	// The cast requires a CreateFileOperation. The new file is made by uploading the template
    	// file chosen by its file type, so creation shares the upload path, progress and
    	// completion handling.
    	CreateFileOperation createOper = (CreateFileOperation)operation;
    	int fileType = createOper.getFileType();
    	String path = ElreVan_Api_FileManager.getDwtFilePath(fileType);
    	uploadFileForOperationFromPath(operation, path);
	}

	@Override
	public void createFolderForOperation(final FileOperation operation) {
		final ZWMetaData meta = operation.getSourceFile();
    	String url = requstUrlForPath(meta.getName(), meta.isFolder());
    	if (url == null) {
    		operation.onResult(ErrorInfo.fromCode(14));
    		return;
    	}
    	Header[] headers = new Header[]{getCredentialsHeader()};
		// MKCOL creates the folder. The operation finishes only after the following DownloadTask
		// on the same metadata reports success or an error.
		ZWHttpClient.getInstance().mkCol(url, headers, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				DownloadTask task = new DownloadTask();
				task.setSourceClient(ZWWebDavClient.this);
				task.setSourceFile(meta);
				task.setShowErrors(false);
				task.start(new FileOperation.OperationListener() {
					
					@Override
					public void onSuccess() {
						operation.complete();
					}
					
					@Override
					public void onError(ErrorInfo error) {
						operation.onResult(error);
					}
				});
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				String s = TextHttpResponseHandler.getResponseString(responseBody, getCharset());
				operation.onResult(translateError(error, s));
			}
			
		});
	}

	@Override
	public void deleteFileForOperation(final FileOperation operation) {
		ZWMetaData meta = operation.getSourceFile();
		String url = requstUrlForPath(meta.getName(), meta.isFolder());
		if (url == null) {
    		operation.onResult(ErrorInfo.fromCode(14));
    		return;
    	}
		// Depth infinity asks the server to remove a collection together with all its members.
		Header[] headers = new Header[]{getCredentialsHeader(), new BasicHeader("Depth", "infinity")};
		ZWHttpClient.getInstance().delete(url, null, headers, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				String s = TextHttpResponseHandler.getResponseString(responseBody, getCharset());
				operation.onResult(translateError(error, s));
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				operation.complete();
			}
		});
		
	}

	@Override
	public void loadFileForOperation(final FileOperation operation) {
		final ZWMetaData meta = operation.getSourceFile();
    	String url = requstUrlForPath(meta.getName(), meta.isFolder());
    	if (url == null) {
    		operation.onResult(ErrorInfo.fromCode(14));
    		return;
    	}
    	// The download target is rootLocalPath() followed directly by the item name.
    	final String localPath = rootLocalPath() + meta.getName();
    	Header[] headers = new Header[]{getCredentialsHeader()};
    	Future<?> handle = ZWHttpClient.getInstance().get(url, null, headers, new ZWFileHttpResponseHandler(localPath) {
    		
			@Override
			protected void onUpdateProgress(float progress) {
				meta.setProgress(progress);
			}
			
			@Override
			public long getContentLengthFromHeader(HttpResponse response) {
				// The expected length comes from the metadata, not the response header, so
				// progress is measured against the size already known for the file.
				return meta.getContentLength();
			}
			
			@Override
			public void onStart() {
				meta.setSyncState(ZWMetaData.ZWSyncType.SynDownloading);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// A cancelled operation is left alone, so no completion or error is reported after
				// cancellation.
				if (operation.isCancelled()) {
					return;
				}
				mDownloadOperationMap.remove(meta.getName());
				operation.complete();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (operation.isCancelled()) {
					return;
				}
				String s = responseBody == null ? null : new String(responseBody);
				mDownloadOperationMap.remove(meta.getName());
				operation.onResult(translateError(error, s));
			}
		});
    	// The handle is stored only after get() returns. From then on, cancelLoadFileForOperation
    	// can find it by name.
    	mDownloadOperationMap.put(meta.getName(), handle);
	}

	@Override
	public void loadForOperation(final FileOperation operation) {
		final ZWMetaData meta = operation.getSourceFile();
		String url = requstUrlForPath(meta.getName(), meta.isFolder());
    	if (url == null) {
    		operation.onResult(ErrorInfo.fromCode(14));
    		return;
    	}
    	Header[] headers = new Header[]{getCredentialsHeader()};
    	// The PROPFIND carries no Depth header here. The parsed listing is merged into the
    	// existing metadata by syncSubMetas.
    	ZWHttpClient.getInstance().propFind(url, headers, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				final PropfindParser parser = new PropfindParser();
				if (parser.parse(TextHttpResponseHandler.getResponseString(responseBody, getCharset()), operation)) {
					ZWMetaData result = parser.getResult();
					// A parsed result without a name counts as a general failure, code 13.
					if (result.getName() == null) {
						operation.onResult(ErrorInfo.fromCode(13));
						return;
					}
					// When the parser returns the entry as '/' and its type is not 'Folder', code
					// 8 is reported instead of a listing.
					if (result.getName().equals("/") && !result.getType().equalsIgnoreCase("Folder")) {
						operation.onResult(ErrorInfo.fromCode(8));
						return;
					}
					// The result takes the requested name. Every child except one named '/' has
					// the requested name prefixed to its own, so children carry full paths before
					// the merge.
					result.setName(meta.getName());
					for (ZWMetaData sub : result.getChildren()) {
						if (!sub.getName().equals("/")) {
							sub.setName(ZWString.stringByAppendPathComponent(meta.getName(), sub.getName()));
						}
					}
					syncSubMetas(meta, result);
					operation.complete();
				} else {
					operation.onResult(ErrorInfo.fromCode(13));
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				String s = responseBody == null ? null : new String(responseBody);
				if (error instanceof HttpResponseException) {
					int status = ((HttpResponseException)error).getStatusCode();
					// Redirects and 405 are reported as code 14, the same code used for an
					// unbuildable URL, without going through translateError. A 404 gets code 8
					// directly.
					if (status == 301 || status == 302 || status == 303 || status == 307 || status == 405) {
						operation.onResult(ErrorInfo.fromCode(14));
						return;
					} else if (status == 404) {
						operation.onResult(ErrorInfo.fromCode(8));
						return;
					}
				}
				operation.onResult(translateError(error, s));
			}
		});
	}

	@Override
	public void saveForOperation(final FileOperation operation) {
		// Checks the account with a Depth 0 PROPFIND on the server root. Any success completes the
		// operation without the body being read.
		String url = requstUrlForPath("/", true);
		if (url == null) {
    		operation.onResult(ErrorInfo.fromCode(14));
    		return;
    	}
		Header[] headers = new Header[]{getCredentialsHeader(), new BasicHeader("Depth", "0")};
		ZWHttpClient.getInstance().propFind(url, headers, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				operation.complete();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				String s = responseBody == null ? null : new String(responseBody);
				if (error instanceof HttpResponseException) {
					int status = ((HttpResponseException)error).getStatusCode();
					if (status == 301 || status == 302 || status == 303 || status == 307 || status == 405) {
						operation.onResult(ErrorInfo.fromCode(14));
					} else {
						operation.onResult(translateError(error, s));
					}
				} else if (error instanceof SocketTimeoutException) {
					// A timeout is split by current network availability: code 1 when a network is
					// available, code 12 when it is not.
					if (ElreVan_Api_Utility.checkNetWorkAvailable()) {
	                    operation.onResult(ErrorInfo.fromCode(1));
	                } else {
	                    operation.onResult(ErrorInfo.fromCode(12));
	                }
				} else {
					operation.onResult(translateError(error, s));
				}
			}
		});
	}

	@Override
	public void uploadFileForOperationFromPath(final FileOperation operation, String path) {
		final ZWMetaData meta = operation.getSourceFile();
    	String requestUrl = requstUrlForPath(meta.getName(), meta.isFolder());
    	if (requestUrl == null) {
    		operation.onResult(ErrorInfo.fromCode(14));
    		return;
    	}
    	// Fails with code 8 before any request is sent when the source file cannot be opened.
    	// Progress updates from the wrapped entity go to the metadata.
    	final String sourcePath = path;
    	HttpEntity entity = null;
    	try {
			 entity = ZWFileUploadEntityWrapper.newFileEntity(sourcePath);
		} catch (FileNotFoundException e) {
			operation.onResult(ErrorInfo.fromCode(8));
			return;
		}
    	// localPath is passed on so UploadCompleteListener can set its modified date after the
    	// upload.
    	final String localPath = rootLocalPath() + meta.getName();
    	Header[] headers = new Header[]{getCredentialsHeader()};
    	ZWFileUploadEntityWrapper wrapper = new ZWFileUploadEntityWrapper(entity, new ZWFileUploadEntityWrapper.UploadProgressListener() {
			
			@Override
			public void onUpdateProgress(float progress) {
				meta.setProgress(progress);
			}
		});
    	Future<?> handle = ZWHttpClient.getInstance().put(requestUrl, headers, wrapper, null, new UploadResponseHandler(this, meta, operation, localPath, sourcePath));
    	// Storing the handle lets cancelUploadFileForOperation find it by name. A second upload of
    	// the same name replaces the earlier handle, so only the latest one can be cancelled.
    	mUploadOperationMap.put(meta.getName(), handle);
	}
}
