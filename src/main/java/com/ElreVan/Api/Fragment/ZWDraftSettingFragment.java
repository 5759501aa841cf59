/*
 * Builds the drawing-assistance settings screen and links each control to a stored preference, the
 * native drawing engine through ZWDwgJni, or a child screen. Controls are wired up in
 * onViewStateRestored, after onCreateView has inflated the layout, so each rebuilt view gets fresh
 * listeners. Because the instance is retained, fields such as snapModeRow and fileUnitGroup always
 * point at the current view's widgets. Color and precision choices are started with
 * startActivityForResult on the host activity, and the public setters let that activity push the
 * chosen values back into this screen. Most toggles also record an "assist_set" analytics event.
 */
package com.ElreVan.Api.Fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ElreVan.Api.Activity.ZWColorPickerActivity;
import com.ElreVan.Api.Activity.ZWDraftSettingActivity;
import com.ElreVan.Api.Activity.ZWDwgOperationWithTitleActivity;
import com.ElreVan.Api.Activity.ZWDwgViewerActivity;
import com.ElreVan.Api.Jni.ZWDwgJni;
import com.ElreVan.Api.R;
import com.ElreVan.Api.View.ZWColorButton;
import com.ElreVan.Api.View.ZWRangeBarView;
import com.ElreVan.Api.View.ZWSettingRow;
import com.ElreVan.Api.publicApi.ElreVan_Api_CollectInfo2;
import com.ElreVan.Api.publicApi.ElreVan_Api_User;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;

import app.error.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tips.ActionTipHelper;

public class ZWDraftSettingFragment extends Fragment {
	
	/**
	 * Logs an "assist_set" event that carries only the item id under "data1", for settings whose
	 * change has no on/off state, such as the autosave interval.
	 */
	private void logAssistSetting(String itemId)  {
		HashMap<String, String> back = new HashMap<String, String>();
		back.put("data1",itemId);			
		ElreVan_Api_CollectInfo2.logEvent(ElreVan_Api_CollectInfo2.sFuncResult, "assist_set",back);
	}
	
	/**
	 * Same event as logAssistSetting, with "data2" set to "on" or "off" from isOn. The Boolean is
	 * unboxed, so it must not be null.
	 */
	private void logAssistSettingState(String itemId,Boolean isOn)  {
		HashMap<String, String> back = new HashMap<String, String>();
		back.put("data1",itemId);	
		back.put("data2",isOn.booleanValue() ? "on" : "off");
		ElreVan_Api_CollectInfo2.logEvent(ElreVan_Api_CollectInfo2.sFuncResult, "assist_set",back);
	}
	
	private ZWSettingRow snapModeRow;
	private ZWSettingRow polarTrackRow;
	private ZWSettingRow orthoModeRow;
	
	private TextView lineTypeValue;
	private TextView precisionValue;
	private ZWColorButton colorButton;
	
	private ZWRangeBarView autosaveIntervalBar;
	private List<Integer> autosaveIntervals;
	private ZWSettingRow fileUnitRow;
	
	private LinearLayout fileUnitGroup;
	private TextView millimeterUnitView;
	private TextView inchUnitView;
	private ViewTreeObserver.OnDrawListener fileUnitDrawListener;
	/**
	 * Set only for the moment the premium callback re-checks the annotation-image switch, so that
	 * the switch's own listener returns early instead of reverting the switch and asking for the
	 * premium check again.
	 */
	private boolean annotationImageConfirmed;
	
	
	/**
	 * Splits a packed color value the same way onViewStateRestored does. The low byte goes first,
	 * then bits 8–15, then bits 16–23. For example, 0x00336699 gives 153, 102, 51.
	 */
	public void setColorButtonColor(int colorValue) {
		colorButton.setFillColor(colorValue & 0x000000ff, (colorValue & 0x0000ff00) >> 8, (colorValue & 0x00ff0000) >> 16);
	}
	
