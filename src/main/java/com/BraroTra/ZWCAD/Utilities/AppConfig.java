package com.BraroTra.ZWCAD.Utilities;

/**
 * Limits the vendor's cloud sets for the app.
 */
public class AppConfig {
    /** The largest file, in bytes, that the vendor's cloud takes: 50 MB. */
    public static long maxUploadSize = 50L * 1024 * 1024;
}
