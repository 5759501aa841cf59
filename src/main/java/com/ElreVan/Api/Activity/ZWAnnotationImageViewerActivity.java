/*
 * Pages through the images of one annotation and lets the user view or edit the description of the
 * current page. On first creation onCreate opens the annotation by index through ZWDwgJni and
 * copies each page's file path and description into two lists; after recreation it reads those
 * lists from saved state. Each page of the ViewPager is a PinchImageView taken from a recycle pool
 * or newly created. Tapping an image toggles full screen. When the user leaves edit mode through
 * the right button, or switches pages, a changed description is written to native code and to the
 * description list. Fast view mode hides the right button and disables the editor.
 */
package com.ElreVan.Api.Activity;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.ElreVan.Api.Fragment.ZWCommonActionbarCenter;
import com.ElreVan.Api.Jni.ZWDwgJni;
import com.ElreVan.Api.R;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;
import com.boycy815.pinchimageview.PinchImageView;

import app.error.SoftKeyboardResizer;
import app.error.ToastHelper;

import java.util.ArrayList;
import java.util.LinkedList;

public class ZWAnnotationImageViewerActivity extends ZWScreenMatchingActivity {
	/**
	 * Number of pages; getCount returns it, and the two lists hold this many entries.
	 */
	private int imageInfoCount;
	/**
	 * imageIndex identifies the annotation in every native call; currentInfoIndex is the selected
	 * page and the index into descriptions.
	 */
	private int imageIndex, currentInfoIndex;
	private boolean fastViewMode;
	private ViewPager viewPager;
	private EditText descriptionEditor;
	private View descriptionGroup;
	private RelativeLayout rootLayout;
	/**
	 * Parallel lists indexed by page. descriptions holds the last stored text of each page, which
	 * is used to detect changes and to restore the editor on cancel.
	 */
	private ArrayList<String> filePaths, descriptions;
	private boolean fullScreen, editing;
	/**
	 * Pool of pages that destroyItem has removed; instantiateItem takes views from it before
	 * creating new ones.
	 */
	private LinkedList<PinchImageView> recycledViews;
	private ZWCommonActionbarCenter actionBar;
	private TextView limitLabel;
	private void hideKeyboard() {
		InputMethodManager imm;
		
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(descriptionEditor.getWindowToken(), 0);
	}
	
	/**
	 * Changes only the flag, the keyboard and the button labels, never focus or data. The focus
	 * listener also calls it, so gaining focus enters edit mode.
	 */
	private void setEditing(boolean value) {
		editing = value;
		if (value) {
			showKeyboard();
			actionBar.setRightBtnText(R.string.Save);
			actionBar.setLeftBtnText(R.string.Cancel);
		}
		else {
			hideKeyboard();
			actionBar.setRightBtnText(R.string.Edit);
			actionBar.setLeftBtnText(R.string.Back2);
		}
	}
	
	/**
	 * Leaving full screen also forces editing off. INVISIBLE keeps the description group's layout
	 * space, whereas the action bar is GONE.
	 */
	private void setFullScreen(boolean value) {
		fullScreen = value;
		if (value) {
			rootLayout.setBackgroundColor(getResources().getColor(R.color.black));
			actionBar.setVisibility(View.GONE);
			descriptionGroup.setVisibility(View.INVISIBLE);
		}
		else {
			rootLayout.setBackgroundColor(getResources().getColor(R.color.zw5_dwg_background1));
			actionBar.setVisibility(View.VISIBLE);
			setEditing(false);
			descriptionGroup.setVisibility(View.VISIBLE);
		}
	}
	
	private void showKeyboard() {
		InputMethodManager imm;
		
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(descriptionEditor, InputMethodManager.SHOW_FORCED);
	}
	
	/**
	 * Page views are keyed by the view object itself; destroyed pages are pooled rather than
	 * dropped.
	 */
	private PagerAdapter pagerAdapter = new PagerAdapter() {
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			PinchImageView view = (PinchImageView) object;
			
			container.removeView(view);
			recycledViews.add(view);
		}

