// Stand-in for the Android-PickerView library (no registry serves it): told while the date wheels turn (short name).
package com.a.a.d;

import java.util.Date;

public interface f {
    void a(Date date);
}
