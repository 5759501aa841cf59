package com.BraroTra.ZWCAD.Client.Net.GoogleDrive;

import com.BraroTra.ZWCAD.Client.ZWOAuthClient;

/**
 * A Google Drive account saved by an older version. It is kept so that a saved client list still
 * reads, and ClientManager replaces it with its upgrade.
 */
public class ZWGoogleDriveClient2 extends ZWOAuthClient {
    private static final long serialVersionUID = 1L;

    private String mAccessToken;
    private String mRefreshToken;
    private long mExpiresInDate;

    public ZWGoogleDriveClient2() {
        super();
        setClientType(2);
    }

    /**
     * The returned client carries only the user ID and description. With a user ID set and no
     * auth state, its needReOAuth() returns true.
     */
    public ZWGoogleDriveClient3 upgrade(int clientType) {
        return new ZWGoogleDriveClient3(getUserId(), getDescription());
    }

    @Override
    public String rootLocalPath() {
        return null;
    }
}
