/*
 * Shows a fixed seven-row list of details for one drawing file, whose path arrives in the fragment
 * arguments under "FilePath". onCreate reads the path, or removes the fragment when the path is
 * absent. onActivityCreated takes the Config from the application and installs the adapter. Row 0
 * is a summary row with an icon and the file name. Rows 1 to 6 share one recyclable layout filled
 * by updateRow, which takes type, version and the two missing-item lists from ZWDwgJni, and size
 * and modification time from Config.
 */
package com.BraroTra.CPSDK.Fragment;

import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.BraroTra.CPSDK.CPSDKApplication;
import com.BraroTra.CPSDK.ResourceIds;
import com.BraroTra.CPSDK.Jni.ZWDwgJni;
import com.BraroTra.CPSDK.Utilities.Config;
import com.BraroTra.CPSDK.Utilities.FileNameHelper;

public class ZWDwgFileInfoFragment extends ListFragment {
	private Config fileInfoHelper;
	private String filePath;
	
	private DwgDetailAdapter detailAdapter;
	
	/**
	 * The path goes into the arguments bundle, where onCreate reads it back under the same
	 * "FilePath" key, so the two key strings must match.
	 */
	public static ZWDwgFileInfoFragment newInstance(String path) {
		ZWDwgFileInfoFragment instance = new ZWDwgFileInfoFragment();
		
		Bundle args = new Bundle();
		args.putString("FilePath", path);
		instance.setArguments(args);
		
		return instance;
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		filePath = getArguments().getString("FilePath");
		
		// Without a path no row can be filled, so the fragment schedules its own removal and
		// returns before it is retained.
		if (filePath == null) {
			FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
			ft.remove(this);
			ft.commit();
			return;
		}
		
		setRetainInstance(true);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The cast requires the application object to be a CPSDKApplication. fileInfoHelper must
		// be set before the adapter is installed, because rows 0, 3 and 4 read it while binding.
		CPSDKApplication application = (CPSDKApplication) getActivity().getApplicationContext();
		fileInfoHelper = application.getConfig();
		
		detailAdapter = new DwgDetailAdapter();
		setListAdapter(detailAdapter);
	}
	
	private class DwgDetailAdapter extends BaseAdapter {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			
			switch (type) {
				case 0:
				{
					// The summary row ignores convertView and inflates a new view on every call.
					View row = LayoutInflater.from(getActivity()).inflate(ResourceIds.LayoutRes.dwgfile_summuryrow, parent, false);
					
					ImageView fileImage = (ImageView)row.findViewById(ResourceIds.IdRes.row_fileimage);
					fileImage.setImageResource(fileInfoHelper.getFileIconId(filePath));
					
					TextView fileNameView = (TextView)row.findViewById(ResourceIds.IdRes.row_filename);
					fileNameView.setText(FileNameHelper.getFileName(filePath));
					
					return row;
				}
				
				case 1:
				{
					DwgRowHolder rowHolder;
					// Detail rows keep their two TextViews in a DwgRowHolder tag, so a recycled
					// view skips the findViewById lookups. Because getItemViewType gives the
					// summary row its own type, a recycled summary view never reaches this branch.
					if (convertView == null) {
						convertView = LayoutInflater.from(getActivity()).inflate(ResourceIds.LayoutRes.dwgfile_detailrow, parent, false);
						
						rowHolder = new DwgRowHolder();
						rowHolder.title = (TextView)convertView.findViewById(ResourceIds.IdRes.row_title);
						rowHolder.detail = (TextView)convertView.findViewById(ResourceIds.IdRes.row_detail);
						
						convertView.setTag(rowHolder);
					} else {
						rowHolder = (DwgRowHolder)convertView.getTag();
					}
					
					updateRow(rowHolder, position);
					return convertView;
				}
				
				default:
					break;
			}
			
			return null;
		}
		
		@Override
		public int getCount() {
			// One summary row plus six detail rows. updateRow has cases only for positions 1 to 6,
			// so a larger count needs matching cases there.
			return 7;
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getItemViewType(int position) {
			// Position 0 maps to view type 0, the summary row, and every other position maps to
			// type 1. Both values must stay below getViewTypeCount.
			return position == 0 ? 0 : 1;
		}
		
		@Override
		public int getViewTypeCount() {
			return 2;
		}
	}
	
	private class DwgRowHolder {
		TextView title;
		TextView detail;
	}
	
	/**
	 * position is the raw list position, so case 1 is the first detail row. For example, position
	 * 3 sets the FileSize title and the size string that Config derives from filePath.
	 */
	private void updateRow(DwgRowHolder rowHolder, int position) {
		switch (position) {
			case 1:
				rowHolder.title.setText(ResourceIds.StringRes.FileType);
				// The ZWDwgJni getters take no path argument, so filePath is not passed to them,
				// unlike the Config calls below.
				rowHolder.detail.setText(ZWDwgJni.getFileTypeString());
				break;
			case 2:
				rowHolder.title.setText(ResourceIds.StringRes.FileVersion);
				rowHolder.detail.setText(ZWDwgJni.getFileVersionString());
				break;
			case 3:
				rowHolder.title.setText(ResourceIds.StringRes.FileSize);
				rowHolder.detail.setText(fileInfoHelper.getFileSizeString(filePath));
				break;
			case 4:
				rowHolder.title.setText(ResourceIds.StringRes.FileModifiedTime);
				rowHolder.detail.setText(fileInfoHelper.getModifiedTimeString(filePath));
				break;
			case 5:
				rowHolder.title.setText(ResourceIds.StringRes.UnfoundFonts);
				rowHolder.detail.setText(ZWDwgJni.getUnfoundFontsString());
				break;
			case 6:
				rowHolder.title.setText(ResourceIds.StringRes.UnfoundXrefs);
				rowHolder.detail.setText(ZWDwgJni.getUnfoundXrefsString());
				break;
				
			default:
				break;
		}
	}
}