		@Override
		public int getCount() {
			return imageInfoCount;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PinchImageView view;
			
			if (recycledViews.size() > 0) {
				view = recycledViews.remove();
				view.w();
			}
			else {
				view = new PinchImageView(ZWAnnotationImageViewerActivity.this);
				// The click listener is attached only when a view is created; recycled views keep
				// the listener they already have.
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (editing)
							return;
						setFullScreen(!fullScreen);
					}
					
				});
			}
			
			// The position tag lets onPageSelected find the view of the page being left with
			// findViewWithTag, which compares tags with equals.
			view.setTag((Integer)position);
			// Every page decodes its image again, including pages built from recycled views.
			view.setImageBitmap(BitmapFactory.decodeFile(ZWDwgJni.findImageFile(filePaths.get(position))));
			container.addView(view);
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
	};
	
	@Override
    protected void applyInsetMargins(int leftInset, int rightInset, int topInset, int bottomInset) {
		RelativeLayout.LayoutParams layoutParams;
		View view;
		view = (RelativeLayout) findViewById(R.id.annotationImagePage);
		layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
		layoutParams.topMargin = topInset;
		layoutParams.leftMargin = leftInset;
		layoutParams.rightMargin = rightInset;
		layoutParams.bottomMargin = bottomInset;
		view.setLayoutParams(layoutParams);
	}
	
	@Override
	public void onBackPressed() {
		hideKeyboard();
		if (editing) {
			descriptionEditor.setText(descriptions.get(currentInfoIndex));
			setEditing(false);
			if (descriptionEditor.hasFocus())
				descriptionEditor.clearFocus();
		}
		else
			super.onBackPressed();
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		Bundle bundle;
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.annotationimageviewerlayout);
        setupWindow();
        
        if (ZWDwgViewerActivity.currentFilePath == null) {
        	finish();
        	return;
        }
        
        actionBar = (ZWCommonActionbarCenter) findViewById(R.id.annotationimageview_actionbar);
		actionBar.getChildAt(0).setBackgroundColor(getResources().getColor(R.color.zw5_dwg_background1));
		actionBar.setLeftBtnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		
		});
		actionBar.setRightBtnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
                // Only leaving edit mode is blocked by the limit. When editing is false the check
                // short-circuits, so entering edit mode always proceeds.
                if(editing && descriptionEditor.getEditableText().toString().length()> 2000)
                {
                	ToastHelper. showMessageById(R.string.AnnotationTextLimit);
                }
                else {
				setEditing(!editing);
				if (editing){//如果现在是编辑状态，需要requestFocus
					if(!descriptionEditor.hasFocus())
					    descriptionEditor.requestFocus();
				}
                else {
                    String text = descriptionEditor.getEditableText().toString();
                    // A description crosses to native code only when it differs from the stored
                    // one, and the list is updated to match.
                    if (descriptions.get(currentInfoIndex).compareTo(text) != 0) {
                        ZWDwgJni.updateAnnotationImageDescription(imageIndex, currentInfoIndex, text);
                        descriptions.set(currentInfoIndex, text);       
                    }
                    if(descriptionEditor.hasFocus()) 
                        descriptionEditor.clearFocus();
                }
                
			}}

		
		});
        
        viewPager = (ViewPager)findViewById(R.id.annotationImageViewpager);
        descriptionEditor = (EditText)findViewById(R.id.annotationImageDesc);
		limitLabel = (TextView)findViewById(R.id.AnnotationTextLimit); 
        descriptionGroup = findViewById(R.id.annotationImageDescGroup);
        rootLayout = (RelativeLayout)findViewById(R.id.annotationImageViewLayout);
        ElreVan_Api_Utility.onAppStart(this);
        recycledViews = new LinkedList<PinchImageView>();
        // Example: with a count of 3, both lists get 3 entries and the pages are 0 to 2.
        // currentInfoIndex must lie in that range for get at the end of this branch.
        if (savedInstanceState == null) {
			bundle = getIntent().getExtras();
			imageIndex = bundle.getInt("imageIndex");
			currentInfoIndex = bundle.getInt("currentInfoIndex");
			fastViewMode = bundle.getBoolean("FastViewMode");
			// Called first; the count and the per-index reads come after it.
			ZWDwgJni.openAnnotationImage(imageIndex);
			imageInfoCount = ZWDwgJni.getAnnotaionImageInfoCount();
			filePaths = new ArrayList<String>(imageInfoCount);
			descriptions = new ArrayList<String>(imageInfoCount);
			for (int idx=0; idx<imageInfoCount; ++idx) {
				filePaths.add(ZWDwgJni.getAnnotationImageInfoFilePath(idx));
				descriptions.add(ZWDwgJni.getAnnotationImageInfoDescription(idx));
			}
			descriptionEditor.setText(descriptions.get(currentInfoIndex));
		} else {
			imageIndex = savedInstanceState.getInt("imageIndex");
			imageInfoCount = savedInstanceState.getInt("imageInfoCount");
			currentInfoIndex = savedInstanceState.getInt("currentInfoIndex");
			filePaths = savedInstanceState.getStringArrayList("filePaths");
			descriptions = savedInstanceState.getStringArrayList("currentDescriptions");
			fastViewMode = savedInstanceState.getBoolean("FastViewMode");
		}
        viewPager.setAdapter(pagerAdapter);
        // setFullScreen(true) leaves editing untouched, so setEditing(false) follows to set the
        // initial button labels.
        setFullScreen(true);
        setEditing(false);
        // The page listener is added only after this call, so the initial selection does not run
        // the save-on-switch code.
        viewPager.setCurrentItem(currentInfoIndex);
        viewPager.addOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageSelected(int position) {
				PinchImageView view;
				
				if (currentInfoIndex != position) {
					// The editor text of the page being left is sent to the native side when it
					// differs from the stored one and is within the limit, and kept in descriptions.
					String text = descriptionEditor.getEditableText().toString();
					if (text.length() <= 2000 && descriptions.get(currentInfoIndex).compareTo(text) != 0) {
						ZWDwgJni.updateAnnotationImageDescription(imageIndex, currentInfoIndex, text);
					}
					descriptions.set(currentInfoIndex, text);
					// Once the page being left is handled, the index moves on and the editor shows
					// the new page's stored description.
					view = (PinchImageView) viewPager.findViewWithTag(currentInfoIndex);
					view.w();
					currentInfoIndex = position;
					descriptionEditor.setText(descriptions.get(currentInfoIndex));
				}
			}
        
        });
        
        descriptionEditor.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focus alone switches edit mode; losing focus this way does not write the
				// description.
				setEditing(hasFocus);
			}
		});
        
        descriptionEditor.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				if(s.length()>2000)
				{
					limitLabel.setVisibility(View.VISIBLE);
				}
				else
				{
					limitLabel.setVisibility(View.GONE);
				} 
			}
		
		});
        
        // In fast view both ways into editing are removed: the right button is hidden and the
        // editor cannot be used.
        if (fastViewMode) {
        	actionBar.hideRightButton();
        	descriptionEditor.setEnabled(false);
        }
        
        SoftKeyboardResizer.attach(((RelativeLayout)findViewById(R.id.annotationImagePage)), true);
    }
	
	@Override
	public void onPause() {
		super.onPause();
		ElreVan_Api_Utility.onPause(this);
	}
	
	@Override
	public void onResume() {
		ElreVan_Api_Utility.onResume(this);
		super.onResume();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The keys match the reads in onCreate, so recreation skips the native reads;
		// "currentDescriptions" carries the descriptions as they stand, including any unsaved
		// switch-time text.
		super.onSaveInstanceState(outState);
		outState.putInt("imageIndex", imageIndex);
		outState.putInt("imageInfoCount", imageInfoCount);
		outState.putInt("currentInfoIndex", currentInfoIndex);
		outState.putStringArrayList("filePaths", filePaths);
		outState.putStringArrayList("currentDescriptions", descriptions);
		outState.putBoolean("FastViewMode", fastViewMode);
	}
}
