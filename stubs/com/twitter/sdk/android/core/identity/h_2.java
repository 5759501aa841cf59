// Stand-in for the closed Twitter Kit sign-in client (short name): Twitter is not reachable, so sign-in fails at once.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;

import com.twitter.sdk.android.core.TwitterException;

import o5.c_2;
import o5.x_2;

public class h_2 {
    /** Signs in, reporting to callback. */
    public void a(Activity activity, c_2<x_2> callback) {
        callback.failure(new TwitterException("Twitter sign-in is not available"));
    }
}
