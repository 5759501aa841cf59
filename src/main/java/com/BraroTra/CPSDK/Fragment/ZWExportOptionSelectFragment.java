/*
 * Lets the user pick one value for a single export option, named by the "OptionIndex" argument,
 * from the ExportController owned by the hosting ZWExportActivity. The list shows an empty spacer
 * row at position 0 followed by the option's values, so list positions run one higher than value
 * indexes throughout. selectedIndex mirrors the controller's choice. A tap redraws the old and new
 * rows and writes the new index back. For option type 5, choosing value 2 also saves the settings,
 * closes the activity and queues a native plot-area selection.
 */
package com.BraroTra.CPSDK.Fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.BraroTra.CPSDK.Activity.ZWDwgViewerActivity;
import com.BraroTra.CPSDK.Activity.ZWExportActivity;
import com.BraroTra.CPSDK.ResourceIds;
import com.BraroTra.CPSDK.Jni.ZWDwgJni;
import com.BraroTra.CPSDK.Utilities.ExportController;

public class ZWExportOptionSelectFragment extends Fragment {
	private ExportController settings;
	private int optionIndex;
	
	private ListView listView;
	private int selectedIndex;
	private ExportOptionAdapter optionAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		optionIndex = getArguments().getInt("OptionIndex");
		
		// The cast requires the host to be a ZWExportActivity. The controller is shared with the
		// other export fragments, so a choice made here is visible after going back.
		settings = ((ZWExportActivity)getActivity()).getExportController();
		setRetainInstance(true);
	}
	
	/**
	 * The back arrow pops this fragment off the back stack and returns to the screen that pushed
	 * it.
	 */
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			getFragmentManager().popBackStack();
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResourceIds.LayoutRes.listview, container, false);
		
		listView = (ListView)view.findViewById(ResourceIds.IdRes.listView);
		
		ZWCommonActionbar actionbar = (ZWCommonActionbar)view.findViewById(ResourceIds.IdRes.listview_actionBar);
		actionbar.setTitle(getResources().getString(settings.getOptionTitleId(optionIndex)));
		actionbar.setRightBtnVisible(false);
		actionbar.setLeftBtnDrawable(getResources().getDrawable(ResourceIds.DrawableRes.icon_common_back_dark));
		actionbar.setLeftBtnClickListener(backClickListener);
		
		// The current choice is read each time the view is created, so a retained fragment syncs
		// with the controller again after a configuration change.
		selectedIndex = settings.getSelectedIndex(optionIndex);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		optionAdapter = new ExportOptionAdapter();
		listView.setAdapter(optionAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Converts the list position to a value index by dropping the spacer row. For
				// example, tapping position 3 means value 2.
				position -= 1;
				
				// For this case the choice is saved at once and the activity is finished as
				// cancelled. ZWDwgJni.selectPlotArea is then posted to
				// ZWDwgViewerActivity.taskQueue rather than called directly.
				if (settings.getOptionType(optionIndex) == 5 && position == 2) {
					settings.setSelectedIndex(optionIndex, position);
					settings.saveSettings(getActivity());
					getActivity().setResult(Activity.RESULT_CANCELED);
					getActivity().finish();
					
					ZWDwgViewerActivity.taskQueue.post(new Runnable() {
						@Override
						public void run() {
							ZWDwgJni.selectPlotArea();
						}
					});
				}
				
				if (selectedIndex == position) {
					return;
				}
				
				// getChildAt counts only visible children, so the old value index is turned back
				// into a child index. It adds 1 for the spacer row and subtracts the first visible
				// position. For example, selectedIndex 2 with the list at the top gives child 3.
				// If that row is scrolled off, getChildAt returns null and only the new row is
				// redrawn.
				View oldSelectItem = parent.getChildAt(selectedIndex - parent.getFirstVisiblePosition() + 1);
				
				int oldIndex = selectedIndex;
				selectedIndex = position;
				
				if (oldSelectItem != null) {
					bindRow(oldSelectItem, oldIndex);
				}
				
				bindRow(view, selectedIndex);
				
				// Only the in-memory controller changes here. saveSettings is not called on this
				// path.
				settings.setSelectedIndex(optionIndex, selectedIndex);
			}
		});
	}
	
	private class ExportOptionAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// One extra row for the spacer at position 0.
			return settings.getValueCount(optionIndex) + 1;
		}
		
		@Override
		public Object getItem(int position) {
			if (position == 0) {
				return null;
			} else {
				// Option values are indexed from zero, hence position - 1.
				return settings.getOptionValue(optionIndex, position - 1);
			}
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The spacer row is inflated once and returned as is. isEnabled keeps it from being
			// tapped.
			if (position == 0) {
				if (convertView == null) {
					convertView = LayoutInflater.from(getActivity()).inflate(ResourceIds.LayoutRes.emptylistrow, null);
				}
				return convertView;
			}
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(ResourceIds.LayoutRes.simplelistrow, null);
				convertView.setTag(createRowHolder(convertView));
			}
			
			bindRow(convertView, position - 1);
			
			return convertView;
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
			return 3;
		}
		
		@Override
		public boolean isEnabled(int position) {
			return position != 0;
		}
	}
	
	private static class ExportOptionRowHolder {
		public TextView title;
		public View checkIndicator;
	}
	
	/**
	 * Hides the content text with INVISIBLE, which keeps its space, so a value row shows only its
	 * title and the check indicator.
	 */
	private static ExportOptionRowHolder createRowHolder(View row) {
		ExportOptionRowHolder rowHolder = new ExportOptionRowHolder();
		rowHolder.title = (TextView)row.findViewById(ResourceIds.IdRes.infoTitle);
		
		View detail = row.findViewById(ResourceIds.IdRes.infoContent);
		detail.setVisibility(View.INVISIBLE);
		rowHolder.checkIndicator = row.findViewById(ResourceIds.IdRes.checkIndicator);
		
		return rowHolder;
	}
	
	/**
	 * index is a value index. The check indicator is visible only when index equals selectedIndex,
	 * so rebinding the old and new rows after a tap moves the mark.
	 */
	private void bindRow(View row, int index) {
		ExportOptionRowHolder rowHolder = (ExportOptionRowHolder)row.getTag();
		rowHolder.title.setText(settings.getOptionValue(optionIndex, index));
		rowHolder.checkIndicator.setVisibility(selectedIndex == index ? View.VISIBLE : View.GONE);
	}
}
