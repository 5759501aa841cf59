package com.BraroTra.ZWCAD.Meta;

import com.BraroTra.ZWCAD.Utilities.ZWError;

/**
 * <p>下载图档信息的行为类
 *
 */
public final class ZWDownloadMetaAction {

    /** 下载文件是否失败的标志 */
    private boolean mFail;
    /** 下载文件报错信息的错误error */
    private ZWError mError;
    /** 图档信息 */
    private ZWMetaData mMeta;

    /**
     * <p>下载图档信息的行为类的构造函数
     *
     * @param meta 图档信息
     * @param fail 是否失败的标志
     * @param error 错误error
     */
    public ZWDownloadMetaAction(ZWMetaData meta, boolean fail, ZWError error) {
        // All three values are fixed here, and there are no setters. The fail flag and the error
        // are stored as given, with no check that they agree.
        mMeta = meta;
        mFail = fail;
        mError = error;
    }

    /**
     * <p>获取图档信息
     *
     * @return 图档信息
     */
    public ZWMetaData getMeta() {
        return mMeta;
    }

    /**
     * <p>获取下载错误信息
     *
     * @return 下载错误信息
     */
    public ZWError getError() {
        return mError;
    }

    /**
     * <p>获取下载失败标志
     *
     * @return 下载失败标志
     */
    public boolean isFail() {
        return mFail;
    }
}
