/*
 * Floating, foldable toolbar that starts markup commands (cloud, text, brush, image annotation) in
 * the native drawing engine, and asks the hosting viewer activity to record audio for the voice
 * tool. The folded or expanded state is rebuilt in onActivityCreated from the container's current
 * height, and toggleFold flips it by resizing the container and shifting its bottom margin. Clicks
 * are refused outside 2D view mode. When the auto-hide preference is on, a tool click folds the
 * bar first, and each handled click ends with an analytics event. The host places the bar with
 * setOffset, setContainer and restoreFloatMenuPosition, which reads the saved position from
 * default shared preferences.
 */
package com.BraroTra.ZWCAD.Fragment.ToolsBar;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.BraroTra.ZWCAD.Activity.ZWDwgViewerActivity;
import com.BraroTra.ZWCAD.Jni.ZWDwgJni;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.Analytics;
import com.BraroTra.ZWCAD.Utilities.DeviceUtils;
import com.BraroTra.ZWCAD.Utilities.ScreenMetrics;
import com.BraroTra.ZWCAD.View.ZWFloatMenuLayout;
import com.BraroTra.ZWCAD.View.ZWImageButton;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class ZWMarkToolsbarFragment extends ZWToolsbarFragment implements View.OnClickListener {

	/**
	 * Present only if the layout has a FloatMenuBackground view, so every use is null-checked.
	 */
	private com.BraroTra.ZWCAD.View.ZWFloatMenuLayout floatMenu;

	private View expandGroup;
	private ZWImageButton expandButton;
	private View markButtonGroup;

	private ArrayList<View> toolButtons;

	/**
	 * Mirrors whether the container currently has expandedHeight; autoHideIfNeeded reads it and
	 * toggleFold flips it after applying the new size.
	 */
	private boolean expanded;

	/**
	 * Container heights in pixels for the two states; toggleFold moves the bottom margin by their
	 * difference.
	 */
	private int foldedHeight = DeviceUtils.dpToPx(33.0F);
	private int expandedHeight = DeviceUtils.dpToPx(273.0F);

	/**
	 * Insets forwarded to the float menu; restoreFloatMenuPosition uses offsetX as the top limit
	 * and offsetY as the bottom limit.
	 */
	private int offsetX;
	private int offsetY;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		View toolsbarLayout = inflater.inflate(R.layout.marktoolslayout, container, false);

		expandGroup = toolsbarLayout.findViewById(R.id.ExpandGroup);
		expandButton = (ZWImageButton) toolsbarLayout.findViewById(R.id.ExpandBtn);
		expandButton.setOnClickListener(this);

		markButtonGroup = toolsbarLayout.findViewById(R.id.MarkButtonGroup);

		// setContainer repeats both calls, so the float menu gets the container and the insets
		// whichever of the two runs first.
		floatMenu = (ZWFloatMenuLayout) toolsbarLayout.findViewById(R.id.FloatMenuBackground);
		if(floatMenu != null) {
			floatMenu.setInsets(offsetX, offsetY);
			floatMenu.setContainerView(this.container);
		}

		// Buttons
		toolButtons = new ArrayList<View>();

		View cloudBtn = toolsbarLayout.findViewById(R.id.CloudBtn);
		cloudBtn.setOnClickListener(this);
		toolButtons.add(cloudBtn);

		View MTextBtn = toolsbarLayout.findViewById(R.id.MTextBtn);
		MTextBtn.setOnClickListener(this);
		toolButtons.add(MTextBtn);

		View BrushBtn = toolsbarLayout.findViewById(R.id.BrushBtn);
		BrushBtn.setOnClickListener(this);
		toolButtons.add(BrushBtn);

		View VoiceBtn = toolsbarLayout.findViewById(R.id.VoiceBtn);
		VoiceBtn.setOnClickListener(this);
		toolButtons.add(VoiceBtn);

		View annotationImageBtn = toolsbarLayout.findViewById(R.id.AnnotationImageBtn);
		annotationImageBtn.setOnClickListener(this);
		toolButtons.add(annotationImageBtn);

		com.readystatesoftware.viewbadger.a.a(getActivity(), toolsbarLayout, R.id.CloudBtn, "Cloud");
		com.readystatesoftware.viewbadger.a.a(getActivity(), toolsbarLayout, R.id.AnnotationImageBtn, "AnnotationImage");

		return toolsbarLayout;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		// The state comes from the container rather than a saved flag, so a container left at the
		// expanded height comes back expanded; any other height is shown folded and dimmed to 30%
		// alpha.
		expanded = ((RelativeLayout.LayoutParams)container.getLayoutParams()).height == expandedHeight;
		if(!expanded) {
			markButtonGroup.setVisibility(View.GONE);
			getView().setAlpha(0.3f);
			expandButton.setImageResource(R.drawable.marktools_expand);
		}

		// If auto-hide is on and the bar came back expanded, this folds it at once.
		autoHideIfNeeded(getActivity());
	}

	@Override
	public void setContainer(RelativeLayout container) {
		this.container = container;
		if(floatMenu != null) {
			floatMenu.setContainerView(this.container);
			floatMenu.setInsets(offsetX, offsetY);
		}
	}

	@Override
	public void onClick(View view) {

		// A true result from this call consumes the click before any other check runs.
		if(view != null && com.readystatesoftware.viewbadger.a.a(view))
			return;

		if(view == null)
			return;

		// Marking tools are only available in 2D view mode
		if(ZWDwgJni.getCurrentViewMode() != 0) {       		
        	Toast.makeText(getActivity().getApplicationContext(), R.string.Tools3dLimitPromt, Toast.LENGTH_LONG).show();
        	return;
        }

		int id = view.getId();
		
		if(id == R.id.ExpandBtn) {
			toggleFold();
			return;
		}

		// A tool click folds an expanded bar before the command starts when the auto-hide
		// preference is on.
		autoHideIfNeeded(getActivity());

		String toolName = null;

		switch(id) {
		case R.id.CloudBtn:
			toolName = "Cloud";
			ZWDwgJni.cmdCloud();
			break;
		case R.id.MTextBtn:
			toolName = "Text";
			ZWDwgJni.cmdRemarkText();
			break;

		case R.id.BrushBtn:
			toolName = "Brush";
			ZWDwgJni.cmdBrush();
			break;

		case R.id.VoiceBtn:
			toolName = "SmartVoice";
			((ZWDwgViewerActivity)getActivity()).requestRecordAudio();
			break;

		case R.id.AnnotationImageBtn:
			toolName = "Multi-image";
			// The preference defaults to true when unset; when it is off the method returns after
			// the toast, so no command runs and no analytics event is sent.
			boolean enabled = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(getResources().getString(R.string.ZWAnnotationImageKey), true);
			if (!enabled) {
				Toast.makeText(getActivity().getApplicationContext(), R.string.EnableAnnotationImage, Toast.LENGTH_LONG).show();
				return;
			}
			ZWDwgJni.cmdAnnotationImage();
			break;
		}
		
		// toolName stays null only for an id the switch does not handle, and then the event is
		// tracked without detail; a JSONException also leaves the detail null.
		JSONObject eventDetail = null;
		if (toolName != null) {
			try {
				JSONObject detail = new JSONObject();
				detail.put("Floating Toolsbar", toolName);
				eventDetail = detail;
			} catch (JSONException e) {
			}
		}
		
		Analytics.trackEvent("Use Floating Toolbar", eventDetail);
	}

	/**
	 * Stores the insets for restoreFloatMenuPosition and forwards them to the float menu when one
	 * exists.
	 */
	public void setOffset(int offsetX, int offsetY) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;

		if(floatMenu != null)
			floatMenu.setInsets(this.offsetX, this.offsetY);
	}
	
	public void refreshFloatMenu() {
		if(floatMenu != null)
			floatMenu.snapToEdges();
	}

	/**
	 * Applies the saved position and size to the container's layout params, defaulting to the
	 * right edge, centred vertically between the insets. Example: viewHeight 1000, offsetX 100,
	 * offsetY 50 and height 273 give top (1000+100-50-273)/2 = 388 and bottom (1000-100+50-273)/2
	 * = 338. The container must already be set, because it is dereferenced without a check.
	 */
	public void restoreFloatMenuPosition(Context context) {
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		if(sp == null)
			return;
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)container.getLayoutParams();

		int viewWidth = ScreenMetrics.getInstance().getWidth();
		int viewHeight = ScreenMetrics.getInstance().getHeight();

		int left = sp.getInt("ZWFloatMenuLeft", viewWidth - params.width);
		int top = sp.getInt("ZWFloatMenuTop", (viewHeight + offsetX - offsetY - params.height) / 2);
		int right = sp.getInt("ZWFloatMenuRight", 0);
		int bottom = sp.getInt("ZWFloatMenuBottom", (viewHeight - offsetX + offsetY - params.height) / 2);

		params.width = sp.getInt("ZWFloatMenuWidth", params.width);
		params.height = sp.getInt("ZWFloatMenuHeight", params.height);

		// A negative left snaps the bar to the left edge. The second check runs afterwards and
		// snaps to the right edge for a negative right or a left beyond the screen width.
		if(left < 0) {
			right = viewWidth - params.width;
			left = 0;
		}

		if(right < 0 || left > viewWidth) {
			left = viewWidth - params.width;
			right = 0;
		}

		// The same two-step clamp vertically: a top above offsetX snaps to the top limit, then a
		// bottom under offsetY or a top past viewHeight - offsetY snaps to the bottom limit.
		if(top < offsetX) {
			bottom = viewHeight - offsetX - params.height;
			top = offsetX;
		}

		if(bottom < offsetY || top > viewHeight - offsetY) {
			top = viewHeight - offsetY - params.height;
			bottom = offsetY;
		}

		params.leftMargin = left;
		params.topMargin = top;
		params.rightMargin = right;
		params.bottomMargin = bottom;

		container.setLayoutParams(params);
	}

	/**
	 * Can only fold the bar, never expand it; the auto-hide preference defaults to false.
	 */
	public void autoHideIfNeeded(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		boolean autoHideEnabled = sp.getBoolean(context.getResources().getString(R.string.ZWAutoHideKey), false);
		if(autoHideEnabled && expanded)
			toggleFold();
	}

	/**
	 * Folding adds expandedHeight - foldedHeight (240 dp in pixels) to the bottom margin and
	 * expanding subtracts it, so height plus bottom margin stays constant and the top edge does
	 * not move.
	 */
	private void toggleFold() {

		RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) container.getLayoutParams();
		if(expanded) {
			layoutparams.height = foldedHeight;
			expandButton.setImageResource(R.drawable.marktools_expand);
			markButtonGroup.setVisibility(View.GONE);
			getView().setAlpha(0.3f);

			layoutparams.bottomMargin = layoutparams.bottomMargin + expandedHeight - foldedHeight;
		}
		else {
			layoutparams.height = expandedHeight;
			expandButton.setImageResource(R.drawable.marktools_fold);
			markButtonGroup.setVisibility(View.VISIBLE);
			getView().setAlpha(1.0f);

			layoutparams.bottomMargin = layoutparams.bottomMargin - expandedHeight + foldedHeight;
		}

		container.setLayoutParams(layoutparams);
		// The flag flips only after the new params are applied; refreshFloatMenu then snaps the
		// float menu to the edges for the new size.
		expanded = !expanded;
		refreshFloatMenu();
	}
}
