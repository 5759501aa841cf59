/*
 * WebDAV client preset to one fixed server URL, client type and root sort mode, and reporting that
 * URL as unchangeable.
 */
package com.BraroTra.ZWCAD.Client.Net.YandexDisk;

import com.BraroTra.ZWCAD.Client.Net.WebDav.ZWWebDavClient;

public class ZWYandexDiskClient extends ZWWebDavClient{
	private static final long serialVersionUID = 1L;

	public ZWYandexDiskClient(){
		super();
		setClientType(8);
		setServerUrl("https://webdav.yandex.com");
		getRootMeta().setSortMode(5);
	}
	
	@Override
	public boolean isConstServerUrl(){
		return true;
	}
}
