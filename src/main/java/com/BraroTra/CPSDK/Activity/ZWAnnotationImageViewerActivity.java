/*
 * Pages through the images of one annotation in a ViewPager, showing each image in a
 * PinchImageView above an editable description. On first creation it opens the annotation named by
 * the "imageIndex" extra through ZWDwgJni and copies each entry's file path and description into
 * local lists; after recreation those lists come from the saved state. An edit is written back
 * with ZWDwgJni.updateAnnotationImageDescription when Save is tapped or the page changes, but only
 * if the text differs from the stored description. The editing flag drives the button labels and
 * the keyboard. Tapping an image toggles the chrome, but only when not editing.
 */
package com.BraroTra.CPSDK.Activity;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.BraroTra.CPSDK.Fragment.ZWCommonActionbar;
import com.BraroTra.CPSDK.Jni.ZWDwgJni;
import com.BraroTra.CPSDK.R.IdRes;
import com.BraroTra.CPSDK.R.LayoutRes;
import com.BraroTra.CPSDK.R.StringRes;
import com.BraroTra.CPSDK.Utilities.ScreenUtils;
import com.boycy815.pinchimageview.PinchImageView;

import java.util.ArrayList;
import java.util.LinkedList;

import org.jraf.android.util.activitylifecyclecallbackscompat.app.LifecycleDispatchActivity;

