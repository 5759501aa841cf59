package com.BraroTra.ZWCAD.Utilities;

/**
 * The membership screens' name for the signed-in account.
 */
public class UserAccountManager {

    public static ZWCPUserManager getInstance() {
        return ZWCPUserManager.getInstance();
    }
}
