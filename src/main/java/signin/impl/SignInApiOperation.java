package signin.impl;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.internal.BaseImplementation;

/**
 * A call of the sign-in API, run against the client's SignInClient once it is connected.
 */
abstract class SignInApiOperation<R extends Result>
  extends BaseImplementation.ApiMethodImpl<R, Api.AnyClient>
{
  SignInApiOperation(GoogleApiClient client)
  {
    super(Auth.GOOGLE_SIGN_IN_API, client);
  }
}
