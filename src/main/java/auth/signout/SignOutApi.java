/*
 * Declares sign-out as an asynchronous call on a GoogleApiClient, returning a PendingResult that
 * completes with a Status.
 */
package auth.signout;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public interface SignOutApi
{
  public abstract PendingResult<Status> signOut(GoogleApiClient client);
}
