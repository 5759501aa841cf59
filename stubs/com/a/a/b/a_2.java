// Stand-in for the Android-PickerView library (no registry serves it): builds an options picker (short name).
package com.a.a.b;

import android.content.Context;
import android.view.View;

public class a_2 {
    private final Context context;
    private final com.a.a.d.e selectListener;
    private com.a.a.d.d changeListener;
    private View.OnClickListener cancelListener;
    private String title;
    private int selectOption;

    public a_2(Context context, com.a.a.d.e selectListener) {
        this.context = context;
        this.selectListener = selectListener;
    }

    /** Title. */
    public a_2 a(String title) {
        this.title = title;
        return this;
    }

    /** Option shown first. */
    public a_2 l(int selectOption) {
        this.selectOption = selectOption;
        return this;
    }

    /** Unit labels after the wheels' values; one wheel here, shown without a label. */
    public a_2 a(String label1, String label2, String label3) {
        return this;
    }

    /** Told of a cancel. */
    public a_2 a(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    /** Told while the wheel turns. */
    public a_2 a(com.a.a.d.d changeListener) {
        this.changeListener = changeListener;
        return this;
    }

    /** Builds the picker. */
    public com.a.a.f.b a() {
        return new com.a.a.f.b(context, title, selectOption, selectListener, changeListener, cancelListener);
    }
}
