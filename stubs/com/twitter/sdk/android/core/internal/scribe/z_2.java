// Stand-in for the closed Twitter Kit event log access (short name): the kit logs nothing, so there is no client.
package com.twitter.sdk.android.core.internal.scribe;

public class z_2 {
    /** The event log client, or null. */
    public static a_2 a() {
        return null;
    }
}
