/*
 * Holds one server answer as text and, after load(), exposes its comment array by index. load()
 * must run before the getters, and until it succeeds isValid() is false, getCount() is 0 and every
 * getter returns an empty string. load() can run again and rebuilds the result from the same body.
 */
package com.BraroTra.ZWCAD.PDF.DataProcess;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The comments on a note, as the team server sends them:
 * {"state": 1, "data": [{"userName", "portrait", "time", "content"}]}, oldest first.
 */
public class CommentList {
    private final String body;
    private JSONArray comments = null;

    public CommentList(String body, Context context) {
        this.body = body;
    }

    public void load() {
        // Reset first, so a failed parse leaves the list invalid instead of keeping an earlier
        // result.
        comments = null;
        try {
            JSONObject json = new JSONObject(body);
            if (json.optInt("state") == 1) {
                comments = json.optJSONArray("data");
                // State 1 with no data array counts as a valid, empty list: isValid() is true and
                // getCount() is 0.
                if (comments == null) {
                    comments = new JSONArray();
                }
            }
        } catch (JSONException | NullPointerException e) {
            comments = null;
        }
    }

    /**
     * False until a body with state 1 has loaded.
     */
    public boolean isValid() {
        return comments != null;
    }

    public int getCount() {
        return comments == null ? 0 : comments.length();
    }

    private String field(int index, String name) {
        // An index out of range or an entry that is not an object gives null here, so each getter
        // returns "" instead of throwing.
        JSONObject item = comments == null ? null : comments.optJSONObject(index);
        return item == null ? "" : item.optString(name, "");
    }

    public String getUserName(int index) {
        return field(index, "userName");
    }

    public String getPortraitUrl(int index) {
        return field(index, "portrait");
    }

    public String getTime(int index) {
        return field(index, "time");
    }

    public String getContent(int index) {
        return field(index, "content");
    }
}
