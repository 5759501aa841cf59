/*
 * Routes progress-dialog show, hide and text calls to an Activity only when it implements
 * ZWActivityProgressViewCallback; for any other Activity, and for null (instanceof is false for
 * null), each call does nothing.
 */
package com.BraroTra.ZWCAD.Activity;

import android.app.Activity;

public class ZWActivityProgressViewHelper {

	public interface ZWActivityProgressViewCallback {
		void showPd();
		void hidePd();
		void setPdText(String text);
	}

	public static void showPd(Activity activity) {
		if (activity instanceof ZWActivityProgressViewCallback) {
			((ZWActivityProgressViewCallback) activity).showPd();
		}
	}

	public static void hidePd(Activity activity) {
		if (activity instanceof ZWActivityProgressViewCallback) {
			((ZWActivityProgressViewCallback) activity).hidePd();
		}
	}

	public static void setPdText(Activity activity, String text) {
		if (activity instanceof ZWActivityProgressViewCallback) {
			((ZWActivityProgressViewCallback) activity).setPdText(text);
		}
	}

}
