package com.BraroTra.ZWCAD.Utilities;

import android.app.Activity;

/**
 * The option and date pickers of the note screens. The pickers keep the look their builders
 * give them; showing them is all that is left to do here.
 */
public class DialogUtils {

    public static void configureOptionsPicker(Activity activity, com.a.a.b.a_2 builder) {
    }

    public static void configureTimePicker(Activity activity, com.a.a.b.b builder) {
    }

    public static void showOptionsPicker(com.a.a.f.b picker) {
        picker.show();
    }

    public static void showTimePicker(com.a.a.f.c picker) {
        picker.show();
    }
}
