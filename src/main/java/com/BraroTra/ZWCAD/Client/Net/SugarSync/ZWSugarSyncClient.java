/*
 * Keeps SugarSync credentials and tokens and hands all of them to a new ZWSugarSyncClient2 through
 * upgrade(). It reports no local root path.
 */
package com.BraroTra.ZWCAD.Client.Net.SugarSync;

import com.BraroTra.ZWCAD.Client.ZWClient;

public class ZWSugarSyncClient extends ZWClient
{
    private static final long serialVersionUID = 1L;
    
    private String userName;
    private String password;
    
    private String mRefreshToken;
    private String mAccessToken;
    private long mExpiration;
    private String mMagicBriefcase;
    
    @Override
    public String rootLocalPath() {
        return null;
    }
   
    /**
     * The type argument is not used. Every stored field, plus getUserId(), goes straight into the
     * new client's constructor.
     */
    public ZWSugarSyncClient2 upgrade(int type) {
        return new ZWSugarSyncClient2(userName, password, getUserId(), mRefreshToken, mAccessToken, mExpiration, mMagicBriefcase);
    }
}
