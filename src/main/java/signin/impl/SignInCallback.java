/*
 * Binder stub for answers from the sign-in service. onTransact checks the interface token, reads
 * optional parcelables and passes them by transaction code to the subclass's methods. Subclasses
 * must implement sign-in and revoke handling; sign-out handling throws unless it is overridden.
 */
package signin.impl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

/**
 * Receives the sign-in service's answers over the binder: the transaction codes below carry an
 * account (or none) and a status, or a status alone.
 */
public abstract class SignInCallback
  extends Binder
  implements IInterface
{
  static final String DESCRIPTOR = "com.google.android.gms.auth.api.signin.internal.ISignInCallbacks";
  /**
   * These are codes 1, 2 and 3, since FIRST_CALL_TRANSACTION is 1, and they must match the codes
   * the sender uses.
   */
  static final int SIGN_IN_COMPLETE = IBinder.FIRST_CALL_TRANSACTION;
  static final int SIGN_OUT_COMPLETE = IBinder.FIRST_CALL_TRANSACTION + 1;
  static final int REVOKE_ACCESS_COMPLETE = IBinder.FIRST_CALL_TRANSACTION + 2;

  public SignInCallback()
  {
    // Registers this object under the descriptor, so a local-interface lookup in the same process
    // returns it directly.
    attachInterface(this, DESCRIPTOR);
  }

  public abstract void onSignInComplete(GoogleSignInAccount account, Status status)
    throws RemoteException;

  public void onSignOutComplete(Status status)
    throws RemoteException
  {
    throw new UnsupportedOperationException();
  }

  public abstract void onRevokeAccessComplete(Status status)
    throws RemoteException;

  @Override
  public IBinder asBinder()
  {
    return this;
  }

  private static <T> T readOptional(Parcel data, android.os.Parcelable.Creator<T> creator)
  {
    // A leading int marks presence: 0 means null, and any other value means the object follows.
    return data.readInt() != 0 ? creator.createFromParcel(data) : null;
  }

  @Override
  protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    switch (code)
    {
    case SIGN_IN_COMPLETE:
      // A token other than DESCRIPTOR makes enforceInterface throw a SecurityException before
      // anything is read.
      data.enforceInterface(DESCRIPTOR);
      // The account is read before the status, and this order must match the order the sender
      // writes them.
      GoogleSignInAccount account = readOptional(data, GoogleSignInAccount.CREATOR);
      onSignInComplete(account, readOptional(data, Status.CREATOR));
      return true;
    case SIGN_OUT_COMPLETE:
      data.enforceInterface(DESCRIPTOR);
      onSignOutComplete(readOptional(data, Status.CREATOR));
      return true;
    case REVOKE_ACCESS_COMPLETE:
      data.enforceInterface(DESCRIPTOR);
      onRevokeAccessComplete(readOptional(data, Status.CREATOR));
      return true;
    default:
      // Unknown codes go to Binder's own handling; nothing is written to the reply for the handled
      // codes.
      return super.onTransact(code, data, reply, flags);
    }
  }
}
