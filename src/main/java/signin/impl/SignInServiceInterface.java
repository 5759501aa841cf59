package signin.impl;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

/**
 * The sign-in service of Google Play services.
 */
public interface SignInServiceInterface
  extends IInterface
{
  /**
   * Signs out the account of these options; the answer comes to callback.onSignOutComplete.
   */
  void signOut(SignInCallback callback, GoogleSignInOptions options)
    throws RemoteException;
}
