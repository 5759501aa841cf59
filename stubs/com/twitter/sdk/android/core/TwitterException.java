// Stand-in for the closed Twitter Kit: a failed Twitter request or sign-in.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
    public TwitterException(String message) {
        super(message);
    }
}
