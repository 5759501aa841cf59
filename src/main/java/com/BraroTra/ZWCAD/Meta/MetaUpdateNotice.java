/*
 * Event object for a changed node. One constructor carries the node and is sent by notifyChanged;
 * the other carries a client and path instead.
 */
package com.BraroTra.ZWCAD.Meta;

import com.BraroTra.ZWCAD.Client.ZWClient;

public class MetaUpdateNotice {
	
	public ZWClient client;
	public String path;

	public ZWMetaData metaData;
	
	MetaUpdateNotice(final ZWMetaData metaData) {
		this.metaData = metaData;
	}

	public MetaUpdateNotice(ZWClient client, String path) {
		this.client = client;
		this.path = path;
	}

}
