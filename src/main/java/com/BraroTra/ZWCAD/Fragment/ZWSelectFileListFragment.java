/*
 * Lists one folder of a storage client so the user can pick a file, showing subfolders and the
 * files that match the requested type and sync state. The arguments set by newInstance name the
 * client and folder; onCreate resolves them, and onActivityCreated loads the folder and fills the
 * filtered list. Tapping a folder pushes a new instance for that folder onto the back stack.
 * Tapping a file ends the activity with its description, local path and meta sort mode. While the
 * view exists, the fragment observes the folder meta to refresh thumbnails.
 */
package com.BraroTra.ZWCAD.Fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileTypeManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Activity.ZWSelectFileActivity;
import com.BraroTra.ZWCAD.Client.ZWClient;
import com.BraroTra.ZWCAD.Meta.MetaUpdateNotice;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import app.file.FileUtils2;

public class ZWSelectFileListFragment extends Fragment implements Observer {
	private ListView listView;

	private ZWMetaData metaData;
	private ZWClient client;

	private ArrayList<ZWMetaData> items;
	private FileAdapter adapter;
	/**
	 * DWGONLY never stays in this field: onCreate turns it into DWG and sets dwgOnly, and the
	 * folder click handler turns it back when passing it to a child folder.
	 */
	private ElreVan_Api_FileTypeManager.FileType fileType;
	private boolean dwgOnly = false;

	public static ZWSelectFileListFragment newInstance(int metaType, int clientIndex, String parent) {
		ZWSelectFileListFragment fragment = new ZWSelectFileListFragment();

		FileUtils2.setFragmentArgs(fragment, metaType, clientIndex, parent);
	
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		client = FileUtils2.getClientForFragment(this);
		metaData = FileUtils2.getMetaForFragment(this, client);

		fileType = (ElreVan_Api_FileTypeManager.FileType)getArguments().getSerializable("FileType");
		if(fileType == ElreVan_Api_FileTypeManager.FileType.DWGONLY) {
			fileType = ElreVan_Api_FileTypeManager.FileType.DWG;
			dwgOnly = true;
		}

		// With no folder meta the fragment removes itself and retention is never turned on;
		// onActivityCreated then returns early.
		if(metaData == null) {
			FragmentManager fragmentManager = getActivity().getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.remove(this);
			fragmentTransaction.commit();
			return;
		}

		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fragment_select_file_list, container, false);

		listView = (ListView)fragmentView.findViewById(R.id.fileListView);
		
		return fragmentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(metaData == null) {
			return;
		}

		// The folder's contents are loaded before its children are read, so the list reflects the
		// local files.
		client.loadLocalFile(metaData, true);
		items = new ArrayList<ZWMetaData>();
		// Folders are always listed; a file needs a matching type and a sync state of downloaded,
		// not latest, or none.
		for(ZWMetaData meta : metaData.getChildren()) {
			if(meta.isFolder()) {
				items.add(meta);
			}else {
				// UNKNOWN accepts any file that canOpenFile accepts.
				if(fileType == ElreVan_Api_FileTypeManager.FileType.UNKNOWN) {
					// search all openable files
					if(ElreVan_Api_FileTypeManager.canOpenFile(meta.getName())) {
						if(meta.getSyncState() == ZWMetaData.ZWSyncType.SynDownloaded||
							meta.getSyncState() == ZWMetaData.ZWSyncType.SynNotLatest||
							meta.getSyncState() == ZWMetaData.ZWSyncType.SynNone)
						{
							items.add(meta);
						}
					}
				}else {
					ElreVan_Api_FileTypeManager.FileType type = ElreVan_Api_FileTypeManager.fileType(meta.getName());
					if(type == fileType) {
						if(meta.getSyncState() == ZWMetaData.ZWSyncType.SynDownloaded||
						meta.getSyncState() == ZWMetaData.ZWSyncType.SynNotLatest||
						meta.getSyncState() == ZWMetaData.ZWSyncType.SynNone)
						{
							// In dwgOnly mode a DWG-type file must also have the extension dwg,
							// ignoring case.
							if(dwgOnly) {
								String extension = ZWString.pathExtension(meta.getName());
								if("dwg".equalsIgnoreCase(extension)) {
									items.add(meta);
								}
							}else {
								items.add(meta);
							}
						}
					}	
				}
			}
		}

