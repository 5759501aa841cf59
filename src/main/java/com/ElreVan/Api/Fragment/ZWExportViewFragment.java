/*
 * Shows the export settings screen inside ZWExportActivity and shares that activity's PlotOptions
 * object, so chooser results and saves act on one set of settings. Lifecycle order matters.
 * onCreate fetches the settings and the device type, which onCreateView needs for the action bar
 * title. onCreateView assigns listView, which onActivityCreated then fills with the adapter. Each
 * row launches a chooser activity. The right button saves the settings and finishes the activity
 * with RESULT_OK. The left button finishes it with RESULT_CANCELED. refreshList redraws the rows
 * and does nothing before the adapter exists.
 */
package com.ElreVan.Api.Fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ElreVan.Api.Activity.ZWDwgOperationWithTitleActivity;
import com.ElreVan.Api.Activity.ZWExportActivity;
import com.ElreVan.Api.R;
import app.error.PlotOptions;
import com.ElreVan.Api.publicApi.ElreVan_Api_CollectInfo2;
import com.ElreVan.Api.publicApi.ElreVan_Api_User;

import java.util.ArrayList;

/**
 * Lists the four export options (option indexes 1 to 4) from the host activity's PlotOptions.
 * Tapping a row opens a chooser for that option. The right button saves and applies the settings,
 * then finishes the activity with the chosen export device.
 */
public class ZWExportViewFragment extends Fragment
{
	private ListView listView;
	private ExportOptionAdapter adapter;
	private PlotOptions exportSettings;

	/**
	 * Device type captured once in onCreate. isEnabled uses it to decide which rows are disabled.
	 */
	private int exportType;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Retaining the instance keeps its fields across configuration changes, so onCreate, and
		// with it the page-show event, does not run again on rotation.
		setRetainInstance(true);
		exportSettings = ((ZWExportActivity) getActivity()).getExportSettings();
		exportType = exportSettings.getValueAt(0);
		// Device types 3 and 4 have no page name, so the event is logged with a null name.
		String pageName = null;
		switch (exportType)
		{
		case 0:
			pageName = "2jpeg";
			break;
		case 1:
			pageName = "2dwf";
			break;
		case 2:
			pageName = "2pdf";
			break;
		default:
			break;
		}
		ElreVan_Api_CollectInfo2.logEvent(ElreVan_Api_CollectInfo2.sPageShow, pageName, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		adapter = new ExportOptionAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// List positions 0 to 3 map to option indexes 1 to 4, the same mapping as
				// getItemId.
				int optionIndex = position + 1;
				exportSettings.saveToPreferences(getActivity());
				Intent intent = new Intent(getActivity(), ZWDwgOperationWithTitleActivity.class);
				ArrayList<Integer> optionIndexArray = new ArrayList<Integer>();
				ArrayList<String> optionTextArray = new ArrayList<String>();
				// For example, an option with three choices produces the index list [0, 1, 2] and
				// the three matching choice texts, in the same order.
				for (int i = 0; i < exportSettings.getChoiceCount(optionIndex); ++i)
				{
					optionTextArray.add(exportSettings.getChoice(optionIndex, i));
					optionIndexArray.add(i);
				}

				intent.putIntegerArrayListExtra("OptionIndexArray", optionIndexArray);
				intent.putStringArrayListExtra("OptionTextArray", optionTextArray);
				intent.putExtra("SelectedIndex", exportSettings.getValue(optionIndex));
				intent.putExtra("ExportParameterOption", optionIndex);
				intent.putExtra("OptionTitle", exportSettings.getLabelId(optionIndex));
				// Launched from the activity with request code 1, so the chosen value comes back
				// to the activity's onActivityResult rather than to this fragment.
				getActivity().startActivityForResult(intent, 1);
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.listview_withtitlecenter, container, false);
		this.listView = (ListView) view.findViewById(R.id.listView);
		ZWCommonActionbarCenter actionbar = (ZWCommonActionbarCenter) view.findViewById(R.id.actionbar);
		
		actionbar.setRightBtnText(getResources().getString(R.string.Export));
		actionbar.setRightBtnTextColor(getResources().getColor(R.color.lightblue));
		
		// Relies on exportSettings already being set in onCreate, which runs before onCreateView.
		int exportDevice = exportSettings.getValueAt(0);
		if (exportDevice == 4)
			actionbar.setTitle(getResources().getString(R.string.ExportOption));
		else
		{
			String info = null;
			if (exportDevice == 0)
				info = " " + getString(R.string.Image);
			else if (exportDevice == 1)
				info = " DWF";
			else if (exportDevice == 2)
				info = " PDF";
			else if (exportDevice == 3)
				info = " OBJ";
			actionbar.setTitle(getString(R.string.ExportToH)+info);
		}

