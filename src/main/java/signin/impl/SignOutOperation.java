/*
 * A queued operation that asks the bound sign-in service to sign out; the service answers through
 * SignOutResultCallback, which sets this operation's Status result.
 */
package signin.impl;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

final class SignOutOperation
  extends SignInApiOperation
{
  SignOutOperation(GoogleApiClient client)
  {
    super(client);
  }
  
  @Override
  protected final Result createFailedResult(Status status)
  {
    // The result type here is Status itself, so the failure status serves as the result as is.
    return status;
  }
  
  @Override
  protected final void doExecute(Api.AnyClient anyClient)
    throws RemoteException
  {
    // Assumes the operation runs on a SignInClient, whose stored options are sent along with the
    // request.
    SignInClient client = (SignInClient)anyClient;
    ((SignInServiceInterface)client.getService()).signOut(new SignOutResultCallback(this), client.getSignInOptions());
  }
}
