// Stand-in for the MaterialShowcaseView library (no registry serves it): a guided tour of steps; singleUse names it, so that PrefsManager can tell it was shown.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;

public class MaterialShowcaseSequence {
    private final Activity activity;
    private ShowcaseConfig config = new ShowcaseConfig();
    private String showcaseId;

    public MaterialShowcaseSequence(Activity activity) {
        this.activity = activity;
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    public MaterialShowcaseSequence singleUse(String showcaseId) {
        this.showcaseId = showcaseId;
        return this;
    }
}
