// Stand-in for the closed Twitter Kit: the API client of a signed-in session; its services fail, as Twitter is not reachable.
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.services.AccountService;

import session.Session;

public class TwitterApiClient {
    private final Session session;

    public TwitterApiClient(Session session) {
        this.session = session;
    }

    public AccountService getAccountService() {
        return new AccountService();
    }
}
