// Stand-in for the MaterialShowcaseView library (no registry serves it): remembers which single-use tours have been shown.
package uk.co.deanwild.materialshowcaseview;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsManager {
    private static final String PREFS_NAME = "material_showcaseview_prefs";
    private static final String FIRED_PREFIX = "fired_";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean hasFired(Context context, String showcaseId) {
        return prefs(context).getBoolean(FIRED_PREFIX + showcaseId, false);
    }

    public static void resetAll(Context context) {
        prefs(context).edit().clear().apply();
    }
}
