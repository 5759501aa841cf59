/*
 * A lazily created singleton that sends asynchronous HTTP requests: GET, DELETE, POST, PUT, PATCH
 * and the WebDAV MKCOL and PROPFIND. Each request goes through one AsyncHttpClient's underlying
 * client and context and runs as an AsyncHttpRequest on a cached thread pool, and the caller gets
 * back its Future. Each request method first passes its URL through resolveUrl, which can redirect
 * the listed provider hosts to a single server. sendRequest then sets the Content-Type and the
 * timeouts. It also gives the request to a download handler so that handler can abort it.
 */
package com.loopj.android.http;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.client.params.ClientPNames;
import cz.msebera.android.httpclient.client.methods.HttpPatch;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.methods.HttpPut;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.cookie.Cookie;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicHeader;
import cz.msebera.android.httpclient.params.HttpConnectionParams;
import cz.msebera.android.httpclient.params.HttpParams;
import cz.msebera.android.httpclient.protocol.HttpContext;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

public class ZWHttpClient {

	private static ZWHttpClient s_instance = null;
	private static final int DEFAULT_TIMEOUT_MILLIS = 30 * 1000; // 30 seconds
	/**
	 * The read timeout for bodies wrapped in ZWFileUploadEntityWrapper is three minutes, replacing
	 * the 30 second default.
	 */
	private static final int UPLOAD_SO_TIMEOUT_MS = 3*60*1000;
	
	private ThreadPoolExecutor mThreadPool;
	private AsyncHttpClient mAsyncClient;

	/**
	 * The hosts of the storage providers' APIs and sign-in, which the system property
	 * "providers.host" points at one server for a run.
	 */
	private static final String[] sProviderHosts = {"api.dropboxapi.com", "content.dropboxapi.com", "www.dropbox.com",
			"login.microsoftonline.com", "graph.microsoft.com", "accounts.google.com", "www.googleapis.com",
			"oauth-login.cloud.huawei.com", "account.cloud.huawei.com", "drive.cloud.hicloud.com", "openapi.baidu.com",
			"pcs.baidu.com", "api.sugarsync.com", "api.cloudike.kr", "dav.box.com", "webdav.yandex.com"};

	/**
	 * The server that the system property "providers.host" names (e.g. http://127.0.0.1:8090), or
	 * null when it is not given.
	 */
	public static String getProvidersHost() {
		String host = System.getProperty("providers.host");
		// An empty value counts as not given.
		return host == null || host.isEmpty() ? null : host;
	}

	/**
	 * When "providers.host" is given, a provider's URL with that server in place of its scheme and
	 * host (https://pcs.baidu.com/rest becomes http://127.0.0.1:8090/pcs.baidu.com/rest); otherwise
	 * the URL unchanged.
	 */
	public static String resolveUrl(String url) {
		if (url == null)
			return null;
		String providers = getProvidersHost();
		if (providers != null) {
			for (String host : sProviderHosts) {
				String base = "https://" + host;
				if (url.startsWith(base) && (url.length() == base.length() || "/?".indexOf(url.charAt(base.length())) >= 0))
					return providers + "/" + host + url.substring(base.length());
			}
		}
		return url;
	}

	public static ZWHttpClient getInstance() {
		if (s_instance == null)
			s_instance = new ZWHttpClient();
		return s_instance;
	}

	private ZWHttpClient() {

		// The client is created on the default ports, 80 for HTTP and 443 for HTTPS.
		mAsyncClient = new AsyncHttpClient(false, 80, 443);
		mAsyncClient.setUserAgent("ExampleApp Mobile (Android)");
		// Redirects are followed, including relative ones.
		mAsyncClient.setEnableRedirects(true, true);		
		// A 401 reaches the request's handler: the storage clients send their credentials
		// themselves and report a refused sign-in.
		mAsyncClient.getHttpClient().getParams().setBooleanParameter(ClientPNames.HANDLE_AUTHENTICATION, false);

		// A cached pool starts new threads as needed and reuses idle ones, so concurrent requests
		// are not queued behind each other.
		mThreadPool = (ThreadPoolExecutor) Executors.newCachedThreadPool();
	}

