package com.BraroTra.ZWCAD.Utilities;

/**
 * CadPocketsApiManager as the usage reports reach it: the same client and address list.
 */
public class WebApiManager extends CadPocketsApiManager {
    private static WebApiManager instance = null;

    public static synchronized WebApiManager getInstance() {
        if (instance == null) {
            instance = new WebApiManager();
        }
        return instance;
    }
}
