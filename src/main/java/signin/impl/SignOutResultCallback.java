/*
 * Receives the sign-out reply from the service and completes the owning SignOutOperation with its
 * Status; the inherited handlers throw UnsupportedOperationException.
 */
package signin.impl;

import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

final class SignOutResultCallback
  extends UnsupportedSignInCallback
{
  private final SignOutOperation owner;
  
  SignOutResultCallback(SignOutOperation owner)
  {
    this.owner = owner;
  }
  
  @Override
  public final void onSignOutComplete(Status status)
    throws RemoteException
  {
    this.owner.setResult(status);
  }
}
