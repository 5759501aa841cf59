// Stand-in for the Android-PickerView library (no registry serves it): builds a date picker (short name).
package com.a.a.b;

import android.content.Context;
import android.view.View;

import java.util.Calendar;

public class b {
    private final Context context;
    private final com.a.a.d.g selectListener;
    private com.a.a.d.f changeListener;
    private View.OnClickListener cancelListener;
    private String title;
    private boolean cyclic;
    private Calendar date;
    private Calendar startDate;
    private Calendar endDate;

    public b(Context context, com.a.a.d.g selectListener) {
        this.context = context;
        this.selectListener = selectListener;
    }

    /** Title. */
    public b a(String title) {
        this.title = title;
        return this;
    }

    /** Whether the wheels wrap around. */
    public b b(boolean cyclic) {
        this.cyclic = cyclic;
        return this;
    }

    /** Date shown first; null for today. */
    public b a(Calendar date) {
        this.date = date;
        return this;
    }

    /** Earliest and latest date; null for no bound. */
    public b a(Calendar startDate, Calendar endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
        return this;
    }

    /** Told of a cancel. */
    public b a(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    /** Told while the wheels turn. */
    public b a(com.a.a.d.f changeListener) {
        this.changeListener = changeListener;
        return this;
    }

    /** Builds the picker. */
    public com.a.a.f.c a() {
        return new com.a.a.f.c(context, title, date, startDate, endDate, selectListener, changeListener, cancelListener);
    }
}
