/*
 * Process-wide singleton that tracks which "new feature" keys the user has not seen yet and draws
 * "New" badges for them. The key set lives in mNewFeatures and is saved as a string set in the
 * default SharedPreferences. setContext must come before initNewFeatures or any removal, because
 * both read or write preferences through that context. A badge appears when its tag is a prefix of
 * a stored key. removeBadgeView then drops the key and hides the badge.
 */
package com.BraroTra.ZWCAD.Utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.readystatesoftware.viewbadger.BadgeView;

import java.util.HashSet;
import java.util.Iterator;

public final class ZWNewFeatureManager {
    /**
     * Created on the first call to shareInstance and reused after that.
     */
    private static ZWNewFeatureManager sManager = null;
    private static final String sNewFeatureKey = "NewFeatures";

    public static final String sAddService = "AddService";

    /**
     * Null until setContext runs, and used only to reach the default preferences.
     */
    private Context sContext = null;
    private HashSet<String> mNewFeatures = new HashSet<String>();

    /**
     * A fixed id, so removeBadgeView can find the badge again inside the parent view.
     */
    private static final int sBadgeViewId = 1;

    public static ZWNewFeatureManager shareInstance() {
        if (sManager == null) {
            sManager = new ZWNewFeatureManager();
        }
        return sManager;
    }

    public void setContext(Context context) {
        sContext = context;
    }

    /**
     * true replaces any stored keys with the single seeded key and saves it. false loads the
     * stored set, or an empty one if nothing is stored.
     */
    public void initNewFeatures(boolean newVersion) {
        mNewFeatures = new HashSet<String>();
        if (newVersion) {
            mNewFeatures.add(sAddService + "_Yandex.Disk");
            save();
        } else {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(sContext);
            // The returned set is copied into a new set instead of being kept by reference.
            mNewFeatures.addAll(sp.getStringSet(sNewFeatureKey, new HashSet<String>()));
        }
    }

    public boolean isNewFeature(String key) {
        boolean found = false;
        if (key != null && !key.isEmpty()) {
            Iterator<String> iterator = mNewFeatures.iterator();
            while(iterator.hasNext()) {
                String item = iterator.next();
                // Matching is by prefix, so key "AddService" matches stored
                // "AddService_Yandex.Disk".
                if (item.startsWith(key)){
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    public static BadgeView addBadgeView(Context context, View target) {
        BadgeView badgeView = new BadgeView(context, target);
        badgeView.setText("New");
        badgeView.setId(sBadgeViewId);
        return badgeView;
    }

    public static BadgeView addBadgeViewToButton(Context context, View parent, int buttonId, String tag) {
        BadgeView badgeView = null;
        // Returns null when the tag is not new, so callers must check for null before using the
        // result.
        if (ZWNewFeatureManager.shareInstance().isNewFeature(tag)) {
            badgeView = ZWNewFeatureManager.addBadgeView(context, parent.findViewById(buttonId));
            badgeView.setText("New");
            badgeView.setId(sBadgeViewId);
            badgeView.setTextSize(10);
            badgeView.setTag(tag);
            badgeView.show();
        }
        return badgeView;
    }

    public void removeBadgeView(View view) {
        if (view instanceof ViewGroup) {
            BadgeView badgeView = (BadgeView) ((ViewGroup) view).findViewById(sBadgeViewId);
            // The badge is hidden only when removeNewFeature reports true. A badge with a null tag
            // is not hidden.
            if (badgeView != null && removeNewFeature((String) badgeView.getTag())) {
                badgeView.hide();
            }
        }
    }

    private boolean removeNewFeature(String key) {
        // Example: removing "AddService_Yandex.Disk" deletes it and saves. Removing "AddService"
        // while "AddService_Yandex.Disk" remains returns false, so that badge stays. A key that
        // matches nothing returns true.
        if (!mNewFeatures.contains(key)) {
            Iterator<String> iterator = mNewFeatures.iterator();
            while (iterator.hasNext()) {
                String item = iterator.next();
                if (item.startsWith(key)) {
                    return false;
                }
            }
            return true;
        }

        mNewFeatures.remove(key);
        save();
        return true;
    }

    private void save() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(sContext);

        SharedPreferences.Editor spEditor = sp.edit();
        // A copy is stored, so later changes to mNewFeatures do not alter the set that was handed
        // to the editor.
        HashSet<String> copy = new HashSet<String>();
        copy.addAll(mNewFeatures);
        spEditor.putStringSet(sNewFeatureKey, copy);
        // commit writes to storage synchronously before it returns.
        spEditor.commit();
    }
}
