/*
 * Second export screen: lists four export options from the shared ExportController under an empty
 * spacer row, each with its title and current value. Tapping an option saves the settings and
 * pushes ZWExportOptionSelectFragment with the tapped list position as "OptionIndex". List
 * positions 1 to 4 therefore map straight onto controller option indexes, and option 0, the export
 * type, is not listed. The Export button saves, applies and finishes with the chosen type and the
 * ExportToCC flag. With ExportToCC set, option 1 is forced to value 2 at creation, and the left
 * button cancels the activity instead of going back.
 */
package com.BraroTra.CPSDK.Fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.BraroTra.CPSDK.Activity.ZWExportActivity;
import com.BraroTra.CPSDK.ResourceIds;
import com.BraroTra.CPSDK.Utilities.ExportController;

public class ZWExportViewFragment extends Fragment {
	private boolean exportToCC = false;
	private ExportController settings;
	
	private ListView listView;
	private ExportViewAdapter viewAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setRetainInstance(true);
		
		// A missing "ExportToCC" key reads as false, the Bundle default.
		exportToCC = getArguments().getBoolean("ExportToCC");
		settings = ((ZWExportActivity)getActivity()).getExportController();
		
		if (exportToCC) {
			// This changes only the in-memory controller. It is persisted later by saveSettings on
			// a row tap or on Export.
			settings.setSelectedIndex(1, 2);
		}
	}
	
	private View.OnClickListener actionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// One listener serves both action-bar buttons and dispatches on the view id.
			int id = v.getId();
			if (id == ResourceIds.IdRes.common_actionbar_leftbtn) {
				// In CC mode the left button cancels the whole activity. Otherwise it pops back to
				// the type list.
				if (exportToCC) {
					getActivity().setResult(Activity.RESULT_CANCELED);
					getActivity().finish();
				} else {
					getActivity().getFragmentManager().popBackStack();
				}
			} else if (id == ResourceIds.IdRes.common_actionbar_rightbtn) {
				settings.saveSettings(getActivity());
				settings.applySettings();
				
				Intent data = new Intent();
				// Reports the type stored as option 0, which ZWExportTypeFragment set before
				// pushing this screen.
				data.putExtra("ExportDevice", settings.getSelectedIndex(0));
				data.putExtra("ExportToCC", exportToCC);
				
				getActivity().setResult(Activity.RESULT_OK, data);
				getActivity().finish();
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResourceIds.LayoutRes.listview, container, false);
		
		listView = (ListView)view.findViewById(ResourceIds.IdRes.listView);
		
		ZWCommonActionbar actionbar = (ZWCommonActionbar)view.findViewById(ResourceIds.IdRes.listview_actionBar);
		
		// The left button's look matches its listener: Cancel text in CC mode, a back arrow
		// otherwise.
		if (exportToCC) {
			actionbar.setLeftBtnText(getResources().getString(ResourceIds.StringRes.Cancel));
			actionbar.setLeftBtnTextColor(getResources().getColor(ResourceIds.ColorRes.zw_light_black3));
		} else {
			actionbar.setLeftBtnDrawable(getResources().getDrawable(ResourceIds.DrawableRes.icon_common_back_dark));
		}
		
		actionbar.setRightBtnText(getResources().getString(ResourceIds.StringRes.Export));
		actionbar.setRightBtnTextColor(getResources().getColor(ResourceIds.ColorRes.lightblue));
		actionbar.setTitle(getResources().getString(ResourceIds.StringRes.ExportOption));
		
		actionbar.setLeftBtnClickListener(actionClickListener);
		actionbar.setRightBtnClickListener(actionClickListener);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		viewAdapter = new ExportViewAdapter();
		listView.setAdapter(viewAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Saves the current choices before the option screen is pushed.
				settings.saveSettings(getActivity());
				
				ZWExportOptionSelectFragment fragment = new ZWExportOptionSelectFragment();
				
				Bundle args = new Bundle();
				// The position is passed unchanged. Position 0 is the disabled spacer, so
				// OptionIndex is 1 to 4 here, matching the controller's option indexes.
				args.putInt("OptionIndex", position);
				fragment.setArguments(args);
				
				FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
				ft.replace(ResourceIds.IdRes.FragmentContainer, fragment, null);
				ft.addToBackStack(null);
				ft.commit();
			}
		});
	}
	
	private class ExportViewAdapter extends BaseAdapter {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			switch (getItemViewType(position)) {
				case 0:
					if (convertView == null) {
						convertView = LayoutInflater.from(getActivity()).inflate(ResourceIds.LayoutRes.emptylistrow, null);
					}
					return convertView;

				case 1:
					if (convertView == null) {
						convertView = LayoutInflater.from(getActivity()).inflate(ResourceIds.LayoutRes.simplelistrow, null);
						convertView.setTag(createRowHolder(convertView));
					}
					bindRow(convertView, position);
					return convertView;
					
				default:
					break;
			}

			return null;
		}
		
		@Override
		public Object getItem(int position) {
			int type = (int)getItemId(position);
			if (getItemViewType(type) == 0) {
				return null;
			} else {
				// getItemId returns the position, so the option index equals the list position.
				return getResources().getString(settings.getOptionTitleId(type));
			}
		}
		
		@Override
		public int getItemViewType(int position) {
			if (position == 0) {
				return 0;
			} else {
				return 1;
			}
		}
		
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public boolean isEnabled(int position) {
			return getItemViewType(position) != 0;
		}

		@Override
		public int getCount() {
			// One spacer row plus options 1 to 4.
			return 5;
		}
	}
	
	private static class ExportViewRowHolder {
		public TextView title;
		public TextView detail;
	}
	
	/**
	 * The content text and the more icon are visible here, unlike the type list, so each row shows
	 * the option's current value.
	 */
	private static ExportViewRowHolder createRowHolder(View row) {
		ExportViewRowHolder rowHolder = new ExportViewRowHolder();
		rowHolder.title = (TextView)row.findViewById(ResourceIds.IdRes.infoTitle);
		rowHolder.detail = (TextView)row.findViewById(ResourceIds.IdRes.infoContent);
		rowHolder.detail.setVisibility(View.VISIBLE);
		
		View moreIcon = row.findViewById(ResourceIds.IdRes.infoMore);
		moreIcon.setVisibility(View.VISIBLE);
		
		return rowHolder;
	}
	
	private void bindRow(View row, int index) {
		// The position is used directly as the option index. For example, position 2 shows option
		// 2's title and getSelectedValueText(2).
		int type = (int)viewAdapter.getItemId(index);
		
		ExportViewRowHolder rowHolder = (ExportViewRowHolder)row.getTag();
		rowHolder.title.setText(getResources().getString(settings.getOptionTitleId(type)));
		rowHolder.detail.setText(settings.getSelectedValueText(type));
	}
}
