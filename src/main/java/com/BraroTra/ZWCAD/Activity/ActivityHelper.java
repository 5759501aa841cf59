package com.BraroTra.ZWCAD.Activity;

import com.ElreVan.Api.Activity.ActivityDispatch;

/**
 * ProgressHelper under the name the team screens use: their hosts show the overlay through
 * ActivityDispatch's callbacks (ActivityHost).
 */
public class ActivityHelper extends ProgressHelper {

    public interface ActivityHost extends ActivityDispatch.Callbacks {
    }

    public static void showLoading(android.app.Activity activity) {
        showProgress(activity);
    }

    public static void hideLoading(android.app.Activity activity) {
        hideProgress(activity);
    }
}
