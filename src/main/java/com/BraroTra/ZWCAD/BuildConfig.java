package com.BraroTra.ZWCAD;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
