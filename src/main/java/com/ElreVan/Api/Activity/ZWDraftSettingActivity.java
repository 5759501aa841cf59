/*
 * Shows the drafting settings for the open drawing and writes back only the ones the user changed
 * when the screen closes. onCreate reads the current colour index, linetype name, both linetype
 * scales and lineweight display through ZWDwgJni into paired original and working fields. The
 * hosted ZWDraftSettingFragment and onActivityResult change only the working copies. finish()
 * compares each pair and calls the matching ZWDwgJni setter for each difference. Two preference
 * flags are compared against values read at start and sent to the viewer through activityHolder.
 * The snapshots are saved to and restored from the instance state bundle, so pending edits survive
 * recreation.
 */
package com.ElreVan.Api.Activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.WindowInsets;
import android.widget.RelativeLayout;

import com.ElreVan.Api.Fragment.ZWDraftSettingFragment;
import com.ElreVan.Api.Fragment.ZWLineTypeSettingFragment;
import com.ElreVan.Api.Jni.ZWDwgJni;
import com.ElreVan.Api.R;
import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.publicApi.ElreVan_Api_CollectInfo2;
import com.ElreVan.Api.publicApi.ElreVan_Api_User;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;

import app.error.TaskQueueProvider;
import app.error.ActivityTaskQueue;

import java.util.HashMap;

public class ZWDraftSettingActivity extends ZWBaseActivity implements TaskQueueProvider {
	/**
	 * Shared static queue returned by getTaskQueue; it refers to this activity only between
	 * onResume and onPause and holds null otherwise.
	 */
	public static ActivityTaskQueue activityRef = new ActivityTaskQueue();
	/**
	 * Each original field keeps the value read when the screen first opened and its partner keeps
	 * the working value; finish() applies a working value only when it differs. colorRgb is just
	 * the display colour for the fragment's colour button.
	 */
	private int originalColorIndex = 0;
	private int colorRgb = 0;
	private int colorIndex = 0;
	
	private String originalLineType;
	private String lineTypeName;
	
	private double originalLtScale;
	private double ltScale;
	
	private boolean originalShowLweight;
	private boolean showLweight;
	
	private double originalCeLtScale;
	private double ceLtScale;
	
	/**
	 * Preference values read at first creation, so finish() can tell whether the user toggled them
	 * on this screen.
	 */
	boolean initialAnnotationImage;
	boolean initialCoordinateSystem;
	
	/**
	 * Records the given action as the "data1" entry of an "assist_set" event in the sFuncResult
	 * category.
	 */
	private void logAssistEvent(String action) {
		HashMap<String, String> eventData = new HashMap<String, String>();
		eventData.put("data1", action);
		ElreVan_Api_CollectInfo2.logEvent(ElreVan_Api_CollectInfo2.sFuncResult, "assist_set", eventData);
	}
	
	@Override
	public ActivityTaskQueue getTaskQueue() {
		return activityRef;
	}
	
	@Override
	public void finish() {
		// Apply the settings changed on this screen before closing it
		SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(this);
		
		// The default of true must match the one used in onCreate, or an absent key would look
		// like a change.
		final boolean annotationImage = prefer.getBoolean(this.getResources().getString(
				R.string.ZWAnnotationImageKey),
				true);
		// The viewer is told only on an actual toggle; for example initial true and now false
		// posts setAnnotationImageShown(false).
		if (annotationImage != initialAnnotationImage) {
			ZWDwgViewerActivity.activityHolder.post(new Runnable() {
				public void run() {
					ZWDwgViewerActivity mainActivity = (ZWDwgViewerActivity) ZWDwgViewerActivity.activityHolder
							.getActivity();
					mainActivity.setAnnotationImageShown(annotationImage);
				}
			});
		}
		
		final boolean coordinateSystem = prefer.getBoolean(this.getResources().getString(
				R.string.ZWCoordinatedSystemKey),
				false);
		if (coordinateSystem != initialCoordinateSystem) {
			ZWDwgViewerActivity.activityHolder.post(new Runnable() {
				public void run() {
					ZWDwgViewerActivity mainActivity = (ZWDwgViewerActivity) ZWDwgViewerActivity.activityHolder
							.getActivity();
					mainActivity.setCoordinateSystemShown(coordinateSystem);
				}
			});
		}
		
		// The index is applied, not colorRgb; the RGB value only drives the button display.
		if (colorIndex != originalColorIndex) {
			ZWDwgJni.switchCeColorByIndex(colorIndex);
		}
		
		// A null or empty name is never sent, so a cleared selection leaves the drawing's current
		// linetype as it was.
		if (!TextUtils.isEmpty(lineTypeName) && !lineTypeName.equals(originalLineType)) {
			ZWDwgJni.setCurrentLType(lineTypeName);
		}
		
		// Doubles are compared exactly, so any difference, however small, triggers setLTScale.
		if (ltScale != originalLtScale) {
			ZWDwgJni.setLTScale(ltScale);
		}
		
		if (ceLtScale != originalCeLtScale) {
			ZWDwgJni.setCeLTScale(ceLtScale);
		}
		
		if (showLweight != originalShowLweight) {
			ZWDwgJni.setShowLweight(showLweight);
		}
		
		// Called last so every write-back above has been issued before the activity closes.
		super.finish();
	}
	
