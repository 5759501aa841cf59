/*
 * Tracks which feature keys count as new and which are pro-only, and tells observers when a
 * new-feature marker is cleared. Keys are underscore-separated paths, for example
 * "DraftSetting_Precision" sits under "DraftSetting", so a check by a parent prefix also sees its
 * children. setContext must run before initNewFeatures or removeNewFeature, because both read or
 * write the default SharedPreferences through that Context. The instance from shareInstance holds
 * both sets for all callers.
 */
package com.BraroTra.ZWCAD.Utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Observable;

public class ZWFeatureManager extends Observable {
    public final static String sUser = "User";
    public final static String sUpgradePremium = sUser + "_Upgrade";
    public final static String sAnnotationImage = "AnnotationImage";
    public final static String sDraft = "DraftSetting";
    public final static String sPrecision = sDraft + "_Precision";
    public final static String sDraftAnnotationImage = sDraft + "_" + sAnnotationImage;
    public final static String sCloud = "Cloud";

    public final static String sPasswordLock = "PasswordLock";
    public final static String sInsertBlock = "DrawTools_InsertBlock";
    public final static String sEditBlock = "EditBlock";
    public final static String sAddLayer = "LayerTools_AddLayer";
    public final static String sExportPDF = "OutputTools_Export_ExportType_PDF";
    public final static String sExportDWF = "OutputTools_Export_ExportType_DWF";
    public final static String sSearchTools = "SearchTools";

    private static ZWFeatureManager sManager;
    /**
     * Lazily creates the single shared instance on first call, without locking.
     */
    public static ZWFeatureManager shareInstance() {
        if (sManager == null) {
            sManager = new ZWFeatureManager();
        }
        return sManager;
    }

    private static final String sNewFeatureKey = "NewFeatures";

    private Context sContext = null;

    private HashSet<String> mNewFeatures = new HashSet<>();
    private HashSet<String> mProFeatures = new HashSet<>();


    public void setContext(Context context) {
        this.sContext = context;
    }

    /**
     * On a new version the stored set is replaced by the fixed list and written out. Otherwise the
     * saved set is reloaded, so markers cleared by removeNewFeature stay cleared across launches.
     * The pro set is rebuilt on every call, and sPrecision ends up in both sets.
     */
    public void initNewFeatures(boolean isNewVersion) {
        mNewFeatures = new HashSet<String>();
        if (isNewVersion) {
            mNewFeatures.add(sUpgradePremium);
            mNewFeatures.add(sPrecision);
            mNewFeatures.add(sDraftAnnotationImage);
            mNewFeatures.add(sCloud);
            mNewFeatures.add(sAnnotationImage);

            saveNewFeatures();
        }
        else {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(sContext);
            // The set returned by getStringSet is copied with addAll rather than kept, because
            // Android does not allow changes to a set handed out by SharedPreferences.
            mNewFeatures.addAll(prefs.getStringSet(sNewFeatureKey, new HashSet<String>()));
        }

        mProFeatures = new HashSet<String>();
        mProFeatures.add(sPasswordLock);
        mProFeatures.add(sInsertBlock);
        mProFeatures.add(sAddLayer);
        mProFeatures.add(sExportDWF);
        mProFeatures.add(sExportPDF);
        mProFeatures.add(sSearchTools);
        mProFeatures.add(sEditBlock);
        mProFeatures.add(sPrecision);
    }


    /**
     * Matches by prefix: "DraftSetting" counts as new while "DraftSetting_Precision" or
     * "DraftSetting_AnnotationImage" is still in the set.
     */
    public boolean isNewFeature(String featureName) {
        if (featureName == null || featureName.isEmpty()) {
            return false;
        }

        for (String f : mNewFeatures) {
            if (f.startsWith(featureName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only an exact key is removed. The set is saved, observers get the key, and then each
     * ancestor prefix is checked for remaining children.
     */
    public void removeNewFeature(String featureName) {
        if (featureName == null || featureName.isEmpty()) {
            return;
        }

        if (mNewFeatures.contains(featureName)) {
            mNewFeatures.remove(featureName);
            saveNewFeatures();
            setChanged();
            notifyObservers(featureName);
            removeSuperFeature(featureName);
        }
    }

    /**
     * Exact match only, unlike the prefix match in isNewFeature.
     */
    public boolean isProFeature(String featureName) {
        if (featureName == null || featureName.isEmpty()) {
            return false;
        }

        return mProFeatures.contains(featureName);
    }

    // Notifies observers about parent features that no longer have any new sub-feature
    private void removeSuperFeature(String subFeatureName) {
        // Trace: "DraftSetting_Precision" splits into two parts, so k becomes "DraftSetting". If
        // "DraftSetting_AnnotationImage" is still in the set, nothing more happens. If not,
        // observers get "DraftSetting", and the recursive call stops because that key splits into
        // one part.
        String []a = subFeatureName.split("_");
        if (a.length == 1) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(a[0]);
        for (int i=1; i<a.length-1; ++i) {
            sb.append("_").append(a[i]);
        }

        boolean exist = false;
        String k = sb.toString();
        for (String f : mNewFeatures) {
            if (f.startsWith(k)) {
                exist = true;
            }
        }
        if (!exist) {
            setChanged();
            notifyObservers(k);

            removeSuperFeature(k);
        }

    }

    private void saveNewFeatures() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(sContext);
        SharedPreferences.Editor editor = prefs.edit();
        // Stores a copy so later edits to mNewFeatures never alias the persisted set; commit
        // writes synchronously and its result is ignored.
        editor.putStringSet(sNewFeatureKey, new HashSet<String>(mNewFeatures));
        editor.commit();
    }
}
