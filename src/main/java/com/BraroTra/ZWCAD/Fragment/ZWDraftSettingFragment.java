/*
 * Connects the draft-setting preference screen, loaded from an XML resource, to the native drawing
 * layer. Each preference's listener forwards the new value to ZWDwgJni and reports an analytics
 * event through logSettingUse. Polar tracking and ortho mode are kept mutually exclusive, and the
 * snap switch enables or disables the snap-mode preference. onActivityCreated wraps the list
 * adapter in DraftSettingAdapter, which builds badges on rows 6 and 8 and stores them in
 * annotationBadge and precisionBadge. The annotation and precision click listeners then read those
 * fields, so both are null until those rows have been drawn.
 */
package com.BraroTra.ZWCAD.Fragment;

import android.app.ActionBar;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ElreVan.Api.Jni.ZWDwgJni;
import com.BraroTra.ZWCAD.R;
import app.file.AnalyticsBase;
import com.BraroTra.ZWCAD.Utilities.ListAdapterWrapper;
import com.BraroTra.ZWCAD.Utilities.StringUtils;
import com.BraroTra.ZWCAD.Utilities.DeviceUtils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ZWDraftSettingFragment extends PreferenceFragment {
    /**
     * Set by DraftSettingAdapter when row 6 (annotation) or row 8 (precision) is built; the click
     * listeners treat null as having no badge.
     */
    private com.readystatesoftware.viewbadger.ZWBadgeView annotationBadge = null;
    private com.readystatesoftware.viewbadger.ZWBadgeView precisionBadge = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences must be inflated first, because every findPreference call below looks up
        // keys defined in this resource.
        addPreferencesFromResource(R.xml.draft_setting);

        Preference snapPreference =
                findPreference(getResources().getText(R.string.ZWSnapKey));
        snapPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if(newValue instanceof Boolean){
                    // Only Boolean values reach the native call, so any other value is accepted
                    // without effect.
                    logSettingUse(1);

                    Boolean flag = (Boolean)newValue;
                    // The snap-mode preference is enabled, drawn active and selectable only while
                    // object snap is on, so all three flags follow the same value.
                    ZWDwgJni.setOSnap(flag);
                    Preference pref = findPreference(getResources().getText(R.string.ZWSnapModeKey));
                    pref.setEnabled(flag);
                    pref.setShouldDisableView(!flag);
                    pref.setSelectable(flag);
                }
                return true;
            }
        });


        Preference snapModePreference =
                findPreference(getResources().getText(R.string.ZWSnapModeKey));
        snapModePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if(newValue instanceof HashSet){
                    Set<String> snapModes = (Set) newValue;
                    if(snapModes != null ){
                        // Each selected mode value is a 1-based bit position in the snap mask
                        BigInteger modes = new BigInteger("0");
                        // For example, the set {"1", "3"} sets bits 0 and 2, so setSnapMode
                        // receives 5. intValue keeps only the low 32 bits of the mask.
                        for (String s : snapModes) {
                            modes = modes.setBit(Integer.parseInt(s)-1);
                        }

                        logSettingUse(1);
                        ZWDwgJni.setSnapMode(modes.intValue());
                    }
                }
                return true;
            }
        });

        final CheckBoxPreference polarTrackPreference = (CheckBoxPreference)findPreference(getResources().getText(R.string.ZWPolarTrackKey));
        final CheckBoxPreference orthoModePreference = (CheckBoxPreference)findPreference(getResources().getText(R.string.ZWOrthoModeKey));

        polarTrackPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if(newValue instanceof  Boolean){
                    // Checking polar tracking while ortho is checked unchecks ortho in the UI.
                    // Calling setChecked from code does not run ortho's change listener, so the
                    // native ortho mode is switched off here directly.
                    if( (Boolean)newValue && orthoModePreference.isChecked() ){
                        orthoModePreference.setChecked(false);
                        ZWDwgJni.setOrthoMode(false);
                    }
                }

                if(newValue instanceof  Boolean){
                    logSettingUse(0);
                    // The value is forwarded whether it is on or off; only switching on affects
                    // the other mode.
                    ZWDwgJni.setPolarTracker(((Boolean)newValue).booleanValue());
                }
                return true;
            }
        });

        orthoModePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if(newValue instanceof  Boolean){
                    // This mirrors the polar-tracking listener: turning ortho on clears polar
                    // tracking both in the UI and in the native layer.
                    if( (Boolean)newValue && polarTrackPreference.isChecked() ){
                        polarTrackPreference.setChecked(false);
                        ZWDwgJni.setPolarTracker(false);
                    }
                }

                if(newValue instanceof  Boolean){
                    logSettingUse(0);
                    ZWDwgJni.setOrthoMode(((Boolean)newValue).booleanValue());
                }
                return true;
            }
        });

        Preference coordSysPreference = findPreference(getResources().getText(R.string.ZWCoordinatedSystemKey));
        coordSysPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if(newValue instanceof  Boolean){
                    logSettingUse(0);
                    ZWDwgJni.setPositionViewVisible(((Boolean)newValue).booleanValue());
                }
                return true;
            }
        });

        Preference annotationPreference =
                findPreference(getResources().getText(R.string.ZWAnnotationImageKey));
        annotationPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // When a badge exists and tap(true) returns true, the click returns false and no
                // use is logged. Otherwise the use is logged and the click is reported as handled.
                if(annotationBadge == null || !annotationBadge.tap(true)){
                    logSettingUse(0);
                }else{
                    return false;
                }
                return true;
            }
        });
        // Every change is accepted with no side effect here.
        annotationPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                return true;
            }
        });

        ListPreference precisionListPreference = (ListPreference)findPreference(getResources().getText(R.string.ZWPrecisionKey));
        precisionListPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Returns true only when a badge exists and tap(true) reports true; in every other
                // case it returns false.
                if (precisionBadge != null && precisionBadge.tap(true)) {
                    return true;
                }

                return false;
            }
        });
        precisionListPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (preference instanceof ListPreference) {
                    ListPreference listPreference = (ListPreference) preference;
                    // The index of the chosen value selects the matching human-readable entry for
                    // the summary.
                    int index = listPreference.findIndexOfValue((String) newValue);

                    // Set the summary to reflect the new value.
                    preference.setSummary(
                            listPreference.getEntries()[index]);

                    logSettingUse(2);
                    // The stored value is an integer string, for example "2", and is parsed before
                    // it is passed to StringUtils.
                    StringUtils.setPrecision(Integer.parseInt((String) newValue));
                }

                return true;
            }
        });
        // The change listener runs only on later changes, so the summary is filled from the
        // current entry once, here.
        precisionListPreference.setSummary(precisionListPreference.getEntry());
    }

    /**
     * Wraps the preference list's adapter so that the annotation row (position 6) and the
     * precision row (position 8) get badges attached to their title views.
     */
    private class DraftSettingAdapter extends ListAdapterWrapper {
        public DraftSettingAdapter(ListAdapter theWrapped) {
            super(theWrapped);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View v = null;
            // Rows 6 and 8 carry badges, so they are never recycled
            if (view == null || i == 6 || i == 8 || ((Integer) view.getTag()).intValue() == 6 || ((Integer) view.getTag()).intValue() == 8) {
                v = super.getView(i, null, viewGroup);
                v.setTag(i);

                if (i == 6 || i == 8) {
                    if (v instanceof ViewGroup) {
                        if (i == 6)
                            annotationBadge = createBadge((ViewGroup) v,
                                    R.string.AnnotationImage,
                                    getResources().getString(R.string.AnnotationImageSummary),
                                    "DraftSetting_AnnotationImage");
                        else if (i == 8) {
                            SharedPreferences sharedPref =
                                    PreferenceManager.getDefaultSharedPreferences(getActivity());
                            // If no precision has been stored, "2" is used. The stored value is
                            // the text of the precision summary, so it is the string searched for.
                            String defaultValue = "2";
                            precisionBadge = createBadge((ViewGroup) v,
                                    R.string.Precision,
                                    sharedPref.getString(ZWDraftSettingFragment.this.getResources().getString(R.string.ZWPrecisionKey), defaultValue),
                                    "DraftSetting_Precision");
                        }
                    }
                }
            } else {
                v = super.getView(i, view, viewGroup);
                v.setTag(i);
            }
            return v;
        }

        /**
         * Finds the first text view whose text equals the title resource and attaches a badge to
         * it. It makes sure the badge's parent has an id, then moves the summary's layout rules
         * from the title view to that parent. Returns null when no title view matches.
         */
        private com.readystatesoftware.viewbadger.ZWBadgeView createBadge(ViewGroup view, int resIdName, String summaryName, String sharedKey) {
            com.readystatesoftware.viewbadger.ZWBadgeView badger = null;
            ArrayList<TextView> found = new ArrayList<>();
            collectTextViews(found, view, getResources().getString(resIdName));
            if (!found.isEmpty()) {
                TextView nameView = found.get(0);
                badger = com.readystatesoftware.viewbadger.ZWBadgeView.addBadgeView(getActivity(), nameView, sharedKey);

                View parent = (View) badger.getParent();
                int parentId = parent.getId();
                // RelativeLayout rules refer to views by id, so a parent without one is given a
                // generated id before any rule can point at it.
                if (parentId == View.NO_ID) {
                    parentId = DeviceUtils.generateViewId();
                    parent.setId(parentId);
                }

                found.clear();
                collectTextViews(found, view, summaryName);
                if (!found.isEmpty()) {
                    // Re-anchor the summary to the badge container instead of the title view
                    TextView summaryView = found.get(0);
                    int nameViewId = nameView.getId();
                    // The summary's layout parameters are cast to RelativeLayout.LayoutParams, so
                    // it must sit inside a RelativeLayout.
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) summaryView.getLayoutParams();
                    int rules[] = lp.getRules();
                    // Verb indices 0 to 21 are checked within the bounds of the rules array. A
                    // rule anchored to the title's id is pointed at the badge's parent, and a
                    // plain TRUE rule is set again through addRule(i).
                    for (int i = 0; i <= 21; i++) {
                        if (i >= rules.length)
                            continue;

                        if (rules[i] == nameViewId)
                            lp.addRule(i, parentId);
                        else if (rules[i] == RelativeLayout.TRUE)
                            lp.addRule(i);
                    }
                    // The edited params are set again so the layout picks up the changed rules.
                    summaryView.setLayoutParams(lp);
                }
            }

            return badger;
        }

        /**
         * Adds to found, in layout order, every text view under view whose text is text.
         */
        private void collectTextViews(ArrayList<TextView> found, ViewGroup view, String text) {
            for (int i = 0; i < view.getChildCount(); i++) {
                View child = view.getChildAt(i);
                if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
                    found.add((TextView) child);
                } else if (child instanceof ViewGroup) {
                    collectTextViews(found, (ViewGroup) child, text);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        ListView listView = (ListView) getView().findViewById(android.R.id.list);
        ListAdapter adapter = listView.getAdapter();
        // The check prevents wrapping an adapter that is already a ListAdapterWrapper if this runs
        // again for the same list.
        if (!(adapter instanceof ListAdapterWrapper))
            listView.setAdapter(new DraftSettingAdapter(adapter));
    }

    /**
     * Maps 0 to "Other", 1 to "Entity to snap" and 2 to "Precision"; any other code leaves the
     * type null. If building the JSON fails, the event is still logged with null parameters.
     */
    private void logSettingUse(int onSetting ){
        JSONObject analyticEvent = null;
        String type = null;
        switch (onSetting){
            case 0:
                type = "Other";
                break;
            case 1:
                type = "Entity to snap";
                break;
            case 2:
                type = "Precision";
                break;
        }

        try {
            analyticEvent = new JSONObject();
            analyticEvent.put("Draft Settings", type);
        }catch (JSONException e){
            analyticEvent = null;
        }
        AnalyticsBase.logEventWithParams("Use Draft Settings", analyticEvent);
    }
}
