/*
 * Integer failure codes 1 through 17, each distinct. ZWError.getErrorByType turns each one into a
 * code and message, and treats any other value as UnhandledException.
 */
package com.BraroTra.ZWCAD.Utilities;

public final class ZWErrorType {
    public static final int RequestTimeOut = 1; //请求没有返回
    public static final int RequestCancel = 2; //取消请求
    public static final int AuthenticateExpired = 3;  //授权已过期
    public static final int RequestExpired = 4;  //请求已过期
    public static final int AuthenticateFailed = 5;  //授权失败
    public static final int FileExist = 6;  //文件存在
    public static final int FolderExist = 7;  //文件夹存在
    public static final int FileNotExist = 8; //文件不存在
    public static final int OperationTooManyFiles = 9;  //操作文件数量太大
    public static final int FileSizeTooLarge = 10;  //文件大小超过限制
    public static final int OverUserSpace = 11;  //超过用户空间
    /**
     * ZWError reports this as UnhandledException instead of keeping 12.
     */
    public static final int NoInternetConnection = 12; //没有网络
    /**
     * Also serves as the fallback code in ZWError for unknown values.
     */
    public static final int  UnhandledException= 13;  //未处理异常
    public static final int  WrongServerErrorType = 14;  //错误的服务类型
    public static final int  EmptyUserName = 15;  //用户名为空
    public static final int  EmptyPassword = 16;  //密码为空
    public static final int  ClientAdded = 17;  //网盘已经绑定
}
