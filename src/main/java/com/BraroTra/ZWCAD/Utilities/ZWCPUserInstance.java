package com.BraroTra.ZWCAD.Utilities;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The signed-in account as ZWCPUserManager stores it: the tokens of the account server, the
 * user's fields and the membership. Membership counts only while the server says so and its
 * term has not ended.
 */
public class ZWCPUserInstance implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String sZW_ACCESSTOKEN = "access_token";
    public static final String sZW_REFRESHTOKEN = "refresh_token";
    /** Seconds the access token lives, from when it was issued. */
    public static final String sZW_TOKENEXPIRED = "expires_in";
    /** The vipType of the highest membership. */
    public static final String sZW_SUPERPREMIUM = "SuperPremium";

    /** A token is renewed this long before it runs out. */
    private static final long REFRESH_MARGIN_MILLIS = 60 * 1000L;

    private boolean logined = false;
    private String accessToken;
    private String refreshToken;
    private long tokenExpireTime;
    private transient boolean refreshingToken = false;

    private String databaseId;
    private String loginId;
    private String userName;
    private String userEmail;
    private String userMobile;
    private String userImage;
    private String vipType;
    private boolean premiumUser = false;
    private long expireTime;
    private long registrationTime;
    private boolean syncPaletteState = false;

    /**
     * Needs an access token and the user's id; anything less leaves the state as it was.
     */
    public boolean login(JSONObject info) {
        String token = info.optString(sZW_ACCESSTOKEN, "");
        String id = info.optString("userID", "");
        if (token.length() == 0 || id.length() == 0) {
            return false;
        }
        refreshToken(token, info.optString(sZW_REFRESHTOKEN, null), info.optLong(sZW_TOKENEXPIRED, 0));
        logined = true;
        updateUserInfo(info);
        return true;
    }

    public void logOut() {
        logined = false;
        accessToken = null;
        refreshToken = null;
        tokenExpireTime = 0;
        databaseId = null;
        loginId = null;
        userName = null;
        userEmail = null;
        userMobile = null;
        userImage = null;
        vipType = null;
        premiumUser = false;
        expireTime = 0;
        registrationTime = 0;
        syncPaletteState = false;
    }

    /**
     * Fields missing from the info keep their values. The membership is the server's only while
     * its term lasts.
     */
    public void updateUserInfo(JSONObject info) {
        databaseId = info.optString("userID", databaseId);
        loginId = info.optString("loginID", loginId);
        userName = info.optString("userName", userName);
        userEmail = info.optString("email", userEmail);
        userMobile = info.optString("mobile", userMobile);
        userImage = info.optString("headImage", userImage);
        vipType = info.optString("vipType", vipType);
        if (info.has("expireTime")) {
            expireTime = info.optLong("expireTime") * 1000L;
        }
        if (info.has("registerTime")) {
            registrationTime = info.optLong("registerTime") * 1000L;
        }
        if (info.has("isSynchro")) {
            syncPaletteState = info.optInt("isSynchro") == 2;
        }
        if (info.has("isPremium")) {
            premiumUser = info.optBoolean("isPremium") && !checkExpireTime();
        }
    }

    /**
     * expiresIn is in seconds from now.
     */
    public void refreshToken(String accessToken, String refreshToken, long expiresIn) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        tokenExpireTime = System.currentTimeMillis() + expiresIn * 1000L;
    }

    /**
     * A token is renewed when it is about to run out, unless a renewal is already on its way.
     */
    public boolean needRefreshToken() {
        if (refreshingToken || accessToken == null) {
            return false;
        }
        return System.currentTimeMillis() + REFRESH_MARGIN_MILLIS >= tokenExpireTime;
    }

    public void setRefreshingToken(boolean refreshing) {
        refreshingToken = refreshing;
    }

    /**
     * True once the membership's term has ended, or when there is no term.
     */
    public boolean checkExpireTime() {
        return expireTime <= System.currentTimeMillis();
    }

    public void setPremiumUser(boolean premium) {
        premiumUser = premium;
    }

    public boolean isPremiumUser() {
        return premiumUser;
    }

    public void changeSyncState() {
        syncPaletteState = !syncPaletteState;
    }

    public boolean getSyncPaletteState() {
        return syncPaletteState;
    }

    public boolean isLogined() {
        return logined;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getDatebaseId() {
        return databaseId;
    }

    public String getLoginId() {
        return loginId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public String getUserMobile() {
        return userMobile;
    }

    public String getUserImage() {
        return userImage;
    }

    public String getVipType() {
        return vipType;
    }

    private static String dateString(long time) {
        if (time == 0) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time));
    }

    public String expireDateString() {
        return dateString(expireTime);
    }

    public String registrationDateString() {
        return dateString(registrationTime);
    }
}
