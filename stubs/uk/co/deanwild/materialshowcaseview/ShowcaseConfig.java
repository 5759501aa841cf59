// Stand-in for the MaterialShowcaseView library (no registry serves it): the look and timing shared by the steps of a tour.
package uk.co.deanwild.materialshowcaseview;

import android.graphics.Typeface;

public class ShowcaseConfig {
    public void setDelay(long delay) {
    }

    public void setTypeface(Typeface typeface) {
    }

    public void setContentTextSize(float size) {
    }

    public void setButtonTextSize(float size) {
    }
}
