/*
 * Implements SignOutApi by handing the client and its context to SignInUtils.signOut and returning
 * that PendingResult unchanged.
 */
package signin.impl;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import auth.signout.SignOutApi;

public final class SignOutApiImpl
  implements SignOutApi
{
  @Override
  public final PendingResult<Status> signOut(GoogleApiClient client)
  {
    return SignInUtils.signOut(client, client.getContext(), false);
  }
}
