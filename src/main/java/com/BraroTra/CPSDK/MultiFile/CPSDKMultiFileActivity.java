/*
 * Shows the files held by the MultiFileManager singleton and lets the user switch to one, close
 * one, or open another, then reports the choice back to the caller through the activity result.
 * The adapter reads the count and paths from the manager on every call, so the list always mirrors
 * the manager's current state, and bindRow fills each row. Tapping a row other than the current
 * one returns its path and metadata type with RESULT_OK. The right action-bar button calls commit
 * and returns RESULT_OK with no extras, and the left one returns RESULT_CANCELED. "Open other"
 * starts a picker with request code 1, and onActivityResult forwards the picked file as this
 * screen's own result.
 */
package com.BraroTra.CPSDK.MultiFile;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.BraroTra.CPSDK.Activity.ZWScreenMatchingActivity;
import com.BraroTra.CPSDK.CPSDKApplication;
import com.BraroTra.CPSDK.Fragment.ZWCommonActionbar;
import com.BraroTra.CPSDK.R;
import com.BraroTra.CPSDK.Utilities.FileNameHelper;
import com.BraroTra.CPSDK.Utilities.ScreenUtils;
import com.BraroTra.CPSDK.Utilities.ZWFileTypeManager;
import com.BraroTra.CPSDK.View.ZWImageButton;

public class CPSDKMultiFileActivity extends ZWScreenMatchingActivity
{
	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	private class ViewHolder
	{
		ImageView itemImage;
		TextView itemTitle;
		ZWImageButton closeItem;
	}
	
	/**
	 * Keeps no data of its own: every method asks the manager, so calling notifyDataSetChanged
	 * after a change is enough to refresh the list.
	 */
	private class FileListAdapter extends BaseAdapter
	{

		@Override
		public Object getItem(int arg0)
		{
			return MultiFileManager.getInstance().getFilePath(arg0);
		}

		@Override
		public long getItemId(int arg0)
		{
			// Ids are just positions, so they shift when an earlier file is removed.
			return arg0;
		}

		@Override
		public int getCount()
		{
			return MultiFileManager.getInstance().getCount();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
				// Only a newly inflated row hides moreItem, and a recycled row keeps it hidden.
				// The close button's visibility is set again in bindRow on every bind.
				if(convertView == null)
				{
					convertView = LayoutInflater.from(CPSDKMultiFileActivity.this).inflate(R.layout.simplefilelistrow, parent, false);
					
					holder = new ViewHolder();
					holder.itemImage = (ImageView) convertView.findViewById(R.id.item_image);
					holder.itemTitle = (TextView) convertView.findViewById(R.id.item_text);
					holder.closeItem = (ZWImageButton) convertView.findViewById(R.id.closeItem);
					holder.closeItem.setVisibility(View.VISIBLE);
					View moreView = convertView.findViewById(R.id.moreItem);
					moreView.setVisibility(View.GONE);
					
					convertView.setTag(holder);
				}else{
					holder = (ViewHolder) convertView.getTag();
				}
				
				// Binding runs for recycled rows too, because a reused view still shows the data
				// of whatever position it held before.
				CPSDKMultiFileActivity.this.bindRow(holder, position);
				
			
			return convertView;
		}
		
	}
	
