/*
 * Carries the outcome of a sign-in request as a Google Play services Result: the Status, plus the
 * signed-in account when one was obtained.
 */
package auth.signout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class SignInResult implements Result
{
  /**
   * Null when no account was produced, so read getStatus before relying on it.
   */
  private GoogleSignInAccount account;
  private Status status;
  
  public SignInResult(@Nullable GoogleSignInAccount account, @NonNull Status status)
  {
    this.account = account;
    this.status = status;
  }
  
  @Nullable
  public GoogleSignInAccount getAccount()
  {
    return this.account;
  }
  
  @Override
  @NonNull
  public Status getStatus()
  {
    return this.status;
  }
}
