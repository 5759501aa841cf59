/*
 * Supplies the rows of the local-files collection widget. onCreate and onDataSetChanged reload
 * mFilePath through ZWWidgetManager. getCount counts the non-null slots. getViewAt builds a row
 * with the file name, an icon picked from that name, and a fill-in intent carrying the full path
 * and the LOCAL type.
 */
package com.BraroTra.ZWCAD.AppWidget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.BraroTra.ZWCAD.Utilities.ZWWidgetManager;

class ZWLocalRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory{
	private Context mContext;
	/**
	 * Four fixed slots. A null slot means no entry and is not counted by getCount.
	 */
	private String[] mFilePath = new String[4];

	public ZWLocalRemoteViewsFactory(Context context, Intent intent) {
		mContext = context;
	}
	@Override
	public void onCreate() {
		ZWWidgetManager.loadWidgetPaths(mContext, mFilePath, ZWWidgetManager.Type.LOCAL);
	}

	@Override
	public void onDataSetChanged() {
		ZWWidgetManager.loadWidgetPaths(mContext, mFilePath, ZWWidgetManager.Type.LOCAL);
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public int getCount() {
		int size = 0;
		for(int index = 0; index < mFilePath.length; index++) {
			if(mFilePath[index] != null)
				size++;
		}
		return size;
	}

	@Override
	public RemoteViews getViewAt(int position) {
		// Row n reads mFilePath[n] directly, so rows line up with array slots by index.
		RemoteViews remoteView = new RemoteViews(mContext.getPackageName(), R.layout.widgetitem);
		String filePath = ZWString.lastPathComponent(mFilePath[position]);
		remoteView.setTextViewText(R.id.file_path, filePath);
		// The icon is chosen from the last path component, not from the full path.
		remoteView.setImageViewResource(R.id.widgetIcon, ZWWidgetManager.getFileIconResId(filePath));
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("FilePath", mFilePath[position]);
		bundle.putSerializable("FileType", ZWWidgetManager.Type.LOCAL);
		intent.putExtras(bundle);
		// On a click, the fill-in intent is merged into the collection's pending-intent template,
		// so the receiver gets FilePath and FileType LOCAL for that row.
		remoteView.setOnClickFillInIntent(R.id.widgetOne, intent);
		return remoteView;
	}
	@Override
	public RemoteViews getLoadingView() {
		// Returning null lets the widget host use its default loading view.
		return null;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public long getItemId(int position) {
		// Ids are the slot positions, which do not move between reloads, so hasStableIds reports
		// true.
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

}
