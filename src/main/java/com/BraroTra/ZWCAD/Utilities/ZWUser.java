package com.BraroTra.ZWCAD.Utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64InputStream;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import app.file.AnalyticsBase;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.BraroTra.ZWCAD.ZWApplication;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class ZWUser
  implements Serializable
{
  /**
   * Changing this makes previously stored users fail to deserialize, so shareInstance would
   * quietly fall back to a new, logged-out user.
   */
  private static final long serialVersionUID = 1L;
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
    // createInstance must come first, because CookieSyncManager.getInstance throws if no instance
    // has been created.
    CookieSyncManager.createInstance(sContext);
    CookieSyncManager.getInstance().startSync();
    CookieManager.getInstance().removeAllCookie();
  }
  
  public static void setContext(Context context)
  {
    sContext = context;
  }
  
  /**
   * Lazily loads the user once and caches it. setContext must be called before the first call,
   * because sContext is dereferenced here.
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
          // Flag 0 is Base64.DEFAULT and must match the flags used when the user was encoded.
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
   * Does nothing unless a non-empty database id is set. Afterwards the friend list is null, not
   * empty, and the stored copy is removed, but sUser still refers to this object.
   */
  public void logOut()
  {
    if ((this.mDatabaseId != null) && (!this.mDatabaseId.equalsIgnoreCase("")))
    {
      AnalyticsBase.logPageView(null);
      ((ZWApplication)sContext).U(this.mDatabaseId, false);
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
  
  /**
   * This is a non-static inner class, so serializing a friend also serializes its enclosing
   * ZWUser.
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
