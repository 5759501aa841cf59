package com.loopj.android.http;

import cz.msebera.android.httpclient.client.methods.HttpRequestBase;

import java.net.URI;

/**
 * The Class ZWHttpMKCol extends HttpRequestBase class, it will send MKCOL
 * request to the remote server.
 */
public class ZWHttpMKCol extends HttpRequestBase {

    /**
     * WebDAV method that creates a collection; this request type carries no body.
     */
    private static final String Method = "MKCOL";

    /**
     * URI.create throws IllegalArgumentException on a malformed uri.
     */
    public ZWHttpMKCol(final String uri) {
        super();
        setURI(URI.create(uri));
    }

    @Override
    public String getMethod() {
        return Method;
    }
}
