package com.BraroTra.ZWCAD.Utilities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The account the user signed in with last, offered again on the next sign-in: the kind of name
 * (email or mobile), the name, and the password as the account server takes it (encoded).
 */
public class CredentialStore {
    private static CredentialStore instance = null;
    private static Context context = null;

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static synchronized CredentialStore getInstance() {
        if (instance == null) {
            instance = new CredentialStore();
        }
        return instance;
    }

    private SharedPreferences store() {
        return context.getSharedPreferences("ZWCredential", Context.MODE_PRIVATE);
    }

    public void saveCredential(String key, String value, String password) {
        store().edit().putString("Key", key).putString("Value", value)
                .putString("Password", StringUtils.encodePassword(password)).commit();
    }

    public String getKey() {
        return store().getString("Key", null);
    }

    public String getValue() {
        return store().getString("Value", null);
    }
}
