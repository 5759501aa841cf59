/*
 * Bundles a metadata object, a flag and error info, all set once in the constructor; callers read
 * back the metadata and the flag.
 */
package app.recent;

import com.BraroTra.ZWCAD.Meta.ZWMetaData;

import app.error.ErrorInfo;

public final class MetaEntry {

    private ZWMetaData metaData;
    private boolean flagged;
    private ErrorInfo extra;

    public MetaEntry(ZWMetaData data, boolean isFlagged, ErrorInfo extra)
    {
        this.metaData = data;
        this.flagged = isFlagged;
        this.extra = extra;
    }

    public  ZWMetaData getMetaData(){return this.metaData;}

    public  boolean isFlagged(){return this.flagged;}

}
