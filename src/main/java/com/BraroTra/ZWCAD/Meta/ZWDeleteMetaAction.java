package com.BraroTra.ZWCAD.Meta;

/**
 * <p>删除图档信息行为
 *
 */
public final class ZWDeleteMetaAction {
	/** 图档信息 */
  public ZWMetaData mMeta;
	
  /**
   * <p>删除图档信息行为的构造函数
   *
   * @param meta   图档信息
   */
  ZWDeleteMetaAction(ZWMetaData meta) {
  	// mMeta is null when this is sent from logOutClient. Otherwise it holds the removed meta.
  	mMeta = meta;
  }
}
