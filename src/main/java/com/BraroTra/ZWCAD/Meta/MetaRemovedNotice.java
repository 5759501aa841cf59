/*
 * Event object sent to a folder's observers after removal; its node is null for bulk removal.
 */
package com.BraroTra.ZWCAD.Meta;

public final class MetaRemovedNotice {
	
	public ZWMetaData metaData;
	
	MetaRemovedNotice(final ZWMetaData metaData) {
		this.metaData = metaData;
	}

}
