/*
 * Browses the images attached to one annotation in a swipeable pager and lets the user edit each
 * image's description. On a fresh start it opens annotation imageIndex through ZWDwgJni and copies
 * every image's file path and description into parallel lists, where oldDescriptions keeps the
 * loaded values and currentDescriptions the edits. The indices and all three lists survive
 * recreation through the saved bundle. Tapping an image toggles full-screen mode, which hides the
 * action bar and the description panel. Focus on the description field drives edit mode, the
 * keyboard and the menu item. Up writes back only changed descriptions, then leaves through
 * onBackPressed.
 */
package com.BraroTra.ZWCAD.Activity;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.BraroTra.ZWCAD.Jni.ZWDwgJni;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.DeviceUtils;
import com.boycy815.pinchimageview.PinchImageView;

import java.util.ArrayList;
import java.util.LinkedList;

import org.jraf.android.util.activitylifecyclecallbackscompat.app.LifecycleDispatchActivity;

public class ZWAnnotationImageViewerActivity extends LifecycleDispatchActivity {

	/**
	 * Annotation index passed to both openAnnotationImage and updateAnnotationImageDescription.
	 */
	private int imageIndex;
	/**
	 * Number of images; it is both the pager's item count and the length of each list.
	 */
	private int imageInfoCount;
	/**
	 * Page whose description is in the editor; its edits live only in the EditText until they are
	 * copied into currentDescriptions.
	 */
	private int currentInfoIndex;
	
	private ArrayList<String> filePaths;
	private ArrayList<String> oldDescriptions;
	private ArrayList<String> currentDescriptions;
	
	private ViewPager viewPager;
	private EditText descriptionEditor;
	private View descriptionGroup;
	
	/**
	 * Pool of views released by destroyItem and taken again by instantiateItem.
	 */
	private LinkedList<PinchImageView> recycledViews;
	
	private boolean fullScreen;
	private boolean editMode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {	    
	    super.onCreate(savedInstanceState);
	    // The overlay feature must be requested before setContentView, since window features
	    // cannot be changed after content is set.
	    requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
	    setContentView(R.layout.annotationimageviewerlayout);
	    
	    viewPager = (ViewPager) findViewById(R.id.annotationImageViewpager);
	    descriptionEditor = (EditText) findViewById(R.id.annotationImageDesc);
	    descriptionGroup = findViewById(R.id.annotationImageDescGroup);

    	ActionBar actionBar = getActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
        }

        DeviceUtils.setupActivity(this);
        

	    recycledViews = new LinkedList<PinchImageView>();
        
	    if(savedInstanceState == null) {
	    	Bundle bundle = getIntent().getExtras();
	    	imageIndex = bundle.getInt("imageIndex");
	    	currentInfoIndex = bundle.getInt("currentInfoIndex");
	    	String title = bundle.getString("title");   	
	    	setTitle(title);   
	    	
	    	ZWDwgJni.openAnnotationImage(imageIndex);
	    	imageInfoCount = ZWDwgJni.getAnnotaionImageInfoCount();
	    	filePaths = new ArrayList<String>(imageInfoCount);
	    	oldDescriptions = new ArrayList<String>(imageInfoCount);
	    	currentDescriptions = new ArrayList<String>(imageInfoCount);
	    	// List index i matches image info index i, which is the index later passed back in
	    	// updateAnnotationImageDescription.
	    	for(int i = 0; i < imageInfoCount; i++) {
	    		filePaths.add(ZWDwgJni.getAnnotationImageInfoFilePath(i));
	    		oldDescriptions.add(ZWDwgJni.getAnnotationImageInfoDescription(i));
	    		currentDescriptions.add(oldDescriptions.get(i));
	    	}   	
	    	descriptionEditor.setText(currentDescriptions.get(currentInfoIndex));
	    } else {
	    	imageIndex = savedInstanceState.getInt("imageIndex");
	    	imageInfoCount = savedInstanceState.getInt("imageInfoCount");
	    	currentInfoIndex = savedInstanceState.getInt("currentInfoIndex");
	    	filePaths = savedInstanceState.getStringArrayList("filePaths");
	    	oldDescriptions = savedInstanceState.getStringArrayList("oldDescriptions");
	    	currentDescriptions = savedInstanceState.getStringArrayList("currentDescriptions");
	    }
	    

