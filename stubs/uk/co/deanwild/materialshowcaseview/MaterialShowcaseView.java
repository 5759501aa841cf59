// Stand-in for the MaterialShowcaseView library (no registry serves it): one step of a guided tour, drawn over the screen.
package uk.co.deanwild.materialshowcaseview;

import android.content.Context;
import android.widget.FrameLayout;

public class MaterialShowcaseView extends FrameLayout {
    public MaterialShowcaseView(Context context) {
        super(context);
    }
}
