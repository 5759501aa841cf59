/*
 * Binds to the Google Play services sign-in service through GmsClient, naming its service
 * descriptor and start action, and holds the sign-in options it works with. The constructor fixes
 * those options once: it uses defaults when none are given, then adds any scopes from the client
 * settings. getSignInIntent and sign-out operations read the result back through getSignInOptions.
 * createServiceInterface turns the bound IBinder into the service interface that operations call.
 */
package signin.impl;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.GmsClient;

import java.util.Iterator;

import com.google.android.gms.common.internal.ClientSettings;

public final class SignInClient
  extends GmsClient
{
  private final GoogleSignInOptions options;
  
  public SignInClient(Context context, Looper looper, ClientSettings settings, GoogleSignInOptions signInOptions, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener failedListener)
  {
    super(context, looper, 91, settings, connectionCallbacks, failedListener);
    // Declared as Object and cast back at the end; it ends up as the given options, the defaults,
    // or a rebuilt object with extra scopes.
    Object resolvedOptions = signInOptions;
    if (signInOptions == null) {
      resolvedOptions = new GoogleSignInOptions.Builder().build();
    }
    // Scopes requested through the client settings are added to the sign-in options.
    if (!settings.getAllRequestedScopes().isEmpty())
    {
      // The builder starts from the resolved options, adds each requested scope in turn, and
      // builds a new options object.
      GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder((GoogleSignInOptions)resolvedOptions);
      Iterator scopeIterator = settings.getAllRequestedScopes().iterator();
      while (scopeIterator.hasNext()) {
        builder.requestScopes((Scope)scopeIterator.next());
      }
      resolvedOptions = builder.build();
    }
    this.options = ((GoogleSignInOptions)resolvedOptions);
  }
  
  @Override
  protected final String getServiceDescriptor()
  {
    return "com.google.android.gms.auth.api.signin.internal.ISignInService";
  }
  
  @Override
  protected final String getStartServiceAction()
  {
    return "com.google.android.gms.auth.api.signin.service.START";
  }
  
  @Override
  public final boolean providesSignIn()
  {
    return true;
  }
  
  @Override
  public final int getMinApkVersion()
  {
    return 12451000;
  }
  
  public final GoogleSignInOptions getSignInOptions()
  {
    return this.options;
  }
  
  @Override
  public final Intent getSignInIntent()
  {
    return SignInUtils.getSignInIntent(getContext(), this.options);
  }
  
  @Override
  protected final IInterface createServiceInterface(IBinder binder)
  {
    // Without a binder there is no connected service, so null is returned.
    if (binder == null) {
      return null;
    }
    // In the same process the binder can return its local implementation, which is used directly;
    // otherwise calls go through a SignInServiceProxy that wraps the binder.
    IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.auth.api.signin.internal.ISignInService");
    if ((localInterface instanceof SignInServiceInterface)) {
      return (SignInServiceInterface)localInterface;
    }
    return new SignInServiceProxy(binder);
  }
}
