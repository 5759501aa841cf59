package com.BraroTra.ZWCAD.AppWidget;

import android.content.Intent;
import android.widget.RemoteViewsService;

import com.BraroTra.ZWCAD.Utilities.ZWWidgetManager;

/**
 * Gives the widget's lists their rows: the cloud list when the intent's FileType is CLOUD, else
 * the local list.
 */
public class ZWWidgetService extends RemoteViewsService {
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		if (intent.getSerializableExtra("FileType") == ZWWidgetManager.Type.CLOUD) {
			return new ZWCloudRemoteViewsFactory(getApplicationContext(), intent);
		}
		return new ZWLocalRemoteViewsFactory(getApplicationContext(), intent);
	}
}