public class  ZWAnnotationImageViewerActivity extends LifecycleDispatchActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

		setContentView(LayoutRes.annotationimageviewerlayout);
		ActionBar actionBar = getActionBar();
		if (actionBar != null) actionBar.hide();

		actionbar = (ZWCommonActionbar) findViewById(IdRes.annotationimageview_actionbar);
		actionbar.setLeftBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		actionbar.setRightBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is flipped first, so the branch below tests the new state. Entering
				// edit mode focuses the field, and leaving it commits a changed text.
				setEditing(!editing);
				if (editing){
					if (!descriptionEdit.hasFocus())
						descriptionEdit.requestFocus();
				}else{
					String desc = descriptionEdit.getEditableText().toString();
					if (descriptions.get(currentIndex).compareTo(desc) != 0){
						ZWDwgJni.updateAnnotationImageDescription(imageIndex, currentIndex, desc);
						descriptions.set(currentIndex, desc);
					}

					// Clearing focus fires the focus listener, which calls setEditing(false) again
					// with the same result.
					if (descriptionEdit.hasFocus()){
						descriptionEdit.clearFocus();
					}
				}
			}
		});
		viewPager = (ViewPager) findViewById(IdRes.annotationImageViewpager);
		descriptionEdit = (EditText) findViewById(IdRes.annotationImageDesc);
		descriptionGroup = findViewById(IdRes.annotationImageDescGroup);

		ScreenUtils.onActivityCreated(this);

		// The pool must exist before the adapter is set, because instantiateItem reads it.
		recycledViews = new LinkedList<>();

		if (savedInstanceState == null) {
			Bundle bundle = getIntent().getExtras();
			imageIndex = bundle.getInt("imageIndex");
			currentIndex = bundle.getInt("currentInfoIndex");

			actionbar.setTitle(bundle.getString("title"));

			ZWDwgJni.openAnnotationImage(imageIndex);

			// The count and the per-index reads depend on openAnnotationImage having run first.
			// For example, a count of 3 gives both lists indexes 0 to 2.
			imageCount = ZWDwgJni.getAnnotaionImageInfoCount();
			filePaths = new ArrayList<>(imageCount);
			descriptions = new ArrayList<>(imageCount);
			for (int i = 0; i < imageCount; i++){
				filePaths.add(ZWDwgJni.getAnnotationImageInfoFilePath(i));
				descriptions.add(ZWDwgJni.getAnnotationImageInfoDescription(i));
			}

			// The field is filled here only on first creation; on recreation it is not set in this
			// method.
			descriptionEdit.setText(descriptions.get(currentIndex));

		}else{
			imageIndex = savedInstanceState.getInt("imageIndex");
			imageCount = savedInstanceState.getInt("imageInfoCount");
			currentIndex = savedInstanceState.getInt("currentInfoIndex");
			filePaths = savedInstanceState.getStringArrayList("filePaths");
			descriptions = savedInstanceState.getStringArrayList("currentDescriptions");
		}

		// The adapter is set only after imageCount and filePaths are ready, since getCount and
		// instantiateItem read them.
		viewPager.setAdapter(pagerAdapter);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// The screen starts with the action bar and description hidden, and the buttons show the
		// non-editing labels.
		setChromeHidden(true);
		setEditing(false);
		viewPager.setCurrentItem(currentIndex);
		viewPager.a(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				if (currentIndex != position){
					// The text of the page being left is sent to the native side when it differs
					// from the stored description, and copied into the local list.
					String desc = descriptionEdit.getEditableText().toString();
					if (descriptions.get(currentIndex).compareTo(desc) != 0){
						ZWDwgJni.updateAnnotationImageDescription(imageIndex, currentIndex, desc);
					}
					descriptions.set(currentIndex, desc);
					// The page being left is found by the position tag that instantiateItem gave
					// it. b() is called on it before currentIndex moves to the new page.
					PinchImageView piv = (PinchImageView)viewPager.findViewWithTag(currentIndex);
					piv.b();
					currentIndex = position;
					descriptionEdit.setText(descriptions.get(currentIndex));
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// Keeps the editing state in step with focus, so tapping the field enters edit mode.
		descriptionEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				setEditing(hasFocus);
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState){
		super.onSaveInstanceState(savedInstanceState);
		// These keys match the restore branch in onCreate, which reads back the index, count and
		// both lists.
		savedInstanceState.putInt("imageIndex", imageIndex);
		savedInstanceState.putInt("imageInfoCount", imageCount);
		savedInstanceState.putInt("currentInfoIndex", currentIndex);
		savedInstanceState.putStringArrayList("filePaths", filePaths);
		savedInstanceState.putStringArrayList("currentDescriptions", descriptions);
	}

	private void setChromeHidden(boolean hidden){
		chromeHidden = hidden;
		// Hiding leaves the editing state alone. Showing the chrome always ends edit mode.
		if (chromeHidden){
			actionbar.setVisibility(View.GONE);
			descriptionGroup.setVisibility(View.INVISIBLE);
		}else{
			actionbar.setVisibility(View.VISIBLE);
			setEditing(false);
			descriptionGroup.setVisibility(View.VISIBLE);
		}
	}

	private void setEditing(boolean editing){
		this.editing = editing;
		if (editing) {
			showKeyboard();
			actionbar.setRightBtnText(StringRes.Save);
			actionbar.setLeftBtnText(StringRes.Cancel);
		} else {
			hideKeyboard();
			actionbar.setRightBtnText(StringRes.Edit);
			actionbar.setLeftBtnText(StringRes.Back2);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		ScreenUtils.onActivityPaused(this);
	}

	@Override
	public void onResume() {
		ScreenUtils.onActivityResumed(this);
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		hideKeyboard();
		// Back while editing discards the typed text by restoring the stored description;
		// otherwise the activity finishes normally.
		if (editing){
			descriptionEdit.setText(descriptions.get(currentIndex));
			setEditing(false);
			if (descriptionEdit.hasFocus()){
				descriptionEdit.clearFocus();
			}
		}else{
			super.onBackPressed();
		}
	}

	private void showKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED asks for the keyboard even when the field was not tapped directly, as
		// happens when the Edit button starts editing.
		imm.showSoftInput(descriptionEdit, InputMethodManager.SHOW_FORCED);
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(descriptionEdit.getWindowToken(), 0);
	}


	/**
	 * Identifies the annotation to the native side. It is passed with the page index on each
	 * description update.
	 */
	private int imageIndex;
	private int imageCount;
	/**
	 * The page whose description is in the field. It only changes in onPageSelected, after that
	 * page's text has been committed.
	 */
	private int currentIndex;
	private ArrayList<String> filePaths;
	/**
	 * The last committed description per page, compared with the field to decide whether a native
	 * update is needed.
	 */
	private ArrayList<String> descriptions;
	private boolean editing;
	private boolean chromeHidden;
	private ZWCommonActionbar actionbar;

	private ViewPager viewPager;
	private EditText descriptionEdit;
	private View descriptionGroup;
	/**
	 * Holds views removed by destroyItem so that instantiateItem can reuse them instead of
	 * creating new ones.
	 */
	private LinkedList<PinchImageView> recycledViews;

	private PagerAdapter pagerAdapter = new PagerAdapter() {

		// A reused view already carries its click listener from creation, so only new views get
		// one. Each view is tagged with its position so that onPageSelected can find it again.
		public Object instantiateItem(ViewGroup container, int position) {
			PinchImageView piv;
			if (recycledViews.size() > 0){
				piv = recycledViews.remove();
				piv.b();
			}else{
				piv = new PinchImageView(ZWAnnotationImageViewerActivity.this);
				piv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (editing) return;
						setChromeHidden(!chromeHidden);
					}
				});
			}

			piv.setTag(position);
			piv.setImageBitmap(BitmapFactory.decodeFile(ZWDwgJni.findImageFile(filePaths.get(position))));
			container.addView(piv);
			return piv;
		}

		// The removed view goes into the pool rather than being dropped.
		public void destroyItem(ViewGroup container, int position, Object obj) {
			PinchImageView piv = (PinchImageView) obj;
			container.removeView(piv);
			recycledViews.add(piv);
		}

		public int getCount() {
			return imageCount;
		}

		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}
	};
}
