/*
 * An export toolbar that lists formats in a ListView: JPG, PDF and DWF, plus a printer row when
 * isCPVersion is true. Tapping a row logs a click, defers through ActionTipHelper, finds the
 * fragment again by the tag "ExportToolsbar" and calls onItemSelected. onItemSelected maps the row
 * position to a format code, and exportAndOpen writes that code into PlotOptions before starting
 * ZWExportActivity with request code 3. The row order built in initItems must match the position
 * checks in onItemSelected and onItemClick.
 */
package com.ElreVan.Api.Fragment.ToolsBar;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ElreVan.Api.Activity.ZWDwgViewerActivity;
import com.ElreVan.Api.Activity.ZWExportActivity;
import com.ElreVan.Api.Jni.ZWDwgJni;
import com.ElreVan.Api.R;
import com.ElreVan.Api.View.ZWImageButton;
import com.ElreVan.Api.publicApi.ElreVan_Api_CollectInfo2;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;

import app.error.PlotOptions;

import java.util.ArrayList;

import tips.ActionTipHelper;

public final class ZWExportToolsbarFragment extends ZWToolsbarFragment {
	public static final int exportToolsbarContainerId = R.id.exportToolsbarContainer;

	private ListView listView;
	private ExportListAdapter adapter;
	private ArrayList<ExportItem> items;

	/**
	 * One list row: its title, drawables for the normal and highlighted states, and the key passed
	 * to ActionTipHelper.showTip.
	 */
	class ExportItem {
		String title;
		int normalImageRes;
		int highlightImageRes;
		String exportTag;

		public ExportItem(String title, int normalImageRes, int highlightImageRes, String exportTag) {
			this.title = title;
			this.normalImageRes = normalImageRes;
			this.highlightImageRes = highlightImageRes;
			this.exportTag = exportTag;
		}
	}

	private static class ExportViewHolder {
		public ZWImageButton imageButton;
		public TextView titleView;
	}

	/**
	 * Reads the items field directly, so initItems must run before this adapter is attached.
	 */
	private class ExportListAdapter extends BaseAdapter {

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
			ExportViewHolder vh;
			// Rows are recycled: a new row is inflated only when convertView is null, and its
			// holder is kept in the view's tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.exportlist_item, null);
				vh = new ExportViewHolder();
				vh.imageButton = (ZWImageButton) convertView.findViewById(R.id.imageView);
				vh.titleView = (TextView) convertView.findViewById(R.id.titleView);
				convertView.setTag(vh);
			} else {
				vh = (ExportViewHolder) convertView.getTag();
			}
			bindItem(vh, position);
			return convertView;
		}
	}

	/**
	 * Sets the text colour, title, both images and the tip on every bind, so a recycled row
	 * carries nothing over from its old position.
	 */
	private void bindItem(ExportViewHolder vh, int position) {
		ColorStateList stateList = getResources().getColorStateList(R.color.dwg_button_textcolor2);
		vh.titleView.setTextColor(stateList);
		vh.titleView.setText(items.get(position).title);
		vh.imageButton.setNormalImage(getResources().getDrawable(items.get(position).normalImageRes));
		vh.imageButton.setHighlightImage(getResources().getDrawable(items.get(position).highlightImageRes));
		ActionTipHelper.showTip(getActivity(), vh.imageButton, items.get(position).exportTag);
	}

	private void initItems() {
		items = new ArrayList<ExportItem>();
		items.add(new ExportItem(getResources().getString(R.string.ExportToJPG), R.drawable.icon_edit_export_image_white,
				R.drawable.icon_edit_export_image_blue, "ExportTools_Image"));
		items.add(new ExportItem(getResources().getString(R.string.ExportToPDF), R.drawable.icon_edit_export_pdf_white,
				R.drawable.icon_edit_export_pdf_blue, "ExportTools_PDF"));
		items.add(new ExportItem(getResources().getString(R.string.ExportToDWF), R.drawable.icon_edit_export_dwf_white,
				R.drawable.icon_edit_export_dwf_blue, "ExportTools_DWF"));
		if (ZWDwgJni.isCPVersion()) {
			items.add(new ExportItem(getResources().getString(R.string.ExportToPLOT),
					R.drawable.icon_edit_export_printer_white, R.drawable.icon_edit_export_printer_blue,
					"ExportTools_Printer"));
		}
	}

	/**
	 * Collapses the toolbar with selectBar(0), logs the tag and stores the format at option index
	 * 0. It saves the options to preferences and as export parameters before the export activity
	 * starts.
	 */
	private void exportAndOpen(int exportFormat, String tag) {
		toolsbarListener.selectBar(0);
		ElreVan_Api_CollectInfo2.logEvent(ElreVan_Api_CollectInfo2.sButtonClick, tag, null);
		PlotOptions plotOpt = new PlotOptions(getActivity());
		plotOpt.setValue(0, exportFormat);
		plotOpt.saveToPreferences(getActivity());
		plotOpt.saveExportParameters();
		Intent intent = new Intent(getActivity(), ZWExportActivity.class);
		getActivity().startActivityForResult(intent, 3);
	}

	/**
	 * Position and format codes differ: 0 gives 0, 1 gives 2, 2 gives 1, and 3 gives 4 with a null
	 * tag. Position 3 exists only when the printer row was added.
	 */
	public void onItemSelected(int position) {
		if (position == 0) {
			exportAndOpen(0, "2jpeg");
		} else if (position == 1) {
			exportAndOpen(2, "2pdf");
		} else if (position == 2) {
			exportAndOpen(1, "2dwf");
		} else if (position == 3) {
			exportAndOpen(4, null);
		}
	}

	public int getContentHeight() {
		// Height is 44 dp plus 48 dp per row: 44 + 192 = 236 dp with the printer row, 44 + 144 =
		// 188 dp without it, converted to pixels.
		return ElreVan_Api_Utility.dip2px(ZWDwgJni.isCPVersion() ? 44 + 48 * 4 : 44 + 48 * 3);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.exporttoolslayout, container, false);

		listView = (ListView) view.findViewById(R.id.listView);

		initItems();

		adapter = new ExportListAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// The printer row, position 3, logs no click event here.
				if (position == 0) {
					ElreVan_Api_CollectInfo2.logClickEvent("dwg_export_pic");
				} else if (position == 1) {
					ElreVan_Api_CollectInfo2.logClickEvent("dwg_export_pdf");
				} else if (position == 2) {
					ElreVan_Api_CollectInfo2.logClickEvent("dwg_export_dwf");
				}
				ActionTipHelper.runAfterClick(view, new Runnable() {
					@Override
					public void run() {
						ZWDwgViewerActivity activity = (ZWDwgViewerActivity) ZWDwgViewerActivity.activityHolder.getActivity();
						ZWExportToolsbarFragment fragment = (ZWExportToolsbarFragment) activity.getFragmentManager()
								.findFragmentByTag("ExportToolsbar");
						if (fragment != null) {
							fragment.onItemSelected(position);
						}
					};
				});

			}
		});

		return view;
	}
}