	private ListView fileList;
	private FileListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.multifilelayout);
		ScreenUtils.setupWindow(this);
		ActionBar actionBar = getActionBar();
		// getActionBar can return null depending on the theme. The layout's ZWCommonActionbar
		// serves as the title bar instead.
		if(actionBar != null)
			actionBar.hide();
		
		ZWCommonActionbar actionBarView = (ZWCommonActionbar) findViewById(R.id.multifile_title);
		
		actionBarView.setLeftBtnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
			
		});
		
		actionBarView.setRightBtnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// commit runs before finish, so it has completed before the caller gets RESULT_OK.
				// Unlike a row tap, this result carries no intent.
				MultiFileManager.getInstance().commit();
				setResult(Activity.RESULT_OK);
				finish();
			}
			
		});
		
		fileList = (ListView) findViewById(R.id.multifile_filelist);
		adapter = new FileListAdapter();
		fileList.setAdapter(adapter);
		fileList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Tapping the file that is already current does nothing and leaves this screen
				// open.
				if(arg2 == MultiFileManager.getInstance().getCurrentIndex())
					return;
					
				String filePath = MultiFileManager.getInstance().getFilePath(arg2);
				int metaDataType = MultiFileManager.getInstance().getMetaDataType(arg2);
				
				// These two extras use the same keys as the result built in onActivityResult, so
				// the caller reads both results the same way.
				Intent returnIntent = new Intent();
				returnIntent.putExtra("FilePath", filePath);
				returnIntent.putExtra("MetaDataType", metaDataType);
				setResult(Activity.RESULT_OK, returnIntent);
				finish();
			}
		
		});
		
		findViewById(R.id.multifile_openother).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0)
			{
				// The cast throws ClassCastException unless the app's Application class is a
				// CPSDKApplication.
				final CPSDKApplication application = (CPSDKApplication)(CPSDKMultiFileActivity.this.getApplicationContext());
				// Request code 1 is handled in onActivityResult
				application.getConfig().openFile(CPSDKMultiFileActivity.this, ZWFileTypeManager.FileType.UNKNOWN, 1);
			}
			
		});
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// releaseWindow runs after super.onPause here, while restoreWindow runs before
		// super.onResume.
		ScreenUtils.releaseWindow(this);
	}
	
	@Override
	public void onResume()
	{
		ScreenUtils.restoreWindow(this);
		super.onResume();
	}
	
	@Override
	public void onBackPressed()
	{
		// This only defers to the default handling, which finishes the activity with
		// RESULT_CANCELED unless a result was set earlier.
		super.onBackPressed();
	}
	
	private void bindRow(final ViewHolder holder, final int position)
	{
		String filePath = MultiFileManager.getInstance().getFilePath(position);
		// getFileIcon returns 0 for an extension not in its table.
		holder.itemImage.setImageResource(ZWFileTypeManager.getFileIcon(filePath));
		
		String title = FileNameHelper.getDisplayName(filePath);
		holder.itemTitle.setText(title);
		
		// The current file cannot be closed and is highlighted
		if(position == MultiFileManager.getInstance().getCurrentIndex())
		{
			holder.closeItem.setVisibility(View.GONE);
			// The highlight is applied to the close button's parent, so the row layout must place
			// closeItem directly inside a LinearLayout.
			LinearLayout parent = (LinearLayout) holder.closeItem.getParent();
			Resources resources = getResources();
			parent.setBackgroundColor(resources.getColor(R.color.zw_light_blue));
		}else{
			// Both branches set visibility and background because rows are recycled. A view last
			// used for the current file must get its close button back and its background reset to
			// white.
			holder.closeItem.setVisibility(View.VISIBLE);
			// The listener captures the position at bind time. After removeAt,
			// notifyDataSetChanged rebinds the visible rows with fresh listeners. For example,
			// with three files, removing index 1 moves the old index 2 to 1, and its row's
			// listener is rebound to 1.
			holder.closeItem.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View arg0)
				{
					MultiFileManager.getInstance().removeAt(position);
					
					adapter.notifyDataSetChanged();
				}
				
			});
			LinearLayout parent = (LinearLayout) holder.closeItem.getParent();
			Resources resources = getResources();
			parent.setBackgroundColor(resources.getColor(R.color.zw_white));
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any other request code, or a cancelled picker, leaves this screen open.
		if(requestCode == 1 
			&& resultCode == Activity.RESULT_OK)
		{
			Bundle bundle = data.getExtras();
			String filePath = bundle.getString("FilePath");
			// Bundle.getInt yields 0 if the picker's result has no MetaDataType.
			int metaDataType = bundle.getInt("MetaDataType");
			
			// A fresh intent forwards only these two keys, not every extra the picker returned.
			Intent returnIntent = new Intent();
			returnIntent.putExtra("FilePath", filePath);
			returnIntent.putExtra("MetaDataType", metaDataType);
			setResult(Activity.RESULT_OK, returnIntent);
			finish();
		}
	}
	
	

}
