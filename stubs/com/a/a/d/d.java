// Stand-in for the Android-PickerView library (no registry serves it): told while the options wheel turns (short name).
package com.a.a.d;

public interface d {
    void a(int option1, int option2, int option3);
}
