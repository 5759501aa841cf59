/*
 * Base Activity that locks the screen to portrait unless ElreVan_Api_Utility.isPad() reports a
 * pad, in which case the default orientation is kept.
 */
package com.ElreVan.Api.Activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;

public abstract class ZWScreenMatchingActivity extends ZWBaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!ElreVan_Api_Utility.isPad()) {
			 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} 
	}

}
