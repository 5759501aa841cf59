/*
 * Client side of the sign-in service binder: signOut packs its arguments into a parcel and sends
 * them as one blocking transaction.
 */
package signin.impl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

/**
 * Sends the sign-in service calls over the binder of a service in another process.
 */
final class SignInServiceProxy
  implements SignInServiceInterface
{
  static final String DESCRIPTOR = "com.google.android.gms.auth.api.signin.internal.ISignInService";
  static final int SIGN_OUT = IBinder.FIRST_CALL_TRANSACTION + 1;

  private final IBinder remote;

  SignInServiceProxy(IBinder remote)
  {
    this.remote = remote;
  }

  @Override
  public IBinder asBinder()
  {
    return this.remote;
  }

  @Override
  public void signOut(SignInCallback callback, GoogleSignInOptions options)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken(DESCRIPTOR);
      // A null callback is written as a null binder, and the options get a 0 or 1 presence flag
      // before them.
      data.writeStrongBinder(callback == null ? null : callback.asBinder());
      if (options == null) {
        data.writeInt(0);
      } else {
        data.writeInt(1);
        options.writeToParcel(data, 0);
      }
      this.remote.transact(SIGN_OUT, data, reply, 0);
      // Rethrows any exception the service wrote to the reply; the finally block recycles both
      // parcels in every case.
      reply.readException();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
}
