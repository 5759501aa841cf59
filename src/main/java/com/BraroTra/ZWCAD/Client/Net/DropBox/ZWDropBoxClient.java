/*
 * A client of type 0 that carries access token, refresh token and expiry fields, and has no local
 * root path because rootLocalPath returns null.
 */
package com.BraroTra.ZWCAD.Client.Net.DropBox;

import com.BraroTra.ZWCAD.Client.ZWOAuthClient;

public class ZWDropBoxClient extends ZWOAuthClient {
	private static final long serialVersionUID = 1L;

	private String mAccessToken;
	private String mRefreshToken;

	private long mExpiresInDate;
	
	public ZWDropBoxClient(){		
		setClientType(0);
	}
	
	@Override
	public String rootLocalPath() {
		return null;
	}

}
