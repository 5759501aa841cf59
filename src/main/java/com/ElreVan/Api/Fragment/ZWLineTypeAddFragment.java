/*
 * Lists the line types found in a .lin resource file and lets the user import a chosen subset into
 * the current drawing. init picks a default file based on whether the drawing is metric.
 * loadLineTypes then fills lineTypes with name/description pairs from the native layer and posts
 * message 0 so that LineTypeAddHandler refreshes the adapter. Tapping a row toggles it in
 * selectedLineTypes, and the OK button imports each selected name from filePath and pops the back
 * stack. Choosing another file returns through onActivityResult with requestCode 1300 and reloads
 * the list.
 */
package com.ElreVan.Api.Fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ElreVan.Api.Jni.ZWDwgJni;
import com.ElreVan.Api.R;
import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.View.ZWImageButton;
import com.ElreVan.Api.publicApi.ElreVan_Api_ApplicationContext;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileTypeManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ZWLineTypeAddFragment extends Fragment {
	
	private ListView listView;
	private LineTypeAddAdapter adapter;
	private Handler handler;
	/**
	 * Passed to the file picker and checked in onActivityResult, so only results from that picker
	 * reload the list.
	 */
	private final int requestCode = 1300;
	private List<String[]> lineTypes = new ArrayList<>();
	/**
	 * Holds references to the same arrays stored in lineTypes; arrays compare by identity, so
	 * contains and remove match only those exact objects.
	 */
	private List<String[]> selectedLineTypes = new ArrayList<>();
	
	private String fileName;
	private String filePath;
	
	private void init() {
		handler = new LineTypeAddHandler(this);
		
		// Metric drawings use the ISO definitions file and other drawings the imperial one; this
		// name also becomes the action bar title.
		fileName = ZWDwgJni.isMetricDrawing() ? "ZWCADiso.lin" : "zwcad.lin"; 
		
        filePath = ZWString.stringByAppendPathComponent(ElreVan_Api_FileManager.getResourcesDirectory(), fileName); 
		
		loadLineTypes();
	}
	
	private void loadLineTypes() {
		
		// run() is called directly, so the loading happens on the calling thread
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Both lists are emptied first so a reload after switching files replaces the rows
				// instead of appending to them, and drops selections that belonged to the previous
				// file.
				lineTypes.clear();
				selectedLineTypes.clear();
				
				// first half holds the names, second half the descriptions
				String[] names = (String[]) ZWDwgJni.loadLineTypeFromFile(filePath);
				// For a returned array of 6 strings loadCount is 3, and the rows pair indexes
				// (0,3), (1,4) and (2,5); with an odd length the last element is ignored.
				int loadCount = names.length / 2;
				for (int i=0; i< loadCount;) {
					
					String[] tmp = new String[]{names[i], names[i+loadCount]};
					lineTypes.add(tmp);
					
					i++;
				}
				
				// The adapter refresh goes through the handler's message queue instead of being
				// called directly here.
				handler.sendEmptyMessage(0);
			}
		}).run();
		
	}
	
	/**
	 * Static and holding only a weak reference, so a queued message does not keep a destroyed
	 * fragment alive; once the reference is cleared the message does nothing.
	 */
	private static class LineTypeAddHandler extends Handler {
		private WeakReference<ZWLineTypeAddFragment> fragmentRef;

		public LineTypeAddHandler(ZWLineTypeAddFragment fragment) {
			fragmentRef = new WeakReference<ZWLineTypeAddFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			ZWLineTypeAddFragment fragment = fragmentRef.get();
			super.handleMessage(msg);
			if (fragment == null) {
				return;
			}

			switch (msg.what) {
			case 0:
				fragment.adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == this.requestCode) {
			if (resultCode == Activity.RESULT_OK) {
				// The picker returns the chosen path under the FilePath extra; from then on that
				// path is used both for listing and for importing.
				filePath = data.getExtras().getString("FilePath");
				loadLineTypes();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps lineTypes, the selections and filePath across configuration
		// changes, because onCreate, and therefore init, is not run again for a retained fragment.
		setRetainInstance(true);
		
		init();		
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View ret = inflater.inflate(R.layout.linetypeaddlayout, container, false);
		ZWCommonActionbarLeft actionbar = (ZWCommonActionbarLeft) ret.findViewById(R.id.actionbar);
		actionbar.setTitle(fileName);
		actionbar.setLeftBtnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().getFragmentManager().popBackStack();
			}
		});
		
		actionbar.setRightBtnText(R.string.OK);
		actionbar.setRightBtnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				for (String[] lt : selectedLineTypes) {
					// Imports by name from the currently loaded file, in the order the user tapped
					// the rows.
					ZWDwgJni.importLineType(lt[0], filePath);
				}
				getActivity().getFragmentManager().popBackStack();
			}
		});
		
		View tmpView = ret.findViewById(R.id.switchLineTypeFile);
		tmpView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				ElreVan_Api_ApplicationContext.getInstance().getDwgViewerBridge().selectFile(ZWLineTypeAddFragment.this, ElreVan_Api_FileTypeManager.FileType.LIN, requestCode);
			}
		});
		
		listView = (ListView) ret.findViewById(R.id.listView);
		adapter = new LineTypeAddAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Toggles membership of the tapped row's array; the redraw below updates the check
				// mark and the colors.
				if (selectedLineTypes.contains(lineTypes.get(position))) {
					selectedLineTypes.remove(lineTypes.get(position));
				} else {
					selectedLineTypes.add(lineTypes.get(position));
				}
				
				adapter.notifyDataSetChanged();
				
			}
		});
		return ret;
	}
	
	private class LineTypeAddAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return lineTypes.size();
		}

		@Override
		public Object getItem(int position) {
			return lineTypes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ZWLineTypeAddFragment.this.getActivity()).inflate(
						R.layout.simplecell_mutilselect, parent, false);
			}
			
			TextView textView = (TextView) convertView.findViewById(R.id.titleView);
			textView.setText(lineTypes.get(position)[0]);
			
			TextView descView = (TextView) convertView.findViewById(R.id.descView);
			descView.setVisibility(View.VISIBLE);
			descView.setText(lineTypes.get(position)[1]);
			
			ZWImageButton btnView = (ZWImageButton) convertView.findViewById(R.id.checkBox);
			
			// Selected rows get a checked box and blue text, and other rows get the default
			// colors; both branches set every property because convertView may be a recycled row
			// that was selected before.
			if (selectedLineTypes.contains(lineTypes.get(position))) {
				btnView.setSelected(true);
				
				textView.setTextColor(getResources().getColor(R.color.zw5_blue));
				descView.setTextColor(getResources().getColor(R.color.zw5_blue));
			} else {
				btnView.setSelected(false);
				
				textView.setTextColor(getResources().getColor(R.color.zw5_textcolor1));
				descView.setTextColor(getResources().getColor(R.color.zw5_textcolor2));
			}

			
			return convertView;
		}
	}

}
