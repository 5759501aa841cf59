package com.BraroTra.ZWCAD.Meta;

/**
 * <p>更新缩略图行为
 *
 */
public class ZWMetaThumbUpdateAction {

    /** 图档信息 */
    public ZWMetaData mMeta;

    /**
     * <p>更新缩略图行为的构造函数
     *
     * @param meta 图档信息
     */
    ZWMetaThumbUpdateAction(ZWMetaData meta) {
        // Sent by metaThumbChange. It lets observers tell a thumbnail update apart from the plain
        // ZWMetaData that metaChange sends.
        mMeta = meta;
    }
}
