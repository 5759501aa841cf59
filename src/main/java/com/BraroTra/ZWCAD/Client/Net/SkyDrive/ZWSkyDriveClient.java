/*
 * Holds client type 1 and unshared token fields. upgrade builds a ZWSkyDriveClient2 from only the
 * user id and description, so that client starts without tokens, and rootLocalPath here returns
 * null.
 */
package com.BraroTra.ZWCAD.Client.Net.SkyDrive;

import com.BraroTra.ZWCAD.Client.ZWOAuthClient;

public class ZWSkyDriveClient extends ZWOAuthClient {
    private static final long serialVersionUID = 1L;

    private long mExpiresInDate;
    private String mAccessToken;
    private String mRefreshToken;

    public ZWSkyDriveClient() {
        super();
        setClientType(1);
    }

    public ZWSkyDriveClient2 upgrade(int clientType) {
        return new ZWSkyDriveClient2(getUserId(), getDescription());
    }

    @Override
    public String rootLocalPath() {
        return null;
    }
}
