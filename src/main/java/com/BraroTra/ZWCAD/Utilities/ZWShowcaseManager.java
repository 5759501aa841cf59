/*
 * Builds one-time guided tours with the MaterialShowcaseView library. needShowcaseCUG is true
 * until the sequence with that id has fired, as recorded by the library's PrefsManager;
 * createShowcaseSequence returns a sequence tied to the id so it shows once; resetShowcaseAll
 * clears every record so all tours show again.
 */
package com.BraroTra.ZWCAD.Utilities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.PrefsManager;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

public final class ZWShowcaseManager {
    /**
     * Customer user guide. An interactive user tutorial.
     */
    private static final String NEW_USER_GUIDE = "new_user_guide_";

    /**
     * Ids share a prefix and are the keys under which PrefsManager records that a tour was shown.
     */
    public static final String CUG_OPEN_DWG = NEW_USER_GUIDE + "open_dwg";

    public static final String SHOWCASE_UPGRADEPREMIUM =  NEW_USER_GUIDE + "upgrade";

    public static final String SHOWCASE_FONT_PATH		= "showcase/xjlFont.fon";

    public static boolean needShowcaseCUG(Context context, String showcaseID) {
        return !PrefsManager.hasFired(context, showcaseID);
    }

    public static MaterialShowcaseSequence createShowcaseSequence(Activity activity, String showcaseID) {
        // The font asset must exist; Typeface.createFromAsset throws a RuntimeException when it
        // cannot be found.
        Typeface tf = Typeface.createFromAsset(activity.getAssets(), SHOWCASE_FONT_PATH);  //创建字体

        //设置Config
        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(240);								// delay between each showcase view
        config.setTypeface(tf);								// typeface of the showcase text
        // Simplified Chinese gets smaller text than other languages: 24/22 against 36/30.
        if (ZWUtility.isZhCN()) {
            config.setContentTextSize(24.0f);
            config.setButtonTextSize(22.0f);
        } else {
            config.setContentTextSize(36.0f);
            config.setButtonTextSize(30.0f);
        }

        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(activity);
        sequence.setConfig(config);

        sequence.singleUse(showcaseID);					// provide a unique ID used to ensure it is only shown once
        return sequence;
    }

    public static void resetShowcaseAll(Context context) {
        PrefsManager.resetAll(context); 				// remove all shown guide
    }
}
