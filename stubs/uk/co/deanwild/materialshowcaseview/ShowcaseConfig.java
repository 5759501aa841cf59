// Stand-in for the MaterialShowcaseView library (no registry serves it): the look and timing shared by the steps of a tour.
package uk.co.deanwild.materialshowcaseview;

import android.graphics.Typeface;

public class ShowcaseConfig {
    private long delay;
    private Typeface typeface;
    private float contentTextSize;
    private float buttonTextSize;

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public void setContentTextSize(float size) {
        contentTextSize = size;
    }

    public void setButtonTextSize(float size) {
        buttonTextSize = size;
    }
}
