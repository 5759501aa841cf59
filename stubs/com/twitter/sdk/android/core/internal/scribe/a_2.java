// Stand-in for the closed Twitter Kit event log client (short name).
package com.twitter.sdk.android.core.internal.scribe;

public class a_2 {
    /** Logs event. */
    public void r(e_2 event) {
    }
}
