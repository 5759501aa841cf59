/*
 * A drawing settings screen built from a preference XML. Most toggles forward their new value to
 * native state through ZWDwgJni and are saved by the preference framework, because every change
 * listener returns true. Polar tracking and ortho mode are kept mutually exclusive in both the
 * checkboxes and the native calls. Snap mode opens a child fragment, and precision opens a picker
 * dialog that writes the chosen value to the summary, FileNameHelper and shared preferences. The
 * list is wrapped by DraftSettingAdapter, which rebuilds rows 6 and 7 to attach badges, and the
 * click handlers for those rows consult the badges it stores in the fields.
 */
package com.BraroTra.CPSDK.Fragment;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BraroTra.CPSDK.Jni.ZWDwgJni;
import com.BraroTra.CPSDK.ResourceIds.ArrayRes;
import com.BraroTra.CPSDK.ResourceIds.ColorRes;
import com.BraroTra.CPSDK.ResourceIds.IdRes;
import com.BraroTra.CPSDK.ResourceIds.StringRes;
import com.BraroTra.CPSDK.ResourceIds.XmlRes;
import com.BraroTra.CPSDK.Utilities.FileNameHelper;
import com.BraroTra.CPSDK.Utilities.ScreenUtils;
import com.BraroTra.CPSDK.Utilities.ListAdapterWrapper;
import com.BraroTra.CPSDK.Utilities.DialogUtils;
import com.a.a.d.c;
import com.a.a.d.d;
import com.a.a.f.b;

import java.util.ArrayList;

public class ZWDraftSettingFragment extends PreferenceFragment {
    /**
     * Set in onActivityCreated; the precision dialog callbacks change its bottom margin.
     */
    ListView listView;
    
    /**
     * Created by the adapter when row 6 is built and null before that, which is why the click
     * handler checks it.
     */
    private com.readystatesoftware.viewbadger.a_2 annotationImageBadge = null;
    private com.readystatesoftware.viewbadger.a_2 precisionBadge = null;
    
    /**
     * The list's original bottom margin, captured once so the dialog callbacks can raise it and
     * later restore it.
     */
    private int listBottomMargin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Every findPreference call below expects its key to exist in this XML, because the result
        // is used without a null check.
        addPreferencesFromResource(XmlRes.draft_setting);
        
