/*
 * Popup list of viewer options built on ZWOptionPopupActivity, with one row filled in by
 * bindOption for each index. Fixed indices map to an icon and title for a viewer command. Indices
 * 12 and 13 are check boxes backed by search preferences. Indices from 1000 upward show palette
 * names loaded in onCreate. The launching intent chooses the row layout through "OptionStyle" and
 * asks for palettes through "PaletteList".
 */
package com.ElreVan.Api.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;

import com.ElreVan.Api.R;
import com.ElreVan.Api.Utilities.ZcPaletteManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_ApplicationContext;

import java.util.ArrayList;

public class ZWDwgOperationActivity extends ZWOptionPopupActivity {
	private ArrayList<String> paletteNames;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so it already holds 1 throughout the base class's
		// creation.
		layoutMode = 1;
		super.onCreate(savedInstanceState);
		
		if (ZWDwgViewerActivity.currentFilePath == null) {
			this.finish();
			return;
		}
		
		Intent intent = this.getIntent();
		// paletteNames is filled only when the intent asks for it, and stays null otherwise.
		boolean needsPaletteList = intent.getBooleanExtra("PaletteList", false);
		if (needsPaletteList) {
			ZcPaletteManager paletteManager = ZcPaletteManager.getInstance();
			paletteNames = paletteManager.getPaletteNames();
		}
	}
	
	@Override
    protected void bindOption(OptionHolder holder, int index) {
        // Every row uses the same text colour state list before its title is set.
        ColorStateList titleColor = getResources().getColorStateList(R.color.dwg_button_textcolor2);
        holder.titleView.setTextColor(titleColor);
        
        // Indices with no case, such as 7 to 9, leave the holder's title and icons as they were.
        switch (index) {
        case 0:
            holder.icon.setNormalImage(getDrawable(R.drawable.icon_zoomextents));
            holder.icon.setHighlightImage(getDrawable(R.drawable.icon_zoomextents_selected));
            holder.titleView.setText(R.string.ViewModeZoomExtents);
            break;
        case 1:
            holder.icon.setNormalImage(getDrawable(R.drawable.icon_edit_fileinfo));
            holder.icon.setHighlightImage(getDrawable(R.drawable.icon_edit_fileinfo_selected));
            holder.titleView.setText(R.string.FileInfo);
            break;
        case 2:
            holder.icon.setNormalImage(getDrawable(R.drawable.icon_edit_assistant));
            holder.icon.setHighlightImage(getDrawable(R.drawable.icon_edit_assistant_selected));
            holder.titleView.setText(R.string.DraftSettings);
            break;
        case 3:
            holder.icon.setNormalImage(getDrawable(R.drawable.icon_edit_regen));
            holder.icon.setHighlightImage(getDrawable(R.drawable.icon_edit_regen_selected));
            holder.titleView.setText(R.string.ViewModeRegen);
            break;
        case 4:
            holder.icon.setNormalImage(getDrawable(R.drawable.icon_edit_save));
            holder.icon.setHighlightImage(getDrawable(R.drawable.icon_edit_save_selected));
            holder.titleView.setText(R.string.Save);
            break;
        case 5:
            holder.icon.setNormalImage(getDrawable(R.drawable.icon_edit_saveas));
            holder.icon.setHighlightImage(getDrawable(R.drawable.icon_edit_saveas_selected));
            holder.titleView.setText(R.string.SaveAs);
            break;
        case 6:
            holder.icon.setNormalImage(getDrawable(R.drawable.icon_edit_tabbar_search_white));
            holder.icon.setHighlightImage(getDrawable(R.drawable.icon_edit_tabbar_search_blue));
            holder.titleView.setText(R.string.SearchText);
            break;
        case 10:
            holder.icon.setNormalImage(getDrawable(R.drawable.icon_local_sharew));
            holder.icon.setHighlightImage(getDrawable(R.drawable.icon_local_sharew_selected));
            holder.titleView.setText(R.string.Share);
            break;
        case 11:
            holder.icon.setNormalImage(getDrawable(R.drawable.icon_edit_help));
            holder.icon.setHighlightImage(getDrawable(R.drawable.icon_edit_help_selected));
            holder.titleView.setText(R.string.Help);
            break;
        case 12:
        	// This row and the next have no icon; each shows a check box backed by a preference.
        	holder.titleView.setText(R.string.FullMatch);
        	
            SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(this);
            // The saved state is set before the listener is attached, so showing the row does not
            // write the value back.
            boolean fullMatch = prefer.getBoolean("SearchText_FullMatch", false);
            holder.checkBox.setChecked(fullMatch);
            
            // Each toggle is committed straight away, so the search reads the new option without
            // any save step.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            	@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(ZWDwgOperationActivity.this);
					SharedPreferences.Editor editor = prefer.edit();
					editor.putBoolean("SearchText_FullMatch", isChecked);
					editor.commit();
				}
            });
            break;
        case 13:
        	holder.titleView.setText(R.string.MatchCase);
        	
            // This reuses the variable declared in case 12, which shares the switch's scope, but
            // it must be assigned here because the case 12 code did not run.
            prefer = PreferenceManager.getDefaultSharedPreferences(this);
            boolean matchCase = prefer.getBoolean("SearchText_MatchCase", false);
            holder.checkBox.setChecked(matchCase);
            
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            	@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(ZWDwgOperationActivity.this);
					SharedPreferences.Editor editor = prefer.edit();
					editor.putBoolean("SearchText_MatchCase", isChecked);
					editor.commit();
				}
            });
            break;
        case 14:
            holder.icon.setNormalImage(getDrawable(R.drawable.icon_edit_measuretool_xy_secondary));
            holder.icon.setHighlightImage(getDrawable(R.drawable.icon_edit_measuretool_xy_blue));
            holder.titleView.setText(R.string.Point);
            break;
        case 15:
            holder.icon.setNormalImage(getDrawable(R.drawable.icon_smartvoice_region));
            holder.icon.setHighlightImage(getDrawable(R.drawable.icon_smartvoice_region_blue));
            holder.titleView.setText(R.string.Region);
            break;
        case 16:
            holder.icon.setNormalImage(getDrawable(R.drawable.icon_smartvoice_object));
            holder.icon.setHighlightImage(getDrawable(R.drawable.icon_smartvoice_object_blue));
            holder.titleView.setText(R.string.Object);
            break;
        case 17:
            holder.icon.setNormalImage(getDrawable(R.drawable.icon_image_fromcamera));
            holder.icon.setHighlightImage(getDrawable(R.drawable.icon_image_fromcamera_blue));
            holder.titleView.setText(R.string.FromCamera);
            break;
        case 18:
            holder.icon.setNormalImage(getDrawable(R.drawable.icon_image_fromphoto));
            holder.icon.setHighlightImage(getDrawable(R.drawable.icon_image_fromphoto_blue));
            holder.titleView.setText(R.string.FromLibrary);
            break;
        case 19:
            holder.icon.setNormalImage(getDrawable(R.drawable.icon_image_fromlocal));
            holder.icon.setHighlightImage(getDrawable(R.drawable.icon_image_fromlocal_blue));
	        // The bridge's text replaces the default "FromLocal" title whenever it returns
	        // non-null.
	        String insertImageText = ElreVan_Api_ApplicationContext.getInstance().getDwgViewerBridge().insertLocalImageText();
	        if (insertImageText != null) {
	        	holder.titleView.setText(insertImageText);
	        }
	        else {
	        	holder.titleView.setText(R.string.FromLocal);
	        }
            break;
        case 20:
        	holder.titleView.setText(R.string.Empty);
        	break;
        case 21:
        	holder.titleView.setText(R.string.Import);
        	break;
        case 22:
            holder.icon.setNormalImage(getDrawable(R.drawable.icon_edit_tabbar_export_white));
            holder.icon.setHighlightImage(getDrawable(R.drawable.icon_edit_tabbar_export_blue));
        	holder.titleView.setText(R.string.Export);
        	break;
        }
        
        // Indices from 1000 on are palette entries
        if (index >= 1000) {
        	// For example, index 1003 gives i = 3 and shows paletteNames.get(3); the icon is
        	// visible only on the row matching selectedIndex.
        	int i = index - 1000;
        	// Indices past the end of the list leave the row unchanged.
        	if (i < paletteNames.size()) {
        		holder.titleView.setText(paletteNames.get(i));
        		holder.icon.setVisibility(i == selectedIndex ? View.VISIBLE : View.GONE);
        	}
        }
    }
	
	@Override
	protected int getItemLayoutId() {
		Intent intent = this.getIntent();
		// Style 1 is the default; any value other than 1 to 4, such as 5, also falls back to the
		// image layout.
		int optionStyle = intent.getIntExtra("OptionStyle", 1);
		switch (optionStyle) {
		case 1:
			return R.layout.simplecell_optionwithimage;
		case 2:
			return R.layout.simplecell_optionwithindicator;
		case 3:
			return R.layout.simplecell_optionwithswitchbutton;
		case 4:
			return R.layout.simplecell_optionsimpletext;
		default:
			return R.layout.simplecell_optionwithimage;
		}
	}
}
