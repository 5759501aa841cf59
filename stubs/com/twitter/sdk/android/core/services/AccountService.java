// Stand-in for the closed Twitter Kit account API: Twitter is not reachable, so a call fails with an IOException.
package com.twitter.sdk.android.core.services;

import java.io.IOException;

public class AccountService {
    /** A request, run with T(). */
    public interface Call<R> {
        R T() throws IOException;
    }

    public Call<Object> verifyCredentials(Boolean includeEntities, Boolean skipStatus, Boolean includeEmail) {
        return new Call<Object>() {
            @Override
            public Object T() throws IOException {
                throw new IOException("Twitter API not reachable");
            }
        };
    }
}