        // pagerAdapter is a field initializer, so it already exists when onCreate runs.
        viewPager.setAdapter(pagerAdapter);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The viewer starts in full screen with the description panel hidden, the keyboard down
        // and the menu built for view mode.
        setFullScreen(true);
        setEditMode(false);
        viewPager.setCurrentItem(currentInfoIndex);
        // When the callback reports a position other than currentInfoIndex, the outgoing page's
        // text is stored, a() is called on the outgoing view and the editor is loaded with the new
        // page's text. For example, moving from page 0 to page 1 saves the editor text at index 0
        // and shows currentDescriptions[1].
        viewPager.a(new ViewPager.e() {
			@Override
			public void a(final int arg0) {
				if(currentInfoIndex != arg0) {  
					currentDescriptions.set(currentInfoIndex, 
							descriptionEditor.getEditableText().toString()); 
		    		PinchImageView pinchImageView = 
		    				(PinchImageView) viewPager.findViewWithTag(currentInfoIndex);
		    		pinchImageView.a();
					currentInfoIndex = arg0;
					descriptionEditor.setText(currentDescriptions.get(currentInfoIndex));
		        }
			}

			@Override
			public void a(int arg0, float arg1, int arg2) {}

			@Override
			public void b(int arg0) {}
        });
        descriptionEditor.setOnFocusChangeListener(new View.OnFocusChangeListener() {			
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				// Gaining focus enters edit mode and losing it leaves edit mode, so focus and the
				// menu item stay in step.
				setEditMode(arg1);				
			}
		});
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("imageIndex", imageIndex);
		outState.putInt("imageInfoCount", imageInfoCount);
		outState.putInt("currentInfoIndex", currentInfoIndex);
		outState.putStringArrayList("filePaths", filePaths);
		outState.putStringArrayList("oldDescriptions", oldDescriptions);
		outState.putStringArrayList("currentDescriptions", currentDescriptions);
	}
	
	
	private void setFullScreen(boolean newValue) {
		fullScreen = newValue;
		ActionBar actionBar = getActionBar();
	    if(fullScreen) {
	    	if(actionBar != null) {
	    		actionBar.hide();
	    	}
	    	descriptionGroup.setVisibility(View.INVISIBLE);
	    } else {
	    	if(actionBar != null) {
	    		actionBar.show();
	    	}
	    	// Leaving full screen always resets edit mode before the panel becomes visible.
	    	setEditMode(false);
	    	descriptionGroup.setVisibility(View.VISIBLE);
	    }
	}
	
	private void setEditMode(boolean newValue) {
		editMode = newValue;
		if(editMode) {
			showKeyboard();
		} else {
			hideKeyboard();
		}	
		// Rebuilds the menu, so onCreateOptionsMenu shows the Save or the Edit label for the new
		// mode.
		invalidateOptionsMenu();
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);  
		MenuItem item;
		// Both branches use id 1; only the label and icon depend on editMode.
		if(editMode) {
			item = menu.add(Menu.NONE, 1, Menu.NONE, R.string.SaveImageText);
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	        item.setIcon(R.drawable.ic_menu_save);
		} else {
			item =  menu.add(Menu.NONE, 1, Menu.NONE, R.string.EditImageText);
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	        item.setIcon(R.drawable.select_edittext);
		}
		        
		return true;
    }
	
	@Override
	public void onPause() {
	    super.onPause();
	    DeviceUtils.onActivityPause(this);
	}
	
	@Override
    public void onResume() { 
        DeviceUtils.onActivityResume(this);
        super.onResume();
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    int id = item.getItemId();
	    switch (id) {
			case android.R.id.home:
				// The page on screen has not been flushed by a swipe, so its editor text is stored
				// first. Each index is then compared with its loaded value, and only differences
				// are sent. For example, if only image 2 changed, one update call is made with
				// (imageIndex, 2, text).
				currentDescriptions.set(currentInfoIndex, descriptionEditor.getEditableText().toString());
	    		for(int i = 0; i < imageInfoCount; i++) {
	    			if(currentDescriptions.get(i).compareTo(oldDescriptions.get(i)) != 0) {
	    				ZWDwgJni.updateAnnotationImageDescription(imageIndex, i, currentDescriptions.get(i));
	    			}
	    		}
	    		onBackPressed();
	            break;
			case 1:
				// Requesting or clearing focus also fires the focus listener, which calls
				// setEditMode again with the value just set.
				setEditMode(!editMode);
				if (editMode) {
					if (!descriptionEditor.hasFocus()) {
						descriptionEditor.requestFocus();
					}
				} else {
					if (descriptionEditor.hasFocus()) {
						descriptionEditor.clearFocus();
					}
				}
				break;
	    }
	    return true;
	}
	
	
    @Override
    public void onBackPressed() {
		// The text in the editor is passed to ZWDwgJni.newString before the activity closes.
		ZWDwgJni.newString(descriptionEditor.getEditableText().toString());
        hideKeyboard();
        super.onBackPressed();
    }
	
	private void showKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED opens the keyboard even though the call is not triggered by a direct touch
		// on the field.
		imm.showSoftInput(descriptionEditor, InputMethodManager.SHOW_FORCED);
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(descriptionEditor.getWindowToken(), 0);
	}

	
	private PagerAdapter pagerAdapter = new PagerAdapter() {

		@Override
		public int getCount() {
			return imageInfoCount;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is the view itself, so identity comparison is enough.
			return (view == object);
		}	
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PinchImageView pinchImageView;
			
			// reuse a view released by destroyItem when one is available
			if(recycledViews.size() > 0) {
				pinchImageView = recycledViews.remove();
				// Recycled views keep the click listener attached when they were created; their
				// tag and bitmap are replaced below.
				pinchImageView.a();
			} else {
				pinchImageView = new PinchImageView(ZWAnnotationImageViewerActivity.this);
				pinchImageView.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						if(editMode) {
							setEditMode(false);
						}
						setFullScreen(!fullScreen);
					}
				});
			}	
			// The position tag lets the pager callback find this page's view.
			pinchImageView.setTag(position);
			// The bitmap is decoded from the file each time a page is instantiated, including for
			// recycled views.
			pinchImageView.setImageBitmap(BitmapFactory.
					decodeFile(ZWDwgJni.findImageFile(filePaths.get(position))));			
			container.addView(pinchImageView);		
			
			return pinchImageView;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			PinchImageView pinchImageView = (PinchImageView) object;
			container.removeView(pinchImageView);
			// The removed view goes back into the pool for the next instantiateItem call.
			recycledViews.add(pinchImageView);
		}	
	};

}
