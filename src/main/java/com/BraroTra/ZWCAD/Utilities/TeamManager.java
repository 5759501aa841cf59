/*
 * Holds in memory the teams read from the team server's list, plus the index of the chosen team.
 * It notifies Observable observers whenever the list is replaced or another team is chosen.
 * refresh fetches the list and passes it to setTeams, which keeps the previous choice by code when
 * that team is still listed and otherwise chooses the first. createTeam refreshes after a
 * successful creation. Sign-in state and account ids come from ZWCPUserManager, and team metadata
 * comes from the cloud client.
 */
package com.BraroTra.ZWCAD.Utilities;

import android.app.Activity;
import android.content.Context;

import com.BraroTra.ZWCAD.Client.ClientManager;
import com.BraroTra.ZWCAD.Client.Net.CP.ZWCPClient;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The signed-in user's teams, as the team server lists them, and the team chosen now. Each team
 * has its folder in the vendor's cloud, named after it. Observers hear when the list or the
 * chosen team changes.
 */
public class TeamManager extends Observable {

    private static class Team {
        String code;
        String name;
        boolean expired;
    }

    private static TeamManager instance = null;

    private final ArrayList<Team> teams = new ArrayList<Team>();
    /**
     * Index into teams, or -1 when nothing is chosen. setTeams and switchTeam only ever set it in
     * range or to -1.
     */
    private int currentIndex = -1;

    public static synchronized TeamManager getInstance() {
        if (instance == null) {
            instance = new TeamManager();
        }
        return instance;
    }

    public boolean isLogin() {
        return ZWCPUserManager.getInstance().isLogined();
    }

    public String getUserId() {
        return ZWCPUserManager.getInstance().getDatebaseId();
    }

    public String getAccountCode() {
        return ZWCPUserManager.getInstance().getLoginId();
    }

    public int getTeamCount() {
        return teams.size();
    }

    /**
     * index must lie within 0 to getTeamCount()-1 here and in the other per-index getters;
     * otherwise ArrayList throws IndexOutOfBoundsException.
     */
    public String getTeamName(int index) {
        return teams.get(index).name;
    }

    public boolean isExpired(int index) {
        return teams.get(index).expired;
    }

    public int getCurrentTeamIndex() {
        return currentIndex;
    }

    public int getSelectedIndex() {
        return currentIndex;
    }

    /**
     * The chosen team's code, "0" when none is chosen.
     */
    public String getTeamCode() {
        return currentIndex >= 0 && currentIndex < teams.size() ? teams.get(currentIndex).code : "0";
    }

    public String getTeamPath(int index) {
        // For example, a team named Design gives "/Design", the path ExportLicense compares
        // against.
        return "/" + teams.get(index).name;
    }

    public ZWMetaData getTeamMeta(int index) {
        // The cast requires getCpClient to return a ZWCPClient; any other type throws
        // ClassCastException.
        ZWCPClient client = (ZWCPClient) ClientManager.getInstance().getCpClient();
        return client.getTeamMeta(teams.get(index).code, getTeamPath(index));
    }

    /**
     * Reads the teams from the server's answer: {"data": [{"teamCode", "teamName", "isExpired"}]}.
     */
    void setTeams(JSONObject json) {
        // The chosen code is read before the list is cleared so that the same team stays chosen
        // when the new list still contains it.
        String chosen = getTeamCode();
        teams.clear();
        currentIndex = -1;
        JSONArray list = json == null ? null : json.optJSONArray("data");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item == null) {
                continue;
            }
            Team team = new Team();
            team.code = item.optString("teamCode");
            team.name = item.optString("teamName");
            // A team whose isExpired field is missing counts as expired, so ExportLicense.isValid
            // reports it as not valid.
            team.expired = item.optBoolean("isExpired", true);
            teams.add(team);
            // With duplicate codes the last matching team becomes the chosen one.
            if (team.code.equals(chosen)) {
                currentIndex = teams.size() - 1;
            }
        }
        // For example, if the old choice was code B and the new list is [A, C], nothing matches,
        // so index 0 (A) is chosen. An empty list leaves -1.
        if (currentIndex < 0 && !teams.isEmpty()) {
            currentIndex = 0;
        }
        // Observers are notified on every call, even when the new list equals the old one.
        setChanged();
        notifyObservers();
    }

    /**
     * Asks the server for the teams again.
     */
    public void refresh(final ExportLicense.ResultCallback callback) {
        if (!isLogin()) {
            // Without a sign-in the list is emptied and observers are notified before the callback
            // reports failure.
            setTeams(null);
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }
        ApiClient.getInstance().getTeamList(new RequestParams(), new ApiClient.JsonResponseCallback() {
            @Override
            public void onResponse(JSONObject json, ServerError error) {
                // On a server error the old list and choice are kept. The callback may be null
                // here, unlike in createTeam and switchTeam.
                if (error == null) {
                    setTeams(json);
                }
                if (callback != null) {
                    callback.onResult(error == null);
                }
            }
        });
    }

    public void createTeam(String teamName, final ExportLicense.ResultCallback callback) {
        RequestParams params = new RequestParams();
        params.put("teamName", teamName);
        ApiClient.getInstance().createTeam(params, new ApiClient.JsonResponseCallback() {
            @Override
            public void onResponse(JSONObject json, ServerError error) {
                if (error != null) {
                    callback.onResult(false);
                    return;
                }
                // After a successful creation the result passed on is the follow-up refresh's,
                // reported only once the new list has been read.
                refresh(callback);
            }
        });
    }

    public void switchTeam(int index, ExportLicense.ResultCallback callback) {
        boolean valid = index >= 0 && index < teams.size();
        // Observers hear only of an actual change. An out-of-range index changes nothing and
        // reports false.
        if (valid && index != currentIndex) {
            currentIndex = index;
            setChanged();
            notifyObservers();
        }
        callback.onResult(valid);
    }

    /**
     * The team notices of that kind have been seen.
     */
    public void updateNotice(Activity activity, int kind) {
        // The key combines the chosen team code and the kind, so team T1 and kind 2 give "T1_2",
        // storing the current time in milliseconds. With no team chosen the key starts with "0_".
        // commit writes synchronously.
        activity.getSharedPreferences("ZWTeamNotice", Context.MODE_PRIVATE).edit()
                .putLong(getTeamCode() + "_" + kind, System.currentTimeMillis()).commit();
    }
}
