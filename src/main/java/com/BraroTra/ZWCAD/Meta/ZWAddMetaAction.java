package com.BraroTra.ZWCAD.Meta;

/**
 * <p>添加图档信息行为
 *
 */
public final class ZWAddMetaAction {
    /** 图档信息 */
    public ZWMetaData mMeta;

    /**
     * <p>添加图档信息行为的构造函数
     *
     * @param meta   图档信息
     */
    ZWAddMetaAction(ZWMetaData meta) {
        // Only this package can construct it. ZWBookmarkManager sends it to observers after
        // bookmark() has added and sorted a meta.
        mMeta = meta;
    }
}
