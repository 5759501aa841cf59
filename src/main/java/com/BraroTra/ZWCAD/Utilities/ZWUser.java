/*
 * Holds the app's signed-in user as a process-wide singleton. shareInstance restores it from a
 * Base64 string of a Java-serialized object in the "ZWUser" preferences file, or builds an empty
 * one. Most account questions, such as login state, names, email, premium and dates, are forwarded
 * to ZWCPUserManager, so the fields here mainly serve the stored copy and logOut. setContext must
 * run before shareInstance or logOut, since both read the static context.
 */
package com.BraroTra.ZWCAD.Utilities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64InputStream;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import app.error.ErrorInfo;
import app.file.AnalyticsBase;
import com.BraroTra.ZWCAD.Payment.ZWPaymentInterface;
import com.loopj.android.http.RequestParams;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.BraroTra.ZWCAD.ZWApplication;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Observer;

import org.json.JSONObject;

public class ZWUser
  implements Serializable
{
  /**
   * Stored users were written under this id. If it changes, readObject throws an IOException
   * subtype, which shareInstance catches before handing back a fresh, empty user.
   */
  private static final long serialVersionUID = 1L;
  /**
   * Application context set through setContext. shareInstance and logOut open preferences through
   * it, and logOut casts it to ZWApplication.
   */
  private static Context sContext;
  private static final String sPrefsKey = "User";
  private static final String sPrefsName = "ZWUser";
  private static ZWUser sUser;
  private int mCheckInTime;
  private Date mExpireDate;
  private Date mLastCheckInTime;
  private boolean mLogined = false;
  private String mLoginId;
  private String mMobile;
  private long mRegistrationDate;
  private String mUserEmail;
  private String mUserName;
  private int result;
  private boolean mIsPremiumUser = false;
  private String mDatabaseId = null;
  private ArrayList<ZWUserFriend> mInvitedFriends = new ArrayList<ZWUserFriend>();
  private boolean mSyncState = false;
  
  private static void clearCookie()
  {
    CookieSyncManager.createInstance(sContext);
    CookieSyncManager.getInstance().startSync();
    CookieManager.getInstance().removeAllCookie();
  }
  
  public static void setContext(Context context)
  {
    sContext = context;
  }
  
  /**
   * Loads the singleton only on the first call and returns the cached one afterwards. Preferences
   * open in mode 0 (private), and a missing "User" entry yields no bytes, so decoding is skipped
   * and a new user is created.
   */
  public static ZWUser shareInstance()
  {
    if (sUser == null)
    {
      SharedPreferences preferences = sContext.getSharedPreferences("ZWUser", 0);
      if (preferences != null)
      {
        // The user is stored as a Base64-encoded serialized object
        byte[] bytes = preferences.getString("User", "").getBytes();
        if (bytes.length != 0)
        {
          ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
          Base64InputStream base64Stream = new Base64InputStream(byteStream, 0);
          try
          {
            ObjectInputStream objectStream = new ObjectInputStream(base64Stream);
            sUser = (ZWUser)objectStream.readObject();
            objectStream.close();
            base64Stream.close();
            byteStream.close();
          }
          catch (ClassNotFoundException | IOException e)
          {
            // An unreadable stored user falls back to a new one below
          }
        }
      }
      if (sUser == null) {
        sUser = new ZWUser();
      }
    }
    return sUser;
  }
  
  public int getCurrentTeamIndex()
  {
    return 0;
  }
  
  public int getNumberOfTeam()
  {
    return 0;
  }
  
  public ZWMetaData getRootMetaForTeamAtIndex(int index)
  {
    return null;
  }
  
  public String getTeamCodeAtIndex(int index)
  {
    return null;
  }
  
  public String getTeamNameAtIndex(int index)
  {
    return null;
  }
  
  /**
   * Acts only while a database id is set, so a second call after logout does nothing. The
   * application hears about the old id before the fields are cleared. The stored "User" entry is
   * then removed with a synchronous commit, while the cached singleton stays in memory with its
   * fields nulled.
   */
  public void logOut()
  {
    if ((this.mDatabaseId != null) && (!this.mDatabaseId.equalsIgnoreCase("")))
    {
      AnalyticsBase.logPageView(null);
      ((ZWApplication)sContext).onUserChanged(this.mDatabaseId, false);
      clearCookie();
      this.mDatabaseId = null;
      this.mLoginId = null;
      this.mUserName = null;
      this.mUserEmail = null;
      this.mExpireDate = null;
      this.mLastCheckInTime = null;
      this.mInvitedFriends = null;
      SharedPreferences.Editor editor = sContext.getSharedPreferences("ZWUser", 0).edit();
      editor.remove("User");
      editor.commit();
    }
  }
  
  // The account itself lives in ZWCPUserManager now; the calls below read and act on it.

  public void addObserver(Observer observer)
  {
    ZWCPUserManager.getInstance().addObserver(observer);
  }

  public void deleteObserver(Observer observer)
  {
    ZWCPUserManager.getInstance().deleteObserver(observer);
  }

  public boolean isLogined()
  {
    return ZWCPUserManager.getInstance().isLogined();
  }

  public boolean login(JSONObject info)
  {
    return ZWCPUserManager.getInstance().login(info);
  }

  public String getDatebaseId()
  {
    return ZWCPUserManager.getInstance().getDatebaseId();
  }

  public String getLoginId()
  {
    return ZWCPUserManager.getInstance().getLoginId();
  }

  public String getUserName()
  {
    return ZWCPUserManager.getInstance().getUserName();
  }

  /**
   * The user is known by email, else by mobile number.
   */
  public String getUserKey()
  {
    // Uses the same non-empty-email test as getUserValue, so the key and the value name the same
    // field.
    return ZWCPUserManager.getInstance().getEmail().length() > 0 ? "userMail" : "userMobile";
  }

  public String getUserValue()
  {
    String email = ZWCPUserManager.getInstance().getEmail();
    return email.length() > 0 ? email : ZWCPUserManager.getInstance().getMobile();
  }

  /**
   * 1 when the membership came with a licence, 0 when it came from a code.
   */
  public int getUserType()
  {
    // Compares the manager's VIP type with ZWCPUserInstance.sZW_SUPERPREMIUM, and any other value
    // gives 0.
    return ZWCPUserInstance.sZW_SUPERPREMIUM.equals(ZWCPUserManager.getInstance().getVipType()) ? 1 : 0;
  }

  public int getCheckInTime()
  {
    return this.mCheckInTime;
  }

  public boolean isPremiumUser()
  {
    return ZWCPUserManager.getInstance().hasPremium();
  }

  public String expireDateString()
  {
    return ZWCPUserManager.getInstance().getExpireDate();
  }

  public String registrationDateString()
  {
    return ZWCPUserManager.getInstance().getRegistrationDate();
  }

  public String getInviteFriendsUrl()
  {
    // Only a logged-in user gets the premium URL, so callers must handle null.
    return ZWCPUserManager.getInstance().isLogined() ? CadPocketsApiManager.getInstance().getPremiumUrl() : null;
  }

  public void showPremiumVersionDetailFromActivity(Activity activity, boolean fromMenu)
  {
    ZWCPUserManager.getInstance().showPremiumVersionDetailFromActivity(activity, null, null);
  }

  public static ZWError translateError(Throwable throwable, String response)
  {
    // Turns a failed request (the throwable plus the raw response body) into the app's error code
    // and message resource id via ZWCPUserManager.
    ErrorInfo error = ZWCPUserManager.toRequestError(throwable, response);
    return new ZWError(error.getCode(), error.getMessageResId());
  }

  public void comsumeProduct(String productId, String orderId, ZWPaymentInterface payment)
  {
    // The order id doubles as the purchase token, so both the consumed-token check and the
    // server's purchaseToken field get the order id.
    comsumeProduct(productId, orderId, orderId, payment);
  }

  /**
   * The vendor's server records the purchase against the account; only then is it consumed in
   * the store, so a purchase counts once. Without the server's yes it is not consumed.
   */
  public void comsumeProduct(final String productId, String orderId, final String token, final ZWPaymentInterface payment)
  {
    // A token the payment object already reports as consumed goes straight to the store consume,
    // with no server call and no premium refresh.
    if (payment.tokenHasComsumed(token))
    {
      payment.comsumeProduct(productId, token);
      return;
    }
    RequestParams params = new RequestParams();
    params.put("productId", payment.mapProductId(productId));
    params.put("orderId", orderId);
    params.put("purchaseToken", token);
    // The result arrives through the callback, so this method returns before the purchase is
    // settled.
    CadPocketsApiManager.getInstance().postForm(CadPocketsApiManager.getCadPocketsHost() + "/api/pay/google", params,
        new CadPocketsApiManager.ResponseCallback()
    {
      @Override
      public void onResult(JSONObject result, ErrorInfo error)
      {
        if (error == null)
        {
          payment.comsumeProduct(productId, token);
          // Once the server accepts the purchase, the manager is asked to refresh premium state.
          ZWCPUserManager.getInstance().refreshPremiumState(true);
        }
        else
        {
          payment.comsumeProductFailed();
        }
      }
    });
  }

  /**
   * An inner (non-static) class, so each friend holds a reference to its ZWUser, and serializing a
   * friend also serializes that user.
   */
  public class ZWUserFriend
    implements Serializable
  {
    private static final long serialVersionUID = 1L;
    private String mUserEmail;
    private String mUserName;
    
    public ZWUserFriend() {}
  }
}
