/*
 * A WebDAV PROPFIND request that can carry a body. The constructor sets Depth to 1, so the target
 * and its immediate children are queried.
 */
package com.loopj.android.http;

import cz.msebera.android.httpclient.client.methods.HttpEntityEnclosingRequestBase;

import java.net.URI;

public class ZWHttpPropFind extends HttpEntityEnclosingRequestBase {

    private final static String METHOD_NAME = "PROPFIND";

    public ZWHttpPropFind(final String uri) {
        super();
        setURI(URI.create(uri));
        setHeader("Depth", String.valueOf(1));
    }

    @Override
    public String getMethod() {
        return METHOD_NAME;
    }
    
}
