// Stand-in for the closed Twitter Kit event log entry (short name), made with its builder a_2.
package com.twitter.sdk.android.core.internal.scribe;

/**
 * The builder a_2 gathers six name parts, one letter-named setter each, and a() copies them into a
 * new entry; any part not set stays null.
 */
public class e_2 {
    private final String client;
    private final String page;
    private final String section;
    private final String component;
    private final String element;
    private final String action;

    private e_2(a_2 builder) {
        client = builder.client;
        page = builder.page;
        section = builder.section;
        component = builder.component;
        element = builder.element;
        action = builder.action;
    }

    public static class a_2 {
        private String client;
        private String page;
        private String section;
        private String component;
        private String element;
        private String action;

        public a_2 c(String client) {
            this.client = client;
            return this;
        }

        public a_2 f(String page) {
            this.page = page;
            return this;
        }

        public a_2 g(String section) {
            this.section = section;
            return this;
        }

        public a_2 d(String component) {
            this.component = component;
            return this;
        }

        public a_2 e(String element) {
            this.element = element;
            return this;
        }

        public a_2 b(String action) {
            this.action = action;
            return this;
        }

        public e_2 a() {
            return new e_2(this);
        }
    }
}
