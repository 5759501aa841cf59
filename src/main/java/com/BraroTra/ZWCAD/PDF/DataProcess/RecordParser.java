/*
 * Turns one text page of team records into date groups in server order, plus two code-to-name maps
 * for the member and project filters. parse() must run before the getters. It clears everything
 * first, so it can run again, and a body that is not JSON leaves every list and map empty. Records
 * are reached by a date key and an index within that date, and absent fields come back as null.
 */
package com.BraroTra.ZWCAD.PDF.DataProcess;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of a team's records, as the team server sends it:
 * {"data": [{"date": "2024-05-01", "records": [{"id", "time", "fileName", "userName",
 * "userPortrait", "content"}]}], "users": {code: name}, "projects": {code: name}}.
 * Dates come newest first; the members and projects name the filters of the record screen.
 */
public class RecordParser {
    private final String body;
    /**
     * dateKeys gives index access to the dates in first-seen order, while records holds one array
     * per key.
     */
    private final ArrayList<String> dateKeys = new ArrayList<String>();
    private final Map<String, JSONArray> records = new LinkedHashMap<String, JSONArray>();
    private final Map<String, String> users = new LinkedHashMap<String, String>();
    private final Map<String, String> projects = new LinkedHashMap<String, String>();

    public RecordParser(String body, Context context) {
        this.body = body;
    }

    /**
     * A body that is not such a page leaves the parser empty.
     */
    public void parse() {
        dateKeys.clear();
        records.clear();
        users.clear();
        projects.clear();
        JSONObject json;
        try {
            json = new JSONObject(body);
        } catch (JSONException | NullPointerException e) {
            return;
        }
        JSONArray dates = json.optJSONArray("data");
        // A missing data array ends the loop at once, but users and projects are still read.
        for (int i = 0; dates != null && i < dates.length(); i++) {
            JSONObject date = dates.optJSONObject(i);
            // Entries without a date text are skipped, so getDateCount() can be smaller than the
            // data array's length.
            if (date == null || date.optString("date", "").length() == 0) {
                continue;
            }
            String key = date.optString("date");
            JSONArray items = date.optJSONArray("records");
            // A repeated date keeps its first position, but the later entry's records replace the
            // earlier ones: two entries for one date give one key that holds the second entry's
            // records.
            if (!records.containsKey(key)) {
                dateKeys.add(key);
            }
            records.put(key, items == null ? new JSONArray() : items);
        }
        readNames(json.optJSONObject("users"), users);
        readNames(json.optJSONObject("projects"), projects);
    }

    private static void readNames(JSONObject names, Map<String, String> into) {
        if (names == null) {
            return;
        }
        // names() is null for an empty object, and the loop condition covers that case.
        JSONArray keys = names.names();
        for (int i = 0; keys != null && i < keys.length(); i++) {
            String code = keys.optString(i);
            // Values are read as text, so a numeric name comes back as its string form.
            into.put(code, names.optString(code));
        }
    }

    public int getDateCount() {
        return dateKeys.size();
    }

    /**
     * The key of the index-th date, null past the end.
     */
    public String getDateKey(int index) {
        return index >= 0 && index < dateKeys.size() ? dateKeys.get(index) : null;
    }

    public String getDateTitle(String dateKey) {
        return dateKey;
    }

    public String getItem(int index) {
        return getDateKey(index);
    }

    public int getRecordCount(String dateKey) {
        JSONArray items = dateKey == null ? null : records.get(dateKey);
        return items == null ? 0 : items.length();
    }

    private String field(String dateKey, int index, String name) {
        JSONArray items = dateKey == null ? null : records.get(dateKey);
        JSONObject item = items == null ? null : items.optJSONObject(index);
        // A missing field, a JSON null or an index out of range all give null here, not the empty
        // string that CommentList returns.
        if (item == null || !item.has(name) || item.isNull(name)) {
            return null;
        }
        // A number field comes back as text, so an id of 42 is returned as "42".
        return item.optString(name);
    }

    public String getRecordId(String dateKey, int index) {
        return field(dateKey, index, "id");
    }

    public String getTime(String dateKey, int index) {
        return field(dateKey, index, "time");
    }

    public String getFileName(String dateKey, int index) {
        return field(dateKey, index, "fileName");
    }

    public String getUserName(String dateKey, int index) {
        return field(dateKey, index, "userName");
    }

    public String getUserPortrait(String dateKey, int index) {
        return field(dateKey, index, "userPortrait");
    }

    public String getContent(String dateKey, int index) {
        return field(dateKey, index, "content");
    }

    public String getText(String dateKey, int index) {
        return getContent(dateKey, index);
    }

    /**
     * Returns the live maps, which the next parse() clears.
     */
    public Map<String, String> getUsers() {
        return users;
    }

    public Map<String, String> getProjects() {
        return projects;
    }
}