		adapter = new FileAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ZWMetaData meta = (ZWMetaData)adapter.getItem(position);
				// Each subfolder gets its own instance in SelectContentLayout, added to the back
				// stack so that Back returns to this folder.
				if(meta.isFolder()) {
					FragmentManager fragmentManager = getActivity().getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					
					Fragment fragment = ZWSelectFileListFragment.newInstance(getArguments().getInt("MetaType"), getArguments().getInt("ClientIndex"), meta.getName());
					fragment.getArguments().putSerializable("FileType", dwgOnly ? ElreVan_Api_FileTypeManager.FileType.DWGONLY : fileType);

					fragmentTransaction.replace(R.id.SelectContentLayout, fragment, null);
					fragmentTransaction.addToBackStack(null);
					fragmentTransaction.commit();
				}else {
					Intent result = new Intent();
					
					result.putExtra("FileDescription", client.getDescription() + meta.getName());
					result.putExtra("FilePath", ZWString.stringByAppendPathComponent(client.rootLocalPath(), meta.getName()));
					result.putExtra("MetaDataType", meta.getSortMode());
					
					Activity activity = getActivity();
					activity.setResult(Activity.RESULT_OK, result);
					activity.finish();
				}
			}
		});

		// Paired with deleteObserver in onDestroyView. On a retained instance, onActivityCreated
		// runs again when the view is rebuilt, rebuilding items and registering again; Observable
		// ignores an observer that is already registered.
		metaData.addObserver(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A LIN picker at the root folder "/" uses setMetaTitle; any other case uses updateTitle.
		if(fileType == ElreVan_Api_FileTypeManager.FileType.LIN&&"/".equals(metaData.getName())) {
			((ZWSelectFileActivity)getActivity()).setMetaTitle(metaData);
		}else {
			((ZWSelectFileActivity)getActivity()).updateTitle(client, metaData);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(metaData != null) {
			metaData.deleteObserver(this);
		}
	}

	/**
	 * Folders get square corners, the folder background, a type icon as thumbnail and no corner
	 * icon. Files get 4 dp rounded corners, a dark background, their thumbnail image and a type
	 * icon.
	 */
	private void bindItem(ViewHolder holder, ZWMetaData meta) {
		holder.nameText.setText(ZWString.lastPathComponent(client.localizedPath(meta)));

		if(meta.isFolder()) {
			holder.cardView.setRadius(0);
			holder.background.setBackgroundColor(getResources().getColor(R.color.folder_background_color));
			holder.thumbnail.setImageResource(client.fileTypeIcon(meta, true));
			holder.icon.setImageResource(0);
		}else {
			holder.cardView.setRadius(ElreVan_Api_Utility.dip2px(4.0f));
			holder.background.setBackgroundColor(Color.parseColor("#333333"));
			holder.thumbnail.setImageBitmap(client.thumbImageWithMeta(meta));
			holder.icon.setImageResource(client.fileTypeIcon(meta, false));
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		if(data instanceof MetaUpdateNotice) {
			ZWMetaData meta = ((MetaUpdateNotice) data).metaData;
			int index = items.indexOf(meta);
			if(index != -1) {
				View view = listView.getChildAt(index - listView.getFirstVisiblePosition());
				if(view != null) {
					ViewHolder holder = (ViewHolder)view.getTag();
					holder.thumbnail.setImageBitmap(client.thumbImageWithMeta(meta));
				}
			}
		}
	}

	private class ViewHolder {
		CardView cardView;
		View background;
		ImageView thumbnail;
		ImageView icon;
		TextView nameText;
	}

	/**
	 * Backed by the items list built in onActivityCreated; each item id is its position.
	 */
	private class FileAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// A new row is inflated once and its views are cached in a ViewHolder tag. The
			// progress and status texts are hidden at that point, and recycled rows keep that
			// state.
			if(convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.file_list_item, parent, false);
				holder = new ViewHolder();
				holder.cardView = (CardView)convertView.findViewById(R.id.cardView);
				holder.background = convertView.findViewById(R.id.background);
				holder.thumbnail = (ImageView)convertView.findViewById(R.id.thumbnail);
				holder.icon =  (ImageView)convertView.findViewById(R.id.icon);
				holder.nameText = (TextView)convertView.findViewById(R.id.name);
				convertView.findViewById(R.id.bottomProgressText).setVisibility(View.GONE);
				convertView.findViewById(R.id.bottomStatusText).setVisibility(View.GONE);

				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}

			ZWMetaData meta = (ZWMetaData)getItem(position);
			bindItem(holder, meta);

			return convertView;
		}
	}
}
