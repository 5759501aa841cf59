package com.BraroTra.ZWCAD.Meta;

/**
 * <p>图档的类型
 *
 */
public final class ZWMetaDataType {
    /** 未知的图档 */
    public final static int MetaData_Unknown = -1;
    /** 内容图档 */
    public final static int MetaData_Content = 1;
    /** 文件图档 */
    public final static int MetaData_File = 2;
    /** 本地手机图档 */
    public final static int MetaData_Local = 0;
    /** SD卡图档 */
    public final static int MetaData_SdCard = 3;
    /** 网络文件图档 */
    public final static int MetaData_Net = 4;
}
