/*
 * Fourteen distinct integer codes for file sync states, numbered 0 to 13 with no gaps. Each code
 * can be compared with == and stored as a plain int.
 */
package com.BraroTra.ZWCAD.Meta;

public final class ZWSyncType {
    public static final int SynNone = 0;
    public static final int SynDownloaded = 1;
    public static final int SynNotLatest = 2;
    public static final int SynModified = 3;
    public static final int SynUndownload = 4;
    public static final int SynUnupload = 5;
    public static final int SynConflict = 6;
    public static final int SynDownloading = 7;
    public static final int SynUploading = 8;
    public static final int SynFailDownload = 9;
    public static final int SynFailUpload = 10;
    public static final int SynNotQuery = 11;
    public static final int SynNotExist = 12;
    public static final int SynOverwrite = 13;
}
