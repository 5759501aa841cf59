// Stand-in for the Android-PickerView library (no registry serves it): told of the confirmed date (short name).
package com.a.a.d;

import android.view.View;

import java.util.Date;

public interface g {
    void a(Date date, View view);
}