        /**
         * 捕捉监听
         */
        Preference oSnapPreference = findPreference(getResources().getText(
                StringRes.ZWSnapKey));
        oSnapPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference,
                    Object newValue) {
                // Values that are not Boolean are ignored here but are still saved, since the
                // listener returns true.
                if(newValue instanceof Boolean){
                    boolean b = (Boolean)newValue;
                    ZWDwgJni.setOSnap(b);
                    
                    //启用捕捉模式子项
                    Preference snapModePreference = findPreference(getResources().getText(
                            StringRes.ZWSnapModeKey));
                    // The snap mode item follows the snap switch: when snapping is off it is
                    // disabled, drawn as disabled and not selectable.
                    snapModePreference.setEnabled(b);
                    snapModePreference.setShouldDisableView(!b);
                    snapModePreference.setSelectable(b);
                }
                
                //return false,则不保存数据退出编辑
                return true;
            }
            
        });
        
        /**
         * 捕捉模式二级界面
         */
        Preference referenceLengthPreference = findPreference(getResources().getText(
                StringRes.ZWSnapModeKey));
        referenceLengthPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
            @Override
            public boolean onPreferenceClick(Preference preference) {
                FragmentManager fragmentManager = getFragmentManager();
                // The tag lookup keeps repeated clicks from stacking a second snap mode fragment.
                Fragment fragment = fragmentManager.findFragmentByTag("SnapModeFragment");

                if (fragment == null) {
                    FragmentTransaction fragmentTransaction = getActivity().getFragmentManager()
                            .beginTransaction();

                    Fragment snapModeFragment = new ZWSnapModeFragment();

                    // Replaces the container content and records the step on the back stack, so
                    // Back returns to this screen.
                    fragmentTransaction.replace(IdRes.FragmentContainer,
                            snapModeFragment, "SnapModeFragment");
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }

                // Returning false reports the click as not consumed.
                return false;
            }
        });
        
        /**
         * 极轴和正交之间关联
         */
        final CheckBoxPreference polarTrackPreference = (CheckBoxPreference) findPreference(getResources().getText(
                StringRes.ZWPolarTrackKey));
        // Both casts require these keys to be checkbox preferences; they are final so that each
        // one's listener can reach the other.
        final CheckBoxPreference orthoModePreference = (CheckBoxPreference) findPreference(getResources().getText(
                StringRes.ZWOrthoModeKey));
        
        polarTrackPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
            @Override
            public boolean onPreferenceChange(Preference preference,
                    Object newValue) {
                // result records whether the value is a Boolean, and only then is the native
                // tracker updated.
                boolean result = false;
                if(newValue instanceof Boolean){
                    result = true;
                    
                    // Turning polar on forces ortho off, in the checkbox and natively, before
                    // polar is applied; turning polar off leaves ortho alone. setChecked does not
                    // fire ortho's change listener, hence the explicit native call.
                    if((Boolean)newValue){
                        if(orthoModePreference.isChecked()){
                            orthoModePreference.setChecked(false);
                            ZWDwgJni.setOrthoMode(false);
                        }
                    }
                }
                
                if(result)
                    ZWDwgJni.setPolarTracker((Boolean)newValue);
                
                return true;
            }
        });
        
        orthoModePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
            @Override
            public boolean onPreferenceChange(Preference preference,
                    Object newValue) {
                boolean result = false;
                if(newValue instanceof Boolean){
                    result = true;
                    
                    // This mirrors the polar rule: enabling ortho switches polar off first, both
                    // in the checkbox and natively.
                    if((Boolean)newValue){
                        if(polarTrackPreference.isChecked()){
                            polarTrackPreference.setChecked(false);
                            ZWDwgJni.setPolarTracker(false);
                        }
                    }
                }
                
                if(result)
                    ZWDwgJni.setOrthoMode((Boolean)newValue);
                
                return true;
            }
        });
        
        //模拟鼠标
        Preference simulateMousePreference = findPreference(getResources().getText(
                StringRes.ZWSimulateMouseKey));
        // The simulate-mouse and coordinate system toggles only forward Boolean values to
        // ZWDwgJni.
        simulateMousePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference,
                    Object newValue) {
                
                if(newValue instanceof Boolean){
                    ZWDwgJni.setSimulateMouseEnabled((Boolean)newValue);
                }
                return true;
            }
            
        });
        
        //坐标系
        Preference coordinatedSystemPreference = findPreference(getResources().getText(
                StringRes.ZWCoordinatedSystemKey));
        coordinatedSystemPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference,
                    Object newValue) {
                if(newValue instanceof Boolean){
                    ZWDwgJni.setPositionViewVisible((Boolean)newValue);
                }
                return true;
            }
            
        });
        
        //批注图片
        Preference annotationImagePreference = findPreference(getResources().getText(
                StringRes.ZWAnnotationImageKey));
        annotationImagePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // When the badge exists, the handled result is the negation of what a(true)
                // returns; before row 6 is built, the click counts as handled.
                if(annotationImageBadge != null)
                    return !annotationImageBadge.a(true);
                return true;
            }
            
        });
        annotationImagePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference,
                    Object newValue) {
                
                if(newValue instanceof Boolean){
                }
                return true;
            }
            
        });
        
        //精度
        Preference precisionPreference = findPreference(getResources().getText(
                StringRes.ZWPrecisionKey));
        precisionPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The dialog opens only when the badge exists and a(true) returns false, and then
                // the click counts as handled. Before row 7 is built, precisionBadge is null and
                // nothing happens.
                if(precisionBadge != null){
                    if(!precisionBadge.a(true)){
                        showPrecisionDialog(preference);
                        
                        return true;
                    }
                }
                
                return false;
            }
            
        });
        
        //初始化精度
        precisionPreference.setSummary(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(getResources().getString(
                StringRes.ZWPrecisionKey), "2"));
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Shows the Up affordance only; handling the Up press is left to the activity.
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        
        // This is the list PreferenceFragment creates, and it exists only once the view is built,
        // which is why it is fetched here rather than in onCreate.
        listView = (ListView) getView().findViewById(android.R.id.list);
        listView.setBackgroundResource(ColorRes.zw_background);

        // The cast assumes the list's parent gives it margin params; the bottom margin saved here
        // is the base for the dialog's margin changes.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)listView.getLayoutParams();
        listBottomMargin = layoutParams.bottomMargin;
        
        // The left and right padding are zeroed, and the top and bottom padding are kept.
        listView.setPadding(0, listView.getPaddingTop(), 0,
                listView.getPaddingBottom());
        
        ListAdapter adapter = listView.getAdapter();
        // Wraps only once: an adapter that is already a ListAdapterWrapper is left as it is.
        if (!(adapter instanceof ListAdapterWrapper)) {
            adapter = new DraftSettingAdapter(adapter);
            listView.setAdapter(adapter);
        }
        
        // A zero divider height hides the separators between rows.
        listView.setDividerHeight(0);
    }
    
    private void showPrecisionDialog(final Preference preference){
        final ArrayList<String> entries = new ArrayList<String>();
        String[] objs = getResources().getStringArray(ArrayRes.Precision_entries);
        
        for (int i = 0; i < objs.length; i++) {
            entries.add(objs[i]);
        }
        
        // indexOf matches by equals, so the summary must equal one entry; if it matches none, the
        // picker starts at position -1.
        int position = entries.indexOf(preference.getSummary());
        com.a.a.b.a_2 builder = new com.a.a.b.a_2(getActivity(), null)
                .a(getString(StringRes.Precision))
                .l(position)
                .a("", "", "")
                .a(new d() {

                    @Override
                    public void a(int pos, int x, int y) {
                        // pos indexes the same entries list that is handed to the dialog below, so
                        // the chosen index maps straight back to its text.
                        String value = entries.get(pos);
                        
                        preference.setSummary(value);

                        // The entry must parse as an integer; it is kept as an int in
                        // FileNameHelper and as a string in the preferences.
                        FileNameHelper.setPrecision(Integer.parseInt(value));
                        
                        // 保存数值
                        SharedPreferences.Editor editor = PreferenceManager
                                .getDefaultSharedPreferences(ZWDraftSettingFragment.this.getActivity()).edit();

                        editor.putString(getResources().getString(
                                StringRes.ZWPrecisionKey), value);

                        // commit writes synchronously, so the value is stored before the callback
                        // returns.
                        editor.commit();
                    }
                });

        // DialogUtils sets up the builder before a() creates the dialog, which then receives the
        // OK and Cancel labels and the same entries list.
        DialogUtils.setup(getActivity(), builder);
        b pickerDialog = builder.a();
        pickerDialog.a(getResources().getString(StringRes.OK));
        pickerDialog.b(getResources().getString(StringRes.Cancel));
        pickerDialog.a(entries);

        // 弹出时抬高列表底边距，使选中项不被遮挡
        pickerDialog.a(new com.a.a.f.a_2.a_3() {

            @Override
            public void a(Object object) {
                if (object instanceof com.a.a.f.a_2) {
                    com.a.a.f.a_2 dialog = (com.a.a.f.a_2) object;
                    // The measured height of the view from j() is added to the saved base margin,
                    // so the list ends above it; for example, a base of 0 and a height of 600 px
                    // give a bottom margin of 600.
                    int height = dialog.j().getMeasuredHeight();
                    
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)listView.getLayoutParams();
                    layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, listBottomMargin + height);
                    listView.setLayoutParams(layoutParams);
                    // Switching stack-from-bottom off and then on makes the setter see a change
                    // each time, so the list is laid out again anchored to its bottom.
                    if(listView.isStackFromBottom())
                        listView.setStackFromBottom(false);
                    listView.setStackFromBottom(true);
                }
            }
        });
        
        pickerDialog.a(new c() {

            @Override
            public void a(Object object) {
                // Restores the saved base margin, undoing the raise made by the previous callback.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)listView.getLayoutParams();
                layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, listBottomMargin);
                listView.setLayoutParams(layoutParams);
            }
        });

        DialogUtils.show(pickerDialog);
        
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // Set on every resume rather than once, so the title is reapplied whenever this fragment
        // becomes active again.
        getActivity().setTitle(StringRes.DraftSettings);
    }
    
    /**
     * Wraps the preference list adapter to rebuild the annotation image row and the precision row
     * at positions 6 and 7, hang badges on them and store those badges in the fragment's fields.
     */
    private class DraftSettingAdapter extends ListAdapterWrapper {
        
        public DraftSettingAdapter(ListAdapter adapter) {
            super(adapter);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
            // A fresh row is built when there is no convertView, when the recycled view was built
            // for row 6 or 7, or when the row is 6 or 7. The tag records the position that built each view.
            if(convertView == null || 
                    (convertView != null && ((Integer)convertView.getTag() == 6 || (Integer)convertView.getTag() == 7
                            || position == 6 || position == 7))){
                //过滤掉批注和精度选项
                convertView = super.getView(position, null, parent);
                convertView.setTag(position);
                
                // Each rebuild of row 6 or 7 replaces the stored badge with a new one on the fresh
                // view.
                if(position == 6 || position == 7){
                    if(convertView instanceof ViewGroup){
                        ViewGroup viewGroup = (ViewGroup)convertView;
                        if(position == 6) //批注图片
                            annotationImageBadge = createBadge(viewGroup, StringRes.AnnotationImage, 
                                    ZWDraftSettingFragment.this.getResources().getString(StringRes.AnnotationImageSummary), 
                                    "DraftSetting_AnnotationImage");
                        else if(position == 7){ //精度
                            // The badge row's summary text is the saved precision, defaulting to
                            // "2", and createBadge searches the row for a text view showing it.
                            SharedPreferences sharedPreferences = PreferenceManager
                                    .getDefaultSharedPreferences(ZWDraftSettingFragment.this.getActivity());
                            
                            String text = sharedPreferences.getString(ZWDraftSettingFragment.this.getResources()
                                    .getString(StringRes.ZWPrecisionKey), "2");
                            
                            precisionBadge = createBadge(viewGroup, StringRes.Precision, 
                                    text, "DraftSetting_Precision");
                        }
                    }
                }
            }
            
            else{
                // Ordinary rows reuse convertView as usual and are re-tagged with their position,
                // so a later reuse for row 6 or 7 is caught by the check above.
                convertView = super.getView(position, convertView, parent);
                convertView.setTag(position);
            }
            
            return convertView;
        }
        
        /**
         * Finds the first text view showing the string of resource topian, attaches a badge to it,
         * then re-points the summary's layout rules from that text view to the badge view's
         * parent. Returns null when no text view shows that string.
         */
        private com.readystatesoftware.viewbadger.a_2 createBadge(ViewGroup viewGroup, int topian, String summary, String tag){
            com.readystatesoftware.viewbadger.a_2 badgeView = null;
            
            ArrayList<TextView> textViewList = new ArrayList<TextView>();
            TextView textView = null;
            
            RelativeLayout.LayoutParams layoutParams = null;
            
            findTextViewsWithText(textViewList, viewGroup, ZWDraftSettingFragment.this.getResources().getString(topian));
            if(!textViewList.isEmpty()){
                textView = textViewList.get(0);
                badgeView = com.readystatesoftware.viewbadger.a_2.a(ZWDraftSettingFragment.this.getActivity(), textView, tag);
                
                View badgeParent = (View)badgeView.getParent();
                
                //设置BadgeView父视图的id
                int id = badgeParent.getId();
                // -1 is View.NO_ID; a parent without an id gets one from
                // ScreenUtils.generateViewId so that RelativeLayout rules can point at it.
                if(id == -1){
                    id = ScreenUtils.generateViewId();
                    badgeParent.setId(id);
                }
                
                //提取摘要
                textViewList.clear();
                findTextViewsWithText(textViewList, viewGroup, summary);
                if(!textViewList.isEmpty()){
                    // The title text view's id, which any summary rule aimed at the title carries
                    // as its value.
                    int textId = textView.getId();
                    TextView summaryTextView = textViewList.get(0);
                    
                    layoutParams = (RelativeLayout.LayoutParams)summaryTextView.getLayoutParams();
                    int[] rules = layoutParams.getRules();
                    
                    // 将相对标题的布局规则改为相对BadgeView父视图
                    for(int i = 0; i <= RelativeLayout.ALIGN_PARENT_END; i++){
                        if(i < rules.length){
                            if(rules[i] == textId){
                               layoutParams.addRule(i, id);
                            }
                            else if(rules[i] == -1){
                               layoutParams.addRule(i);
                            }
                        }
                    }
                    
                    // Setting the params back makes the layout apply the changed rules.
                    summaryTextView.setLayoutParams(layoutParams);
                }
            }
            
            return badgeView;
        }
    }
}
