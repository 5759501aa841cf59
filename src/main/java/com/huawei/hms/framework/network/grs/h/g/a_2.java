/*
 * Supplies one shared HostnameVerifier and builds an SSLSocketFactory from a BKS keystore read
 * from the app's assets. Any I/O or TLS setup failure while building the factory is raised as an
 * AssertionError, so callers never get a null factory.
 */
package com.huawei.hms.framework.network.grs.h.g;

import android.content.Context;

import com.huawei.hms.framework.network.grs.GrsApp;

import g5.c_2;
import g5.e_2;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

/**
 * Provides the SSLSocketFactory and HostnameVerifier used for GRS requests.
 */
public class a_2 {

    /**
     * Created once when the class loads, so every caller of a() gets the same verifier instance.
     */
    private static final HostnameVerifier a = new h5.a_2();

    public static HostnameVerifier a() {
        return a;
    }

    public static SSLSocketFactory a(Context context) {
        try {
            // The asset name is the brand path from GrsApp with "grs_sp.bks" appended.
            String storeFileName = GrsApp.getInstance().getBrand("/") + "grs_sp.bks";
            InputStream bksStream = context.getAssets().open(storeFileName);
            final e_2 pinMgr = new e_2(bksStream, "");
            return new c_2(pinMgr);
        } catch (IOException | NoSuchAlgorithmException | KeyManagementException e) {
            throw new AssertionError(e);
        }
    }
}
