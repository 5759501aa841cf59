/*
 * Lets fragments or other components drive their host Activity without knowing its class: each
 * dispatch method forwards the call only when the Activity implements Callbacks, and otherwise
 * does nothing.
 */
package com.ElreVan.Api.Activity;

import android.app.Activity;

/**
 * @brief 与当前Activity关联的Fragment或者其他组件可以通过对应的控制函数来操控当前Activity
 */
public class ActivityDispatch {
	
	/**
	 * Implemented by an Activity that wants to receive refresh, string-message and reset requests
	 * from its components.
	 */
	public interface Callbacks {
		void onRefresh();
		void onMessage(String msg);
		void onReset();
	}

	/**
	 * @brief 刷新。
	 */
	public static void dispatchRefresh(Activity activity) {
		if (activity instanceof Callbacks)
			((Callbacks) activity).onRefresh();
	}
	
	/**
	 * @brief 传递消息。
	 * 
	 * @param activity：当前的Activity
	 * @param msg：需要传递的消息。仅限字符串，其他信息需要转成字符串再传递，然后在Activity内部再转成自己的数据结构。
	 */
	public static void dispatchMessage(Activity activity, String msg) {
		if (activity instanceof Callbacks)
			((Callbacks) activity).onMessage(msg);
	}
	
	/**
	 * @brief 重置。
	 */
	public static void dispatchReset(Activity activity) {
		if (activity instanceof Callbacks)
			((Callbacks) activity).onReset();
	}

}
