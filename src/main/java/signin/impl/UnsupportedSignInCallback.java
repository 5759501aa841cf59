/*
 * Base callback whose sign-in and revoke-access handlers throw UnsupportedOperationException, so a
 * subclass overrides only the reply it expects and any other reply fails loudly.
 */
package signin.impl;

import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

public class UnsupportedSignInCallback
  extends SignInCallback
{
  @Override
  public void onSignInComplete(GoogleSignInAccount account, Status status)
    throws RemoteException
  {
    throw new UnsupportedOperationException();
  }
  
  @Override
  public void onRevokeAccessComplete(Status status)
    throws RemoteException
  {
    throw new UnsupportedOperationException();
  }
}
