package com.BraroTra.ZWCAD.Utilities;

/**
 * Whether a team may still receive drawings: only a team that the team server lists as current.
 */
public class ExportLicense {

    public interface ResultCallback {
        void onResult(boolean success);
    }

    private static ExportLicense instance = null;

    public static synchronized ExportLicense getInstance() {
        if (instance == null) {
            instance = new ExportLicense();
        }
        return instance;
    }

    /**
     * teamPath is the team's folder in the vendor's cloud.
     */
    public boolean isValid(String teamPath) {
        TeamManager teams = TeamManager.getInstance();
        for (int i = 0; i < teams.getTeamCount(); i++) {
            if (teams.getTeamPath(i).equals(teamPath)) {
                return !teams.isExpired(i);
            }
        }
        return false;
    }
}
