/*
 * First export screen: lists the export types, taken from option 0 of the shared ExportController,
 * below an empty spacer row. Tapping any type but the first checks ExportLicense and shows an
 * unlock prompt while export is locked. Otherwise the type is stored as option 0, then saved and
 * applied. Types 0 and 3 finish the activity at once, with the type and the "ExportToCC" flag as
 * result extras. Any other type pushes ZWExportViewFragment with the same arguments for more
 * options. Rows after the first value are built with a badge that gets a feature name.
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
import com.BraroTra.CPSDK.Utilities.ExportLicense;

public class ZWExportTypeFragment extends Fragment {
	private ExportController settings;
	
	private ListView listView;
	private ExportTypeAdapter typeAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setRetainInstance(true);
		
		// The cast requires a ZWExportActivity. The same controller instance is used by the view
		// and option fragments pushed from here.
		settings = ((ZWExportActivity)getActivity()).getExportController();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResourceIds.LayoutRes.listview, container, false);
		
		listView = (ListView)view.findViewById(ResourceIds.IdRes.listView);
		
		ZWCommonActionbar actionbar = (ZWCommonActionbar)view.findViewById(ResourceIds.IdRes.listview_actionBar);
		actionbar.setLeftBtnText(getResources().getString(ResourceIds.StringRes.Cancel));
		actionbar.setLeftBtnTextColor(getResources().getColor(ResourceIds.ColorRes.title_cancel));
		actionbar.setTitle(getResources().getString(ResourceIds.StringRes.ExportTo));
		
		// Cancel ends the whole activity with RESULT_CANCELED instead of popping a back stack
		// entry.
		actionbar.setLeftBtnClickListener(
		new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().setResult(Activity.RESULT_CANCELED);
				getActivity().finish();
			}
		});
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		typeAdapter = new ExportTypeAdapter();
		listView.setAdapter(typeAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Badges exist only on rows built for view type 2, so the null check covers the
				// first value row. The badge call runs before the licence check, so it happens
				// even when the tap is then refused.
				ExportTypeRowHolder rowHolder = (ExportTypeRowHolder)view.getTag();
				if (rowHolder.badge != null) {
					rowHolder.badge.a(false);
				}
				
				// Drops the spacer row so position becomes the type index. For example, list
				// position 1 becomes type 0.
				position -= 1;
				
				// Type 0 works without unlocking. Any other type while export is locked shows the
				// prompt and leaves the settings untouched.
				if (position != 0 && !ExportLicense.getInstance().isExportUnlocked()) {
					ExportLicense.getInstance().showUnlockPrompt(getActivity(), true);
					return;
				}
				
				// The chosen type is stored, saved and applied before either branch below, so both
				// the finishing path and the next screen see it.
				settings.setSelectedIndex(0, position);
				settings.saveSettings(getActivity());
				settings.applySettings();
				
				// These two types return straight to the caller. For example, the fourth value
				// sends ExportDevice 3.
				if (position == 0 || position == 3) {
					Intent data = new Intent();
					data.putExtra("ExportDevice", position);
					data.putExtra("ExportToCC", getArguments().getBoolean("ExportToCC"));
					
					getActivity().setResult(Activity.RESULT_OK, data);
					getActivity().finish();
				} else {
					ZWExportViewFragment fragment = new ZWExportViewFragment();
					
					Bundle args = new Bundle();
					// Copies every argument, including ExportToCC, so the next screen reads the
					// same flags.
					args.putAll(getArguments());
					fragment.setArguments(args);
					
					FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
					// Adding the replace to the back stack lets ZWExportViewFragment's back button
					// pop back to this list.
					ft.replace(ResourceIds.IdRes.FragmentContainer, fragment, null);
					ft.addToBackStack(null);
					ft.commit();
				}
			}
		});
	}
	
	private class ExportTypeAdapter extends BaseAdapter {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			switch (getItemViewType(position)) {
				case 0:
					if (convertView == null) {
						convertView = LayoutInflater.from(getActivity()).inflate(ResourceIds.LayoutRes.emptylistrow, null);
					}
					return convertView;
					
				case 1:
				case 2:
					if (convertView == null) {
						convertView = LayoutInflater.from(getActivity()).inflate(ResourceIds.LayoutRes.simplelistrow, null);
						// Only view type 2 gets a badge. Recycling is per view type, so a badged
						// view is reused only at positions 2 and up.
						convertView.setTag(createRowHolder(convertView, getItemViewType(position) == 2));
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
			// getItemId returns the position unchanged, so type here is the list position. The
			// spacer gives null and other rows give value type - 1.
			final int type = (int)getItemId(position);
			if (getItemViewType(type) == 0) {
				return null;
			} else {
				return settings.getOptionValue(0, type - 1);
			}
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
			// 这里需要加一是因为第一行是个空cell
			return settings.getValueCount(0) + 1;
		}
		
		@Override
		public int getItemViewType(int position) {
			// Three row kinds: the spacer, the first value without a badge, and later values with
			// a badge.
			if (position == 0) {
				return 0;
			} else if (position == 1) {
				return 1;
			} else {
				return 2;
			}
		}
		
		@Override
		public int getViewTypeCount() {
			return 3;
		}
	}
	
	private static class ExportTypeRowHolder {
		public TextView title;
		public TextView detail;
		public com.readystatesoftware.viewbadger.a_2 badge;
	}
	
	/**
	 * Hides the content text and the more icon, leaving only the title. With showBadge set, a_2.a
	 * is given the row's context, the title view and an empty string.
	 */
	private static ExportTypeRowHolder createRowHolder(View row, boolean showBadge) {
		ExportTypeRowHolder rowHolder = new ExportTypeRowHolder();
		rowHolder.title = (TextView)row.findViewById(ResourceIds.IdRes.infoTitle);
		rowHolder.detail = (TextView)row.findViewById(ResourceIds.IdRes.infoContent);
		rowHolder.detail.setVisibility(View.INVISIBLE);
		
		View moreIcon = row.findViewById(ResourceIds.IdRes.infoMore);
		moreIcon.setVisibility(View.INVISIBLE);
		
		if (showBadge) {
			rowHolder.badge = com.readystatesoftware.viewbadger.a_2.a(row.getContext(), rowHolder.title, "");
		}
		
		return rowHolder;
	}
	
	private void bindRow(View row, int index) {
		ExportTypeRowHolder rowHolder = (ExportTypeRowHolder)row.getTag();
		// The title comes through getItem, so index here is the list position, not the type index.
		rowHolder.title.setText((String)typeAdapter.getItem(index));
		
		// Converts the list position to the type index. Types 1, 2 and 3 get their own feature
		// names, and type 0 never has a badge.
		final int type = index - 1;
		if (rowHolder.badge != null) {
			if (type == 1) {
				// DWF
				rowHolder.badge.setFeatureName("OutputTools_Export_ExportType_DWF");
			} else if (type == 2) {
				// PDF
				rowHolder.badge.setFeatureName("OutputTools_Export_ExportType_PDF");
			} else if (type == 3) {
				// OBJ
				rowHolder.badge.setFeatureName("OutputTools_Export_ExportType_OBJ");
			}
		}
	}
}
