// Stand-in for the MaterialShowcaseView library (no registry serves it): a guided tour of steps; this stand-in shows none.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;

public class MaterialShowcaseSequence {
    public MaterialShowcaseSequence(Activity activity) {
    }

    public void setConfig(ShowcaseConfig config) {
    }

    public MaterialShowcaseSequence singleUse(String showcaseId) {
        return this;
    }
}
