/*
 * Builds a project member's contact fields from a JSON object and picks one display name from
 * them. Each field starts as an empty string, and only a key holding a real value replaces it.
 */
package com.BraroTra.ZWCAD.PDF.DataProcess;

import java.io.Serializable;

import org.json.JSONObject;

public class ZWProjectMember implements Serializable {
    private String mUserName = "";
    private String mUserMail = "";
    private String mUserMobile = "";
    private String mRemarks = "";
    private String mUserPortrait = "";

    public ZWProjectMember(JSONObject json) {
        // isNull is true both for a missing key and for a JSON null, so neither one overwrites the
        // empty default.
        if (!json.isNull("userName")) {
            mUserName = json.optString("userName");
        }

        if (!json.isNull("userMail")) {
            mUserMail = json.optString("userMail");
        }

        if (!json.isNull("userMobile")) {
            mUserMobile = json.optString("userMobile");
        }

        if (!json.isNull("remarks")) {
            mRemarks = json.optString("remarks");
        }

        if (!json.isNull("userPortrait")) {
            mUserPortrait = json.optString("userPortrait");
        }
    }

    /**
     * Returns the first non-empty value among remarks, user name and mail, else the mobile field
     * even when it is empty; e.g. remarks "" and userName "u1" gives "u1".
     */
    public String getName() {
        if (mRemarks != null && !mRemarks.equalsIgnoreCase("")) {
            return mRemarks;
        }

        if (mUserName != null && !mUserName.equalsIgnoreCase("")) {
            return mUserName;
        }

        if (mUserMail != null && !mUserMail.equalsIgnoreCase("")) {
            return mUserMail;
        }

        return mUserMobile;
    }

    public String getUserPortrait() {
        return mUserPortrait;
    }
}
