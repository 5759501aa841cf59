// Stand-in for the lzy imagepicker library (no registry serves it): unit helpers (short name).
package com.lzy.imagepicker.a;

import android.content.Context;

public class d {
    /** dp to pixels. */
    public static int a(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
