/*
 * Event object passed to a folder node's observers when a child is appended.
 */
package com.BraroTra.ZWCAD.Meta;

public final class MetaAddedNotice {

	public ZWMetaData metaData;

	MetaAddedNotice(final ZWMetaData metaData) {
		this.metaData = metaData;
	}
	
}
