/*
 * A linetype picker toolbar. The constructor loads each linetype's string pair and the current
 * linetype name from ZWDwgJni, falling back to the first row's name when none is returned. Tapping
 * a row sends its name through setEditorNewStringValue(1, …), records it as current and redraws
 * the list so the highlight moves. The ok and cancel buttons call done and cancel. resizeToolbar
 * caps the height at half the screen minus the main toolbar and hides the toolbar below the bottom
 * edge.
 */
package com.ElreVan.Api.Fragment.ToolsBar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ElreVan.Api.Jni.ZWDwgJni;
import com.ElreVan.Api.R;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;

import java.util.ArrayList;

public final class ZWLineTypeToolsbarFragment extends ZWToolsbarFragment {
	public static final int linetypeToolbarContainerId = R.id.linetypeToolsbarContainer;

	private ListView listView;

	private LineTypeListAdapter adapter;

	private String currentLinetypeName;

	private static class LineTypeViewHolder {
		public View background;
		public TextView nameText;
	}

	/**
	 * Element 0 of each entry is compared with currentLinetypeName and is shown followed by
	 * element 1.
	 */
	private ArrayList<String[]> linetypes = new ArrayList<String[]>();

	@Override
	public void resizeToolbar(RelativeLayout layout) {
		super.resizeToolbar(layout);
		// The height is adjusted only once the screen height is known to be positive; otherwise
		// the layout is left as the superclass sized it.
		if (ElreVan_Api_Utility.sScreenHeight > 0) {
			ViewGroup parent = (ViewGroup) layout.getParent();
			View layoutMainToolbar = parent.findViewById(ZWMainToolsbarFragment.mainToolbarContainerId);
			int mainToolbarHeight = layoutMainToolbar.getLayoutParams().height;
			// For example, 5 linetypes give 44 + 285 = 329 dp. On a 1920 px screen with a 150 px
			// main toolbar, the cap is 960 - 150 = 810 px, and the smaller of the two is used. The
			// negative bottom margin of the same size pushes the toolbar out of view.
			int h = Math.min(getContentHeight(), ElreVan_Api_Utility.sScreenHeight / 2 - mainToolbarHeight);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layout.getLayoutParams();
			lp.height = h;
			lp.setMargins(0, 0, 0, -h); // hide to bottom
			layout.setLayoutParams(lp);
		}
	}

	public int getContentHeight() {
		// 44 dp header plus 57 dp per linetype row.
		return ElreVan_Api_Utility.dip2px(44 + 57 * linetypes.size());
	}

	private class LineTypeListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return linetypes.size();
		}

		@Override
		public Object getItem(int position) {
			return linetypes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LineTypeViewHolder vh;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.layoutlistrow, null);
				vh = new LineTypeViewHolder();
				vh.background = convertView.findViewById(R.id.LayoutBgView);
				vh.nameText = (TextView) convertView.findViewById(R.id.LayoutNameText);
				convertView.setTag(vh);
			} else {
				vh = (LineTypeViewHolder) convertView.getTag();
			}
			bindItem(vh, position);
			return convertView;
		}

	}

	private void bindItem(LineTypeViewHolder vh, int position) {
		String[] linetype = (String[]) adapter.getItem(position);
		vh.nameText.setText(linetype[0] + " " + linetype[1]);

		// Both states are set either way because rows are recycled and may keep an old highlight.
		if (linetype[0].equals(currentLinetypeName)) {
			vh.nameText.setSelected(true);
			vh.background.setSelected(true);
		} else {
			vh.nameText.setSelected(false);
			vh.background.setSelected(false);
		}
	}

	public ZWLineTypeToolsbarFragment() {
		// The linetype list is read once when the fragment is constructed and is not reloaded
		// afterwards.
		int count = ZWDwgJni.getLinetypeNum();

		for (int n = 0; n < count; n++) {
			String[] ltDetail = (String[]) ZWDwgJni.getLTNameAndDesc(n);
			linetypes.add(ltDetail);
		}

		currentLinetypeName = ZWDwgJni.getCLtypeName();
		// With a null current name and an empty list, currentLinetypeName stays null and no row is
		// highlighted.
		if (currentLinetypeName == null && linetypes.size() > 0) {
			currentLinetypeName = linetypes.get(0)[0];
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.linetypetoolslayout, container, false);

		((TextView) view.findViewById(R.id.optionTitleText)).setText(getString(R.string.LinetypeSetting));

		view.findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZWDwgJni.done();
			}
		});

		view.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZWDwgJni.cancel();
			}
		});
		listView = (ListView) view.findViewById(R.id.listView);
		adapter = new LineTypeListAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked row's name is fetched again by position from ZWDwgJni, then used
				// both to set the value and to mark the current row.
				String[] linetype = (String[]) ZWDwgJni.getLTNameAndDesc(position);
				ZWDwgJni.setEditorNewStringValue(1, linetype[0]);
				currentLinetypeName = linetype[0];
				adapter.notifyDataSetChanged();
			}
		});

		return view;
	}

}
