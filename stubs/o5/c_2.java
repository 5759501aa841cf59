// Stand-in for the closed Twitter Kit callback (short name): the outcome of a request or sign-in.
package o5;

import com.twitter.sdk.android.core.TwitterException;

public abstract class c_2<T> {
    public abstract void success(p<T> result);

    public abstract void failure(TwitterException exception);
}
