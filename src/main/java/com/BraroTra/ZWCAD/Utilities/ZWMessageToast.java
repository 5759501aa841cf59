/*
 * Shows short toasts and sends JSON text as broadcasts, all through a context stored by
 * setContext, which must run first.
 */
package com.BraroTra.ZWCAD.Utilities;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public final class ZWMessageToast {
	private static Context sContext = null;
	
	public static void setContext(Context context) {
		sContext = context;
	}
	
	public static void showMessage(int stringId) {
		Toast.makeText(sContext, sContext.getResources().getString(stringId),
				Toast.LENGTH_SHORT).show();
	}

	public static void showMessage(String message) {
		Toast.makeText(sContext, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Receivers must register for the action "com.ZWDwgJni" and read the text from the extra named
	 * "String".
	 */
	public static void sendMessage(String json) {
		Intent intent = new Intent();
		intent.setAction("com.ZWDwgJni");
		intent.putExtra("String", json);
		sContext.sendBroadcast(intent);
	}
}
