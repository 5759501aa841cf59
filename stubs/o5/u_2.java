// Stand-in for the closed Twitter Kit configuration (short name), made with its builder b_2.
package o5;

import android.content.Context;

import com.twitter.sdk.android.core.TwitterAuthConfig;

public class u_2 {
    private u_2(TwitterAuthConfig authConfig) {
    }

    public static class b_2 {
        private TwitterAuthConfig authConfig;

        public b_2(Context context) {
        }

        /** Sets the consumer key and secret. */
        public b_2 b(TwitterAuthConfig authConfig) {
            this.authConfig = authConfig;
            return this;
        }

        /** Builds the configuration. */
        public u_2 a() {
            return new u_2(authConfig);
        }
    }
}