	private Future<?> sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest, String contentType, AsyncHttpResponseHandler responseHandler) {
		// -1 means no custom read timeout.
		return sendRequest(client, httpContext, uriRequest, contentType, responseHandler, -1);
	}

	private Future<?> sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest, String contentType, AsyncHttpResponseHandler responseHandler, int customTimeOut) {
		if (contentType != null)
			uriRequest.addHeader("Content-Type", contentType);

		// A download handler needs the request so it can abort the request when its thread is
		// interrupted.
		if (responseHandler instanceof ZWFileHttpResponseHandler)
			((ZWFileHttpResponseHandler) responseHandler).setRequest(uriRequest);

	    // Set settings that are different from default DefaultHttpClient
		HttpParams tempParams = uriRequest.getParams();
		// Both timeouts are set on the request's own params. A positive customTimeOut then
		// replaces only the read timeout. For example, an upload gets a 30,000 ms connect timeout
		// and a 180,000 ms read timeout.
		HttpConnectionParams.setSoTimeout(tempParams, DEFAULT_TIMEOUT_MILLIS);
	    HttpConnectionParams.setConnectionTimeout(tempParams, DEFAULT_TIMEOUT_MILLIS);
		if (customTimeOut > 0) {
			HttpConnectionParams.setSoTimeout(tempParams, customTimeOut);
	    }

		return mThreadPool.submit(new AsyncHttpRequest(client, httpContext, uriRequest, responseHandler));
	}

	public HttpEntity paramsToEntity(RequestParams params, AsyncHttpResponseHandler responseHandler) {
		HttpEntity entity = null;

		try {
			if (params != null) {
				entity = params.getEntity(responseHandler);
			}
		} catch (Throwable t) {
			if (responseHandler != null) {
				// If building the entity fails, the handler is sent a failure with status 0 and
				// null is returned, so the calling method sends the request with no body.
				responseHandler.sendFailureMessage(0, null, null, t);
			} else {
				t.printStackTrace();
			}
		}

		return entity;
	}

    public static String getUrlWithQueryString(String url, RequestParams params) {

        if (params != null) {
            // The params are joined with '?' when the URL has no query yet, and with '&' when it
            // already has one.
            String paramString = params.getParamString();
            
            if (url.indexOf("?") == -1) {
                url += "?" + paramString;
			} else {
                url += "&" + paramString;
			}
        }
        
        return url;
    }

	public Future<?> delete(String url, RequestParams params, Header[] headers, AsyncHttpResponseHandler responseHandler) {
		url = resolveUrl(url);
		final HttpDelete delete = new HttpDelete(AsyncHttpClient.getUrlWithQueryString(false, url, params));
		if (headers != null) delete.setHeaders(headers);
	
		// Query params are added to the URL after host resolution.
		return sendRequest((DefaultHttpClient) mAsyncClient.getHttpClient(), mAsyncClient.getHttpContext(), delete, null, responseHandler);
	}	

	public Future<?> get(String url, RequestParams params, Header[] headers, AsyncHttpResponseHandler responseHandler) {
		url = resolveUrl(url);
		final HttpGet get = new HttpGet(AsyncHttpClient.getUrlWithQueryString(false, url, params));
		if (headers != null) get.setHeaders(headers);
	
		return sendRequest((DefaultHttpClient) mAsyncClient.getHttpClient(), mAsyncClient.getHttpContext(), get, null, responseHandler);
	}
	
	public List<Cookie> getCookie() {
		// Returns the cookies held in the shared client's cookie store.
		return ((DefaultHttpClient)mAsyncClient.getHttpClient()).getCookieStore().getCookies();
	}
	
	public Future<?> post(String url, Header[] headers, RequestParams params, String contentType, AsyncHttpResponseHandler responseHandler) {
		HttpEntity entity = paramsToEntity(params, responseHandler);

		// A multipart entity carries its own Content-Type with the boundary; otherwise the caller's
		// contentType is used, or the entity's own when none is passed.
		return post(url, headers, entity, entity instanceof SimpleMultipartEntity ? null : contentType, responseHandler);
	}

    public Future<?> post(String url, Header[] headers, HttpEntity entity, String contentType, AsyncHttpResponseHandler responseHandler) {
		url = resolveUrl(url);
        HttpPost post = new HttpPost(url);
        if (headers != null) post.setHeaders(headers);

        // For an upload wrapper, the request is registered and the three minute read timeout is
        // used. For a multipart entity, its own Content-Type header, which holds the boundary, is
        // set on the request.
        if (entity != null) {
			post.setEntity(entity);
			if (entity instanceof ZWFileUploadEntityWrapper)
			{
				((ZWFileUploadEntityWrapper)entity).setRequest(post);
				return sendRequest((DefaultHttpClient) mAsyncClient.getHttpClient(), mAsyncClient.getHttpContext(), post, contentType, responseHandler, UPLOAD_SO_TIMEOUT_MS);
			}
			else if (entity instanceof SimpleMultipartEntity)
			{
				Header contentHeader = entity.getContentType();
				if (contentHeader != null)
				{
					post.setHeader(contentHeader);
				}
			}
		}

        return sendRequest((DefaultHttpClient) mAsyncClient.getHttpClient(), mAsyncClient.getHttpContext(), post, contentType, responseHandler);
    }
    
    public Future<?> mkCol(String url, Header[] headers, AsyncHttpResponseHandler responseHandler) {
		url = resolveUrl(url);
    	ZWHttpMKCol mkCol = new ZWHttpMKCol(url);
        if (headers != null) mkCol.setHeaders(headers);

    	// MKCOL is sent with no body and no Content-Type.
    	return sendRequest((DefaultHttpClient) mAsyncClient.getHttpClient(), mAsyncClient.getHttpContext(), mkCol, null, responseHandler);
    }

    public Future<?> propFind(String url, Header[] headers, AsyncHttpResponseHandler responseHandler) {
		url = resolveUrl(url);
    	ZWHttpPropFind propFind = new ZWHttpPropFind(url);
    	if (headers != null)
    	{
    		// setHeader replaces any earlier header with the same name, so a caller's Depth header
    		// replaces the constructor's Depth: 1. With repeated names, the last one wins.
    		for (Header header : headers)
    		{
    			propFind.setHeader(header);
    		}
    	}

    	// translate: f is added after the caller's headers, so it is always present.
    	propFind.addHeader(new BasicHeader("translate", "f"));

    	return sendRequest((DefaultHttpClient) mAsyncClient.getHttpClient(), mAsyncClient.getHttpContext(), propFind, null, responseHandler);
    }

    public Future<?> put(String url, Header[] headers, RequestParams params, String contentType, AsyncHttpResponseHandler responseHandler) {
		HttpEntity entity = paramsToEntity(params, responseHandler);
		// As with post, a multipart entity keeps its own Content-Type and the contentType argument
		// is dropped.
		return put(url, headers, entity, entity instanceof SimpleMultipartEntity ? null : contentType, responseHandler);
    }

	/**
	 * Handles the entity the same way as put, using the PATCH method.
	 */
	public Future<?> patch(String url, Header[] headers, HttpEntity entity, String contentType, AsyncHttpResponseHandler responseHandler) {
		url = resolveUrl(url);
		HttpPatch patch = new HttpPatch(url);
		if (headers != null) patch.setHeaders(headers);

		if (entity != null) {
			patch.setEntity(entity);
			if (entity instanceof ZWFileUploadEntityWrapper)
			{
				((ZWFileUploadEntityWrapper)entity).setRequest(patch);
				return sendRequest((DefaultHttpClient) mAsyncClient.getHttpClient(), mAsyncClient.getHttpContext(), patch, contentType, responseHandler, UPLOAD_SO_TIMEOUT_MS);
			}
			else if (entity instanceof SimpleMultipartEntity)
			{
				Header contentHeader = entity.getContentType();
				if (contentHeader != null)
				{
					patch.setHeader(contentHeader);
				}
			}
		}

		return sendRequest((DefaultHttpClient) mAsyncClient.getHttpClient(), mAsyncClient.getHttpContext(), patch, contentType, responseHandler);
	}

    public Future<?> put(String url, Header[] headers, HttpEntity entity, String contentType, AsyncHttpResponseHandler responseHandler) {
		url = resolveUrl(url);
        HttpPut put = new HttpPut(url);
        if (headers != null) put.setHeaders(headers);

		if (entity != null) {
			put.setEntity(entity);
			if (entity instanceof ZWFileUploadEntityWrapper)
			{
				((ZWFileUploadEntityWrapper)entity).setRequest(put);
				return sendRequest((DefaultHttpClient) mAsyncClient.getHttpClient(), mAsyncClient.getHttpContext(), put, contentType, responseHandler, UPLOAD_SO_TIMEOUT_MS);
			}
			else if (entity instanceof SimpleMultipartEntity)
			{
				Header contentHeader = entity.getContentType();
				if (contentHeader != null)
				{
					put.setHeader(contentHeader);
				}
			}
		}

        return sendRequest((DefaultHttpClient) mAsyncClient.getHttpClient(), mAsyncClient.getHttpContext(), put, contentType, responseHandler);
    }

}
