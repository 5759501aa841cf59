package signin.impl;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

final class SignInUtils
{
  /**
   * The intent that shows the Google sign-in screen for these options.
   */
  static Intent getSignInIntent(Context context, GoogleSignInOptions options)
  {
    return GoogleSignIn.getClient(context, options).getSignInIntent();
  }

  /**
   * Signs the client's account out. With localOnly nothing is sent to the service and the result
   * is an immediate success.
   */
  @SuppressWarnings("unchecked")
  static PendingResult<Status> signOut(GoogleApiClient client, Context context, boolean localOnly)
  {
    if (localOnly) {
      return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS, client);
    }
    return (PendingResult<Status>) (PendingResult<?>) client.execute(new SignOutOperation(client));
  }
}
