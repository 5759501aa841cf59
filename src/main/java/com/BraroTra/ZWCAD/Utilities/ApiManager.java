package com.BraroTra.ZWCAD.Utilities;

/**
 * CadPocketsApiManager as the sign-in screens reach it: the same client and address list.
 */
public class ApiManager extends CadPocketsApiManager {
    private static ApiManager instance = null;

    public static synchronized ApiManager getInstance() {
        if (instance == null) {
            instance = new ApiManager();
        }
        return instance;
    }
}