	/**
	 * Highlights the millimeter or inch label from the stored drawing unit, where 0 selects
	 * millimeter and any other value selects inch. With no stored value, the default is 0 when
	 * isZhCN is true and 1 otherwise. The fileUnitGroup click listener calls this again after each
	 * toggle.
	 */
	public void updateUnitButtons() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
		int defaultUnit = (ElreVan_Api_Utility.isZhCN()) ? 0 : 1;
		int unit = preferences.getInt(getResources().getString(R.string.ZWDefaultDrawingUnitKey), defaultUnit);
		
		if (unit == 0) {
			millimeterUnitView.setBackgroundResource(R.drawable.unit_round12_bg_selected);
			millimeterUnitView.setTextColor(getResources().getColor(R.color.zw5_white));
			inchUnitView.setBackgroundResource(0);
			inchUnitView.setTextColor(getResources().getColor(R.color.zw5_textcolor5));
		}
		else {
			inchUnitView.setBackgroundResource(R.drawable.unit_round12_bg_selected);
			inchUnitView.setTextColor(getResources().getColor(R.color.zw5_white));
			millimeterUnitView.setBackgroundResource(0);
			millimeterUnitView.setTextColor(getResources().getColor(R.color.zw5_textcolor5));
		}
	}
	
	/**
	 * Replaces only the displayed text; the stored precision is not written here.
	 */
	public void setPrecisionText(String precision) {
		precisionValue.setText(precision);
	}
	
	public ZWDraftSettingFragment() {
		super();
	}
	
	@Override
	public void onDestroyView() {
		// The draw listener holds references to this fragment's views, so it is detached here.
		// Otherwise it would keep posting layout updates after the view is gone.
		if (fileUnitGroup != null && fileUnitDrawListener != null) {
			fileUnitGroup.getViewTreeObserver().removeOnDrawListener(fileUnitDrawListener);
			fileUnitDrawListener = null;
		}
		super.onDestroyView();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance across configuration changes. The view is still rebuilt, and
		// onViewStateRestored wires it again.
		setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.draftsettingview, container, false);
		ZWCommonActionbarLeft actionbar = (ZWCommonActionbarLeft)view.findViewById(R.id.actionbar);
		actionbar.setLeftBtnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The left action-bar button closes the whole hosting activity, not just this
				// fragment.
				getActivity().finish();
			}
		});

		return view;
	}
	
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);

		Activity activity = getActivity();
		View view = getView();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);

		snapModeRow = (ZWSettingRow)view.findViewById(R.id.SnapSettingRow);
		snapModeRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each row that opens a sub-screen replaces the shared FragmentContainer and adds
				// to the back stack, so Back returns to this fragment.
				FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();

				transaction.setCustomAnimations(R.animator.slide_in_right, 0, R.animator.slide_in_left, 0);

				ZWSnapModeFragment nextFragment = new ZWSnapModeFragment();
				transaction.replace(R.id.FragmentContainer, nextFragment, "SnapModeFragment");
				transaction.addToBackStack(null);
				transaction.commit();
			}
		});

		ZWSettingRow snapRow = (ZWSettingRow)view.findViewById(R.id.SnapRow);
		// The boolean returned by bindPreference sets the snap-mode row's first visibility, with
		// true as the default. The listener then keeps the row's visibility and the engine's
		// object snap in step with the switch.
		boolean snapEnabled = snapRow.bindPreference(activity, R.string.ZWSnapKey, true, new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				snapModeRow.setVisibility(isChecked ? View.VISIBLE : View.GONE);
				ZWDwgJni.setOSnap(isChecked);
            	logAssistSettingState("capture", isChecked);
			}
		});
		this.snapModeRow.setVisibility(snapEnabled ? View.VISIBLE : View.GONE);

		ZWSettingRow simMouseRow = (ZWSettingRow)view.findViewById(R.id.SimulateMouseRow);
        simMouseRow.bindPreference(activity, R.string.ZWSimulateMouseKey, true, new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				ZWDwgJni.setSimulateMouseEnabled(isChecked);
            	logAssistSettingState("mousee", isChecked);
			}
		});

        ZWSettingRow coordinatedSystemRow = (ZWSettingRow)view.findViewById(R.id.CoordinatedSystemRow);
		coordinatedSystemRow.bindPreference(activity, R.string.ZWCoordinatedSystemKey, false,
										  	   new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				ZWDwgJni.setPositionViewVisible(isChecked);
            	logAssistSettingState("coordinate", isChecked);
			}
		});

		polarTrackRow = (ZWSettingRow)view.findViewById(R.id.PolarTrackRow);
		orthoModeRow = (ZWSettingRow)view.findViewById(R.id.OrthoModeRow);
		
		// Polar tracking and ortho mode each uncheck the other row when switched on, so turning
		// one on clears the other row's switch before its own state goes to the engine.
		polarTrackRow.bindPreference(activity, R.string.ZWPolarTrackKey, true,
								  	 new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				if (checked && orthoModeRow.isChecked()) {
					orthoModeRow.setChecked(false);
				}
				
				ZWDwgJni.setPolarTracker(checked);
            	logAssistSettingState("polar_axis", checked);
			}
		});

		orthoModeRow.bindPreference(activity, R.string.ZWOrthoModeKey, false,
							   		new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				if (checked && polarTrackRow.isChecked()) {
					polarTrackRow.setChecked(false);
				}
				
				ZWDwgJni.setOrthoMode(checked);
            	logAssistSettingState("orthogonal", checked);
			}
		});

		
		ZWSettingRow lineTypeRow = (ZWSettingRow)view.findViewById(R.id.lineTypeRow);
		lineTypeValue = (TextView)lineTypeRow.findViewById(R.id.lineTypeValue);
		// The line type name comes from the hosting ZWDraftSettingActivity, so this fragment must
		// sit in that activity or the cast fails.
		lineTypeValue.setText(((ZWDraftSettingActivity)getActivity()).getLineTypeName());

		lineTypeRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
				transaction.setCustomAnimations(R.animator.slide_in_right, 0, R.animator.slide_in_left, 0);

				// Line type name, LT scale and CE LT scale are read from the activity when the row
				// is clicked, not when it was built, so the sub-screen gets the latest values.
				ZWLineTypeSettingFragment nextFragment = ZWLineTypeSettingFragment.newInstance(((ZWDraftSettingActivity)getActivity()).getLineTypeName(), 
				        ((ZWDraftSettingActivity)getActivity()).getLtScale(), ((ZWDraftSettingActivity)getActivity()).getCeLtScale());
				transaction.replace(R.id.FragmentContainer, nextFragment, "LineTypeSettingFragment");
				
				transaction.addToBackStack(null);
				transaction.commit();
			}
		});
		
		ZWSettingRow precisionRow = (ZWSettingRow)view.findViewById(R.id.precisionRow);
		ActionTipHelper.showTip(activity, precisionRow, "DraftSetting_Precision");
		precisionValue = (TextView)precisionRow.findViewById(R.id.precisionValue);

		// Precision is stored as a string, with "2" when unset.
		precisionValue.setText(settings.getString(this.getResources().getString(R.string.ZWPrecisionKey), "2"));
		
		
		precisionRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker opens only if checkPremiumFeatureAndRun runs the Runnable. The
				// Runnable uses the activity from ZWDraftSettingActivity.activityRef instead of
				// getActivity().
				ElreVan_Api_User.shareInstance().checkPremiumFeatureAndRun(getActivity(), "DraftSetting_Precision", new Runnable() {
					@Override
					public void run() {
						Activity activity = (ZWDraftSettingActivity)ZWDraftSettingActivity.activityRef.getActivity();
						Intent intent = new Intent(activity, ZWDwgOperationWithTitleActivity.class);
						SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);	

						// The options are the integers 0 through 8.
						List<Integer> indexs = new ArrayList<Integer>();
						for (int i = 0; i < 9; i++) {
							indexs.add(i);
						}

						// The stored precision string is parsed to an int and looked up in the
						// option list. For example, "2" gives index 2, while a stored value
						// outside 0–8 gives -1.
						int selectIndex = indexs.indexOf(Integer.parseInt(settings.getString(getResources().getString(R.string.ZWPrecisionKey), "2")));
						intent.putIntegerArrayListExtra("OptionIndexArray", (ArrayList<Integer>)indexs);
						intent.putExtra("SelectedIndex", selectIndex);
						intent.putExtra("OptionTitle", R.string.Precision);
						intent.putExtra("OptionSuffix", "");
						intent.putExtra("DissmissWhenSelect", true);
						// Request code 2 separates the precision result from the color picker,
						// which uses request code 1.
						activity.startActivityForResult(intent, 2);
					}
				});
			}
		});

		ZWSettingRow ceColorRow = (ZWSettingRow)view.findViewById(R.id.ceColorRow);
		colorButton = (ZWColorButton)ceColorRow.findViewById(R.id.ceColorButton);
		
		int colorValue = ((ZWDraftSettingActivity)getActivity()).getColorRgb();
		// The color is packed with blue in the low byte. For example, 0x00FF8000 gives b=0, g=128,
		// r=255.
		int b = colorValue & 0x000000ff;
		int g = (colorValue & 0x0000ff00) >> 8;
		int r = (colorValue & 0x00ff0000) >> 16;
		colorButton.setFillColor(b, g, r);
		colorButton.setRound(5);
		// setRound(5) and setColorStyle(4) set the swatch's look. The color itself is set only by
		// setFillColor above.
		colorButton.setColorStyle(4);
		
		ceColorRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				long index = ((ZWDraftSettingActivity)getActivity()).getColorIndex();
				boolean isIndexColor = true;
				// A color index of -1 means the current color has no index. The picker then gets
				// the RGB value, with IsIndexColor set to false.
				if (index == -1) {
					index = ((ZWDraftSettingActivity)getActivity()).getColorRgb();
					isIndexColor = false;
				}
				
				Intent intent = new Intent(getActivity(), ZWColorPickerActivity.class);
				intent.putExtra("PickForEntity", true);
				intent.putExtra("Color", index);
				intent.putExtra("IsIndexColor", isIndexColor);
				getActivity().startActivityForResult(intent, 1);
			}
		});
		
		// Slider grade n maps to autosaveIntervals[n], so grades 0–3 give 1, 5, 15 and 30. The
		// label list built below must keep the same order.
		autosaveIntervals = new ArrayList<Integer>();
		autosaveIntervals.add(1);
		autosaveIntervals.add(5);
		autosaveIntervals.add(15);
		autosaveIntervals.add(30);
		
		List<String> autotaveTexts = new ArrayList<String>();
		for (int i = 0; i < autosaveIntervals.size(); i++) {
			autotaveTexts.add(String.valueOf(autosaveIntervals.get(i)) + this.getResources().getString(R.string.AutosaveUnit));
		}
		
		autosaveIntervalBar = (ZWRangeBarView)view.findViewById(R.id.AutosaveIntevalRangeBar);
		autosaveIntervalBar.setRangeText(autotaveTexts);
		autosaveIntervalBar.setOnRangeBarListener(new ZWRangeBarView.RangeBarListener() {
			@Override
			public void onGradeChanged(int currentGrade) {
				// The chosen interval is stored as a string, for example grade 2 stores "15". The
				// viewer activity is then told through a posted Runnable to re-read its autosave
				// settings.
				int interval = autosaveIntervals.get(currentGrade);
				int newValue = interval;
				String intervalString = ""+newValue;
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
				SharedPreferences.Editor editor = settings.edit();
				editor.putString(getResources().getString(R.string.ZWAutosaveIntervalKey), intervalString);

				// commit() writes synchronously, so the value is on disk before updateAutosave
				// runs.
				editor.commit();
				
				ZWDwgViewerActivity.activityHolder.post(new Runnable() {
					@Override
					public void run() {
						((ZWDwgViewerActivity)ZWDwgViewerActivity.activityHolder.getActivity()).updateAutosave();
					}
				});
            	logAssistSetting("autosave");
			}
		});
    	// Reverses the mapping to place the slider. A stored "5" (the default) gives grade 1, and
    	// a value not in the list gives -1.
    	int value = Integer.parseInt(settings.getString(this.getResources().getString(
    								  R.string.ZWAutosaveIntervalKey), "5"));
    	int grade = autosaveIntervals.indexOf(value);
    	autosaveIntervalBar.setSliderGrade(grade);


    	ZWSettingRow autosaveRow = (ZWSettingRow)view.findViewById(R.id.AutosaveRow);
        // The interval slider is shown only while autosave is on. Both the first state and later
        // toggles go through the same visibility rule, and each toggle also refreshes the viewer's
        // autosave.
        boolean autosaveEnabled =
        		autosaveRow.bindPreference(activity, R.string.ZWAutosaveKey, true, new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				autosaveIntervalBar.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            	logAssistSettingState("autosavetime", isChecked);
				ZWDwgViewerActivity.activityHolder.post(new Runnable() {
					@Override
					public void run() {
						((ZWDwgViewerActivity)ZWDwgViewerActivity.activityHolder.getActivity()).updateAutosave();
					}
				});
				
			}
		});
        autosaveIntervalBar.setVisibility(autosaveEnabled ? View.VISIBLE : View.GONE);

		
		millimeterUnitView = (TextView)view.findViewById(R.id.FileUnitMillimeter);
		inchUnitView = (TextView)view.findViewById(R.id.FileUnitInch);
		
		// The unit labels are painted before the click handler exists, so they reflect the stored
		// unit as soon as the view appears.
		updateUnitButtons();
		
		fileUnitGroup = (LinearLayout)view.findViewById(R.id.FileUnitGroup);
		
		fileUnitGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
				
				SharedPreferences.Editor editor = settings.edit();
				// The default here must match the one in updateUnitButtons, or the first click
				// could toggle from a different starting value than the one shown.
				int defaultUnit = (ElreVan_Api_Utility.isZhCN()) ? 0 : 1;
				int unit = settings.getInt(getResources().getString(R.string.ZWDefaultDrawingUnitKey),
										   defaultUnit);
				
				editor.putInt(getResources().getString(R.string.ZWDefaultDrawingUnitKey),
						      1 - unit);
				editor.commit();
				updateUnitButtons();
				ToastHelper.showMessageById(R.string.DefaultFileChangedTips);
            	// The logged state is unit == 1 using the value from before the flip, so "on"
            	// means the unit has just switched to millimeter.
            	logAssistSettingState("unit", unit == 1);
			}
		});
		
		// Keeps the unit row's subtitle clear of the unit switch group
		fileUnitDrawListener = new ViewTreeObserver.OnDrawListener() {
			@Override
			public void onDraw() {
				// The layout change is posted, not done inside onDraw. The fragment is found again
				// by the tag "DraftSettingFragment", so the update works on the current instance.
				ZWDraftSettingActivity.activityRef.post(new Runnable() {
					@Override
					public void run() {
						ZWDraftSettingFragment fragment = (ZWDraftSettingFragment)
								((ZWDraftSettingActivity)ZWDraftSettingActivity.activityRef.getActivity()).
								getFragmentManager().findFragmentByTag("DraftSettingFragment");
						if (fragment != null)
						{
							// fileUnitRow is assigned only after this listener is registered, so a
							// draw before that assignment is skipped by this check.
							if (fragment.fileUnitRow != null)
							{
								ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams)fragment.fileUnitRow.getSubTitleView().getLayoutParams();
								// The subtitle's right margin is set to the unit group's width,
								// for example 120 px, so the text ends where the group begins.
								lp.rightMargin = fragment.fileUnitGroup.getWidth();
								fragment.fileUnitRow.getSubTitleView().setLayoutParams(lp);
							}
						}
					}
				});
			}
        };
		fileUnitGroup.getViewTreeObserver().addOnDrawListener(fileUnitDrawListener);
		
		fileUnitRow = (ZWSettingRow)view.findViewById(R.id.FileUnitZWSettingRow);
		
		//绘图设置
        ZWSettingRow annotationImageRow = (ZWSettingRow)view.findViewById(R.id.AnnotationImageRow);
        ActionTipHelper.showTip(activity, annotationImageRow, "DraftSetting_AnnotationImage");
		annotationImageRow.bindPreference(activity, R.string.ZWAnnotationImageKey, true, new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final CompoundButton button, boolean isChecked) {
				// Turning the switch on is first undone and logged. The premium check runs next,
				// and only its callback turns the switch back on.
				if(isChecked){
					if (annotationImageConfirmed) {
						return;
					}
					logAssistSettingState("multi-map", true);
					button.setChecked(false);
					ElreVan_Api_User.shareInstance().checkPremiumFeatureAndRun(getActivity(), "MarkTools_AnnotationImage", new Runnable() {
						@Override
						public void run() {
							ZWDraftSettingFragment lFragment = (ZWDraftSettingFragment)
									((ZWDraftSettingActivity)ZWDraftSettingActivity.activityRef.getActivity()).
									getFragmentManager().findFragmentByTag("DraftSettingFragment");
							
							// When the callback turns the switch back on, the flag is raised just
							// for that setChecked call and then cleared. The re-entered listener
							// therefore returns early instead of reverting the switch and running
							// the premium check again.
							if (button == null) {
								return;
							}
							
							annotationImageConfirmed = true;
							button.setChecked(true);
							annotationImageConfirmed = false;
							lFragment.logAssistSettingState("multi-map", true);
						}
					});
				}else{
					// Turning the switch off needs no check; it is only logged.
					logAssistSettingState("multi-map", false);
				}
			}
		});
				
		ZWSettingRow volumeZoomRow = (ZWSettingRow)view.findViewById(R.id.VolumeZoomRow);
		volumeZoomRow.bindPreference(activity, R.string.ZWVolumeZoomKey,
									 true, new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
            	logAssistSettingState("volume", isChecked);
			}
		});

		ZWSettingRow lineWidthRow = (ZWSettingRow)view.findViewById(R.id.ShowLineWidthRow);
		// Line width display does not use a stored preference. Its switch is read from and written
		// to the engine state directly.
		lineWidthRow.getSettingSwitchButton().setChecked(ZWDwgJni.isShowLweight());
		lineWidthRow.getSettingSwitchButton().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
				ZWDwgJni.setShowLweight(isChecked);
            	logAssistSettingState("lineweight", isChecked);
			}
		});

        // When isCPVersion() is true, the sunlight-mode row is shown and bound, with a default of
        // off. The About group is shown only in the other case.
        if (ZWDwgJni.isCPVersion())
        {
        	lineWidthRow.showSeparator();
        	ZWSettingRow sunlightModeRow = (ZWSettingRow)view.findViewById(R.id.SunlightModeRow);
			sunlightModeRow.setVisibility(View.VISIBLE);
			sunlightModeRow.bindPreference(activity, R.string.ZWSunlightModeKey,
										   false, new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean isOn) {
					ZWDwgJni.changeSunlightMode(isOn);
				}
			});
        }

		if (!ZWDwgJni.isCPVersion())
		{
			view.findViewById(R.id.AboutGroup).setVisibility(View.VISIBLE);
			ZWSettingRow aboutRow = (ZWSettingRow)view.findViewById(R.id.AboutRow);
			aboutRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					ElreVan_Api_Utility.showMessage(ZWDraftSettingFragment.this.getActivity(),
												  getString(R.string.About),
												  getString(R.string.AboutPromt), 0);
				}
			});
		}
	}
}