		actionbar.setLeftBtnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				cancel();
			}
		});
		
		actionbar.setRightBtnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Read again at click time rather than using exportType. Any value outside 0 to 4
				// keeps the image identifier as the default.
				int exportDevice = exportSettings.getValueAt(0);
				String exportId =  "ExportTools_Image_Done";
				switch(exportDevice)
				{
				case 0:
					exportId = "ExportTools_Image_Done";
					break;
				case 1:
					exportId = "ExportTools_DWF_Done";
					break;
				case 2:
					exportId = "ExportTools_PDF_Done";
					break;
				case 3:
					exportId = "ExportTools_OBJ";
					break;
				case 4:
					exportId = "ExportTools_Printer";
					break;
				}
				// Settings are saved before the premium check, so they are stored even if the
				// Runnable does not run.
				exportSettings.saveToPreferences(getActivity());
				exportSettings.saveExportParameters();
				ElreVan_Api_User.shareInstance().checkPremiumFeatureAndRun(getActivity(),exportId,new Runnable() {
					@Override
					public void run() {
						// The result is set on the activity from activityHolder rather than on
						// getActivity().
						Activity activity = ZWExportActivity.activityHolder.getActivity();
						Intent data = new Intent();
						data.putExtra("ExportDevice", exportSettings.getValueAt(0));
						activity.setResult(Activity.RESULT_OK, data);
						activity.finish();
					}
				});

			}
		});
		return view;
	}

	public void refreshList()
	{
		if(adapter!=null)
			adapter.notifyDataSetChanged();
	}
	/**
	 * Cached on each row view through setTag, so recycled rows skip the findViewById lookups.
	 */
	private static class ViewHolder
	{
		public TextView titleView;
		public TextView contentView;
	}

	private static ViewHolder createViewHolder(View v)
	{
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.titleView = (TextView) v.findViewById(R.id.infoTitle);
		viewHolder.contentView = (TextView) v.findViewById(R.id.infoContent);
		// Every row shows the value text and the infoMore view, because every row opens a chooser.
		viewHolder.contentView.setVisibility(View.VISIBLE);
		v.findViewById(R.id.infoMore).setVisibility(View.VISIBLE);
		
		return viewHolder;
	}

	private void bindView(View v, int position)
	{
		int optionIndex = (int) adapter.getItemId(position);

		ViewHolder viewHolder = (ViewHolder) v.getTag();
		viewHolder.titleView.setText(getResources().getString(exportSettings.getLabelId(optionIndex)));
		viewHolder.contentView.setText(exportSettings.getValueText(optionIndex));

		// Disabled rows are drawn in textcolor5. ListView also delivers no item clicks for them,
		// so their chooser cannot be opened.
		if (adapter.isEnabled(position))
		{
			viewHolder.titleView.setTextColor(getResources().getColor(R.color.zw5_textcolor1));
			viewHolder.contentView.setTextColor(getResources().getColor(R.color.zw5_textcolor2));
		}
		else
		{
			viewHolder.titleView.setTextColor(getResources().getColor(R.color.zw5_textcolor5));
			viewHolder.contentView.setTextColor(getResources().getColor(R.color.zw5_textcolor5));
		}
	}

	private class ExportOptionAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			// Fixed at four rows, one for each option index 1 to 4. Index 0 holds the device type
			// and is not listed.
			return 4;
		}

		@Override
		public Object getItem(int position)
		{
			int optionIndex = (int) getItemId(position);
			return getResources().getString(exportSettings.getLabelId(optionIndex));
		}

		@Override
		public long getItemId(int position)
		{
			return position+1;
		}

		@Override
		public int getItemViewType(int position)
		{
			return 0;
		}

		@Override
		public int getViewTypeCount()
		{
			return 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.simplelistrow, null);
				convertView.setTag(createViewHolder(convertView));
			}

			// The last row hides its divider; every other row shows one.
			int dividerVisibility = (position == (getCount() - 1)) ? View.GONE : View.VISIBLE;
			convertView.findViewById(R.id.dividerView).setVisibility(dividerVisibility);

			bindView(convertView, position);
			return convertView;
		}

		@Override
		public boolean isEnabled(int position)
		{
			// For device type 4, positions 1 and 3 (options 2 and 4) are disabled. For type 0,
			// positions 0 and 3 (options 1 and 4) are disabled.
			if (exportType == 4)
			{
				if (position == 1
						|| position == 3)
					return false;
			}

			if (exportType == 0)
			{
				if (position == 0
						|| position == 3
				)
					return false;
			}
			return true;
		}
	}

	public void cancel()
	{
		// Finishes without saving, so changes made through the choosers are not written by this
		// path.
		getActivity().setResult(Activity.RESULT_CANCELED);
		getActivity().finish();
	}
}
