// Stand-in for the a7zip archive library (no registry serves it); InArchive hands the work on to
// Apache Commons Compress, so nothing needs loading here.
package com.hippo.a7zip;

import android.content.Context;

public final class A7Zip {
    private A7Zip() {
    }

    public static void initialize(Context context) {
    }
}
