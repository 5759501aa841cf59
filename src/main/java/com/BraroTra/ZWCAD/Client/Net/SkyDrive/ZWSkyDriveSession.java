/*
 * Configures the OAuth2 flow for Microsoft's common identity endpoint and Graph: a public client
 * that sends no secret but does send the redirect URI, with bearer headers and form-encoded token
 * requests. One shared instance serves the OneDrive clients, which also use it to turn request
 * failures into ErrorInfo codes and to parse Graph dates.
 */
package com.BraroTra.ZWCAD.Client.Net.SkyDrive;

import cz.msebera.android.httpclient.client.HttpResponseException;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;

import app.error.ErrorInfo;

import oauth.OAuth2Flow;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONObject;

public class ZWSkyDriveSession extends OAuth2Flow {
	private static ZWSkyDriveSession instance = null;
    public ZWSkyDriveSession() {
        super();
        serviceName = "OneDrive";
        clientId = "YOUR_CLIENT_ID";
		clientSecret = null;
        authEndpoint = "https://login.microsoftonline.com/common/oauth2/v2.0/authorize";
        tokenEndpoint = "https://login.microsoftonline.com/common/oauth2/v2.0/token";
        redirectUri = "https://login.microsoftonline.com/common/oauth2/nativeclient";
        // offline_access is what makes the token endpoint return the refresh token that
        // ZWSkyDriveClient2 stores and later sends back.
        scope = "files.readwrite.all openid profile offline_access User.Read";
        userInfoEndpoint = "https://graph.microsoft.com/v1.0/me";
	
		useBearerHeader = true;
        useFormHeader = true;
        sendClientSecret = false;
        sendRedirectUri = true;
    }

	/**
	 * Created lazily and synchronized, so concurrent first calls get the same object; the business
	 * session keeps its own separate instance.
	 */
	public static synchronized ZWSkyDriveSession getInstance() {
		if (instance == null) {
			instance = new ZWSkyDriveSession();
		}
		return instance;
	}

    protected SimpleDateFormat dateFormat;

    @Override
    public String getIdFieldName(){
        return "id";
    }

	@Override
	public Class<?> getClientClass(){
		return ZWSkyDriveClient2.class;
	}

    /**
     * An invalid_grant error body gives 3 before the status is looked at; a socket timeout, or a
     * ConnectException caused by a connect timeout, gives 1. Every other case, including HTTP 500
     * and above, gives 13, e.g. 400 with invalid_grant gives 3 and 503 gives 13.
     */
    @Override
    public ErrorInfo parseError(Throwable throwable, JSONObject jsonObject) {
        if (throwable instanceof HttpResponseException) {
            HttpResponseException e = (HttpResponseException)throwable;
            String error = jsonObject != null ? jsonObject.optString("error") : null;
            if (error != null && error.equalsIgnoreCase("invalid_grant")) {
                return ErrorInfo.fromCode(3);
            }
            if (e.getStatusCode() >= 500) {
                return ErrorInfo.fromCode(13);
            }
        }
        else if (throwable instanceof SocketTimeoutException) {
            return ErrorInfo.fromCode(1);
        }
        else if (throwable instanceof IOException) {
            if (throwable instanceof ConnectException){
                if (throwable.getCause() instanceof ConnectTimeoutException) {
                    return ErrorInfo.fromCode(1);
                }
            }
        }
        return ErrorInfo.fromCode(13);
    }

    /**
     * Built once on first use and then shared; this pattern expects the zone right after the
     * seconds with no space.
     */
    public SimpleDateFormat getDateFormat() {
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        }
        return dateFormat;
    }
}
