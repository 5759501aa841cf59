package com.BraroTra.ZWCAD.Client;

import android.net.Uri;

import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;

/**
 * Base of the clients that sign in with a server URL, a user name and a password (WebDAV and the
 * services built on it, Kenesto, Cloudike, SugarSync). The three values are saved with the client.
 */
public abstract class ZWBasicAuthClient extends ZWClient
{
    private static final long serialVersionUID = 1L;
    
    private String mServerUrl;
    private String mUserName;
    private String mUserPassword;
    
    public String getServerUrl()
    {
        return mServerUrl;
    }
    
    public void setServerUrl(String a_ServerUrl)
    {
        mServerUrl = a_ServerUrl;
    }
    
    public String getUserName()
    {
        return mUserName;
    }
    
    public void setUserName(String a_UserName)
    {
        mUserName = a_UserName;
    }
    
    public String getUserPassword()
    {
        return mUserPassword;
    }
    
    public void setUserPassword(String a_UserPassword)
    {
        mUserPassword = a_UserPassword;
    }
    
    /**
     * True for services with one fixed address, whose URL the account screen does not let the user
     * edit.
     */
    public boolean isConstServerUrl()
    {
        return false;
    }
    
    @Override
    public boolean isBasicAuthentication()
    {
        return true;
    }
    
    /**
     * Takes over the sign-in of a_Client, a checked copy of this client with edited values. An
     * empty description keeps the current one. The local roots follow the new account.
     */
    public void syncUser(ZWBasicAuthClient a_Client)
    {
        setRootPath(null);
        setThumbImageRootPath(null);
        setUserName(a_Client.getUserName());
        setUserPassword(a_Client.getUserPassword());
        setServerUrl(a_Client.getServerUrl());
        if (a_Client.getDescription() != null && !a_Client.getDescription().isEmpty())
        {
            setDescription(a_Client.getDescription());
        }
    }
    
    /**
     * One folder per account under the base directory, named after the user and the server host,
     * e.g. "WebDav(bob@127.0.0.1)". Computed once and cached.
     */
    @Override
    public String rootLocalPath()
    {
        if (getRootPath() == null)
        {
            String host = mServerUrl == null ? null : Uri.parse(mServerUrl).getHost();
            setRootPath(ZWString.stringByAppendPathComponent(ElreVan_Api_FileManager.getBaseDirectory(),
                    String.format("WebDav(%s@%s)", mUserName, host)));
        }
        return getRootPath();
    }
}
