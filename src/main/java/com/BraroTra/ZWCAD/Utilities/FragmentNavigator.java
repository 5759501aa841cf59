package com.BraroTra.ZWCAD.Utilities;

import android.app.Fragment;

import app.file.FileUtils2;

/**
 * The team screens' name for the arguments every file list reads.
 */
public class FragmentNavigator {

    public static void setFragmentArguments(Fragment fragment, int metaType, int clientIndex, String path) {
        FileUtils2.setFragmentArgs(fragment, metaType, clientIndex, path);
    }
}
