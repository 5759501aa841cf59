/*
 * Implements ItemConsumer, so ThrottledRefresher.refreshAll can pass each session here in turn.
 * accept builds an AccountService for the session, hands a fixed event to scribeClient, then calls
 * verifyCredentials and T on its result. Any IOException or RuntimeException from these steps is
 * dropped, so one failing session does not end the loop over the remaining sessions.
 */
package app.refresh;

import com.twitter.sdk.android.core.internal.scribe.z_2;
import com.twitter.sdk.android.core.services.AccountService;

import java.io.IOException;

import session.Session;
import com.twitter.sdk.android.core.TwitterApiClient;

/**
 * Verifies a session's credentials and logs an impression event.
 */
public class CredentialVerifier implements ItemConsumer<Session> {

    private final AccountServiceFactory serviceFactory = new AccountServiceFactory();
    private final com.twitter.sdk.android.core.internal.scribe.a_2 scribeClient = z_2.a();

    private void logImpression() {
        // When scribeClient is null, no event is built or sent.
        if (scribeClient == null) {
            return;
        }
        final com.twitter.sdk.android.core.internal.scribe.e_2 event = new com.twitter.sdk.android.core.internal.scribe.e_2.a_2()
                .c("android")
                .f("credentials")
                .g("")
                .d("")
                .e("")
                .b("impression")
                .a();
        scribeClient.r(event);
    }

    @Override
    public void accept(Session session)  {
        final AccountService service = serviceFactory.createService(session);
        try {
            logImpression();
            // Runs after the event is handed over, so the event goes out even when verification
            // then throws.
            service.verifyCredentials(true, false, false).T();
        } catch (IOException | RuntimeException e) {
            // Failures are ignored.
        }
    }

    protected static class AccountServiceFactory
    {
        public AccountService createService(Session session)
        {
            // A new API client and service are built on every call, so nothing is reused between
            // sessions.
            return new TwitterApiClient(session).getAccountService();
        }

    }
}
