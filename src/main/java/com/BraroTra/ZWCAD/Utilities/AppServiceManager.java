package com.BraroTra.ZWCAD.Utilities;

/**
 * The privacy screens' name for the vendor's server client.
 */
public class AppServiceManager {

    public static CadPocketsApiManager getInstance() {
        return CadPocketsApiManager.getInstance();
    }
}