	@Override
	protected void applyInsetMargins(int left, int right, int top, int bottom) {
		// Insets become margins on FragmentContainer, which keeps the hosted fragments clear of
		// system bars and cut-outs.
		RelativeLayout fragmentContainer = (RelativeLayout) findViewById(R.id.FragmentContainer);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) fragmentContainer.getLayoutParams();
		lp.topMargin = top;
		lp.leftMargin = left;
		lp.rightMargin = right;
		lp.bottomMargin = bottom;
		fragmentContainer.setLayoutParams(lp);
	}
	
	@Override
	protected void applyWindowInsets(WindowInsets windowInsets) {
		super.applyWindowInsets(windowInsets);
		// Kept so getWindowInsets can give the latest insets to fragments that ask for them later.
		lastInsets = windowInsets;
		// The linetype fragment gets the insets only while it is attached under its tag; otherwise
		// there is nothing to update.
		ZWLineTypeSettingFragment fragment = (ZWLineTypeSettingFragment)getFragmentManager().findFragmentByTag("LineTypeSettingFragment");
		if (fragment != null) {
			fragment.setWindowInsets(windowInsets);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The fragment may not be attached, so every branch checks for null before updating its
		// views.
		ZWDraftSettingFragment fragment = (ZWDraftSettingFragment)this.getFragmentManager().findFragmentByTag("DraftSettingFragment");
		// Request code 1 is the colour pick: "PickedColor" becomes the working index, defaulting
		// to 0 when missing.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				colorIndex = data.getIntExtra("PickedColor", 0);
				// The RGB is looked up from the palette only to repaint the button; the index
				// itself is applied in finish().
				colorRgb = (int) ZWDwgJni.getColorAtPaletteIndex(colorIndex);
				if (fragment != null) {
					fragment.setColorButtonColor(colorRgb);
				}
				logAssistEvent("color");
			}
		}
		else if (requestCode == 2) {
			if (resultCode == Activity.RESULT_OK) {
				// The precision is stored as a string and committed synchronously, then parsed;
				// Integer.parseInt requires a decimal integer string here.
				String value = data.getStringExtra("SelectedValue");
				SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(this);
				SharedPreferences.Editor editor = prefer.edit();
				editor.putString(this.getResources().getString(R.string.ZWPrecisionKey), value);
				editor.commit();
				
				ZWString.setUnitPrecision(Integer.parseInt(value));
				
				if (fragment != null) {
					fragment.setPrecisionText(value);
				}
				
				logAssistEvent("precision");
			}
		}
		else if (requestCode == 3) {
			if (resultCode == Activity.RESULT_OK) {
				String value = data.getStringExtra("SelectedValue");
				SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(this);
				SharedPreferences.Editor editor = prefer.edit();
				// The interval is committed before the viewer task is posted, so it is already
				// stored when that task runs.
				editor.putString(this.getResources().getString(R.string.ZWAutosaveIntervalKey), value);
				editor.commit();
				
				ZWDwgViewerActivity.activityHolder.post(new Runnable() {
					public void run() {
						ZWDwgViewerActivity mainActivity = (ZWDwgViewerActivity) ZWDwgViewerActivity.activityHolder
								.getActivity();
						mainActivity.updateAutosaveInterval();
					}
				});
				
				logAssistEvent("autosave");
			}
		}
		else if (requestCode == 1303) {
			if (resultCode == Activity.RESULT_OK) {
				// Request code 1303 opens the premium details for the feature named in the result.
				String featureName = data.getStringExtra("FeatureName");
				ElreVan_Api_User.shareInstance().showPremiumVersionDetailFromActivity(ZWDraftSettingActivity.this, featureName, null);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.draftsettinglayout);
		setupWindow();
		ElreVan_Api_Utility.onAppStart(this);
		
		// Without an open drawing the screen closes at once; the return skips every ZWDwgJni read
		// below.
		if (ZWDwgViewerActivity.currentFilePath == null) {
			this.finish();
			return;
		}
		
		// Both original and working values are restored, so a change not yet applied still counts
		// as a change in finish().
		if (savedInstanceState != null) {
			originalColorIndex = savedInstanceState.getInt("sColorIndex");
			colorIndex = savedInstanceState.getInt("sColorIndexNew");
			colorRgb = savedInstanceState.getInt("sColorRgb");
			
			originalLineType = savedInstanceState.getString("sCLineType");
			lineTypeName = savedInstanceState.getString("sCLineTypeNew");
			
			originalShowLweight = savedInstanceState.getBoolean("ShowLweight");
			showLweight = savedInstanceState.getBoolean("ShowLweightNew");
			
			originalLtScale = savedInstanceState.getDouble("LTScale");
			ltScale = savedInstanceState.getDouble("LTScaleNew");
			
			originalCeLtScale = savedInstanceState.getDouble("CELTScale");
			ceLtScale = savedInstanceState.getDouble("CELTScaleNew");
			
			// The default of true mirrors the preference default used at first creation.
			initialAnnotationImage = savedInstanceState.getBoolean("AnnotationImage", true);
			initialCoordinateSystem = savedInstanceState.getBoolean("CoordinateSystem");
		}
		else {
			SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(this);
			initialAnnotationImage = prefer.getBoolean(this.getResources().getString(
					R.string.ZWAnnotationImageKey),
					true);
			initialCoordinateSystem = prefer.getBoolean(this.getResources().getString(
					R.string.ZWCoordinatedSystemKey),
					false);
			
			originalColorIndex = ZWDwgJni.getCeColorIndex();
			colorIndex = originalColorIndex;
			// An index of -1 means the colour has no palette entry, so the RGB is read directly
			// instead of looked up.
			if (originalColorIndex == -1) {
				colorRgb = (int)ZWDwgJni.getCeColorRGB();
			}
			else {
				colorRgb = (int) ZWDwgJni.getColorAtPaletteIndex(originalColorIndex);
			}
			
			originalLineType = ZWDwgJni.getCLtypeName();
			lineTypeName = originalLineType;
			
			originalShowLweight = ZWDwgJni.isShowLweight();
			showLweight = originalShowLweight;
			
			originalLtScale = ZWDwgJni.getLTScale();
			ltScale = originalLtScale;
			
			originalCeLtScale = ZWDwgJni.getCeLTScale();
			ceLtScale = originalCeLtScale;
		}
		
		// The tag lookup prevents a second fragment after recreation, because FragmentManager
		// restores the one added earlier.
		Fragment fragment = this.getFragmentManager().findFragmentByTag("DraftSettingFragment");
		if (fragment == null) {
			FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
			fragment = new ZWDraftSettingFragment();
			transaction.add(R.id.FragmentContainer, fragment, "DraftSettingFragment");
			transaction.commit();
		}
		
		ElreVan_Api_CollectInfo2.logEvent(ElreVan_Api_CollectInfo2.sPageShow, "assist_set", null);
	}
	
	@Override
	public void onDestroy() {
		// Closes any child activity still open that was started with request code 2, the precision
		// picker.
		this.finishActivity(2);
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		// Cleared before super.onPause so the queue no longer refers to a paused activity.
		activityRef.setActivity(null);
		super.onPause();
		ElreVan_Api_Utility.onPause(this);
	}
	
	@Override
	public void onResume() {
		ElreVan_Api_Utility.onResume(this);
		super.onResume();
		activityRef.setActivity(this);
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Keys must match the ones read in onCreate; both halves of every pair are stored.
		savedInstanceState.putInt("sColorIndex", originalColorIndex);
		savedInstanceState.putInt("sColorIndexNew", colorIndex);
		savedInstanceState.putInt("sColorRgb", colorRgb);
		savedInstanceState.putString("sCLineType", originalLineType);
		savedInstanceState.putString("sCLineTypeNew", lineTypeName);
		savedInstanceState.putBoolean("ShowLweight", originalShowLweight);
		savedInstanceState.putBoolean("ShowLweightNew", showLweight);
		savedInstanceState.putDouble("LTScale", originalLtScale);
		savedInstanceState.putDouble("LTScaleNew", ltScale);
		savedInstanceState.putDouble("CELTScale", originalCeLtScale);
		savedInstanceState.putDouble("CELTScaleNew", ceLtScale);
		savedInstanceState.putBoolean("AnnotationImage", initialAnnotationImage);
		savedInstanceState.putBoolean("CoordinateSystem", initialCoordinateSystem);
	}
	
	public double getCeLtScale() {
		return ceLtScale;
	}

	public String getLineTypeName() {
		return lineTypeName;
	}

	public int getColorIndex() {
		return colorIndex;
	}
	
	public int getColorRgb() {
		return colorRgb;
	}
	
	public double getLtScale() {
		return ltScale;
	}
	
	public WindowInsets getWindowInsets() {
		return lastInsets;
	}

	/**
	 * Setters change only working values; ZWDwgJni is updated in finish(). Only setLineTypeName
	 * also logs an event.
	 */
	public void setCeLtScale(double ceLtScale) {
		this.ceLtScale = ceLtScale;
	}
	
	public void setLineTypeName(String lineTypeName) {
		this.lineTypeName = lineTypeName;
		logAssistEvent("linetype");
	}
	
	public void setLtScale(double ltScale) {
		this.ltScale = ltScale;
	}
}
