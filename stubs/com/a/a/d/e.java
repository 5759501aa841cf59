// Stand-in for the Android-PickerView library (no registry serves it): told of the confirmed option (short name).
package com.a.a.d;

import android.view.View;

public interface e {
    void a(int option1, int option2, int option3, View view);
}
