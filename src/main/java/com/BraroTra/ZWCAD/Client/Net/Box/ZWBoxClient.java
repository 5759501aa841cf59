/*
 * Sets up the WebDAV client for one service with a fixed server address. It also sets the client
 * type and the root entry's sort mode, and reports the server address as unchangeable.
 */
package com.BraroTra.ZWCAD.Client.Net.Box;

import com.BraroTra.ZWCAD.Client.Net.WebDav.ZWWebDavClient;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;

public class ZWBoxClient extends ZWWebDavClient {
	private static final long serialVersionUID = 1L;
	
	public ZWBoxClient() {
		super();
        setClientType(6);
        
        setServerUrl("https://dav.box.com/dav");
        
        ZWMetaData rootMeta = getRootMeta();
        rootMeta.setSortMode(5);
    }
    
    @Override
    public boolean isConstServerUrl() {
		return true;
	}
}
