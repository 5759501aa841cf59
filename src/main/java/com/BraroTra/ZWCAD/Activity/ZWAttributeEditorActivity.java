/*
 * Edits block attribute values in a list, one row per attribute, each row showing a tag, a prompt
 * and an editable value. editingAttribute, read from the isEditAttribute extra, chooses between
 * two modes. In editing mode, rows start from copies of the loaded texts; in entry mode, rows
 * start empty and show the loaded texts as hints. A watcher on each row writes typed text into
 * currentTexts, and the arrays and the change flag survive recreation. Save sends one string per
 * attribute to ZWDwgJni.newAttributeStrings, while Back, Up and an unchanged save in editing mode
 * end with ZWDwgJni.cmdUndo.
 */
package com.BraroTra.ZWCAD.Activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.ElreVan.Api.Jni.ZWDwgJni;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.DeviceUtils;

import org.jraf.android.util.activitylifecyclecallbackscompat.app.LifecycleDispatchListActivity;

public class ZWAttributeEditorActivity extends LifecycleDispatchListActivity {

    public boolean editingAttribute;
	public int attributeCount;
    /**
     * Set by the text watcher on the first user edit; it decides whether Save in editing mode
     * sends strings or just backs out.
     */
    private boolean hasChanged;
	/**
	 * Texts loaded from ZWDwgJni: starting values in editing mode, hints and blank-field fallbacks
	 * otherwise.
	 */
	private String[] defaultTexts;
	/**
	 * One entry per row, indexed by list position, always attributeCount long.
	 */
	private String[] currentTexts;
	// set while a row is bound so the text watcher ignores programmatic changes
	private boolean updatingText = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {    	
		super.onCreate(savedInstanceState);
		
		// Tablets get a fixed 320 by 480 dp window. An orientation is requested only below API
		// level O: unspecified on tablets and portrait on phones.
		if(DeviceUtils.isTablet()) {
			WindowManager.LayoutParams wmLayoutParams = getWindow().getAttributes();
			wmLayoutParams.width = DeviceUtils.dpToPx(320.0F);
			wmLayoutParams.height = DeviceUtils.dpToPx(480.0F);
	        getWindow().setAttributes(wmLayoutParams);
	        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
	        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	        }
		} else if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
		
		setTitle(R.string.AttributeEditor);
		ActionBar actionBar = getActionBar(); 
        if(actionBar != null) {
            actionBar.show();
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
		
        DeviceUtils.setupActivity(this);

        Bundle bundle = getIntent().getExtras();
        // A missing extra means entry mode.
        editingAttribute = bundle.getBoolean("isEditAttribute", false);
        if(savedInstanceState != null) {
        	hasChanged = savedInstanceState.getBoolean("HasChanged");
        	attributeCount = savedInstanceState.getInt("AttributeObjectCount");
        	defaultTexts = savedInstanceState.getStringArray("AttributeDefaultTexts");
        	currentTexts = savedInstanceState.getStringArray("AttributeCurrentTexts");
        } else {
        	hasChanged = false;
        	attributeCount = ZWDwgJni.getAttributeObjectCount();
        	defaultTexts = (String[]) ZWDwgJni.getAttributeDefaultTexts(editingAttribute);
        	if(editingAttribute) {
        		// A copy, so that edits in currentTexts leave defaultTexts holding the loaded
        		// originals.
        		currentTexts = defaultTexts.clone();
        	} else {
        		// Entry mode starts blank, so each row shows its default text as a hint.
        		currentTexts = new String[attributeCount];
        		for(int i = 0; i < attributeCount; i++) {
        			currentTexts[i] =""; 
        		}
        	}
        }
        
        BaseAdapter adapter = new BaseAdapter() {
        	// Row last touched (-1 for none), used to give focus back to that row after rebinding.
        	private int focusedPosition = -1;
			
			public int getCount() {
				return attributeCount;
			}
			
			public Object getItem(int position) {
				return null;
			}
			
			public long getItemId(int position) {
				return position;
			}
			
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder = null;	
				// A recycled row whose field has focus is not reused; a new row is inflated, so
				// the focused field is never rebound to another position.
				if(convertView != null && ((ViewHolder) convertView.getTag()).valueEdit.hasFocus()) {
					convertView = null;
				}
				if(convertView == null) {					
					convertView = LayoutInflater.from(ZWAttributeEditorActivity.this).inflate(R.layout.attributerow, parent, false);                
                    holder = new ViewHolder();
                    holder.tagText = (TextView) convertView.findViewById(R.id.attributeTag);
                    holder.promptText = (TextView) convertView.findViewById(R.id.attributePromt);
                    holder.valueEdit = (EditText) convertView.findViewById(R.id.attributeValue);
                    convertView.setTag(holder);
                                            

					if (editingAttribute) {
						// Editing mode hides the prompt column; INVISIBLE keeps its space in the
						// row layout.
						holder.promptText.setVisibility(View.INVISIBLE);
					}

					holder.valueEdit.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if(event.getAction() == MotionEvent.ACTION_UP) {
								// Records the row on touch release, so getView can restore focus
								// there.
								focusedPosition = (Integer)v.getTag();
							}
							return false;
						}
					});
					holder.valueEdit.addTextChangedListener(new AttributeTextWatcher(holder.valueEdit));	
					holder.valueEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {     			  
		            	@Override        
		                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) { 
		            		Integer positon = (Integer) v.getTag();
		            		if(positon < 0 || positon > attributeCount) {
		            			return false;
		            		}
		            		boolean result = !ZWDwgJni.isMtextAttribute(positon, 
                                editingAttribute) && event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
		            		if(result) {
		            			// Posted, so the keyboard is hidden after the current key handling
		            			// completes.
		            			v.post(new Runnable() {								
									@Override
									public void run() {
										hideKeyboard();
									}
								});
		            		}
		            		return result;		    		
		                }     
		            });     
				} else {
					holder = (ViewHolder) convertView.getTag();
				}			
				// Selects the attribute that the getCurrentAttribute calls below read, so it must
				// come before them on every bind.
				ZWDwgJni.openAttribute(position, editingAttribute);
				holder.tagText.setText(ZWDwgJni.getCurrentAttributeTag());
				if (editingAttribute) {
                    holder.valueEdit.setHint(null);
                } else {
					holder.promptText.setText(ZWDwgJni.getCurrentAttributePrompt());
					holder.valueEdit.setHint(defaultTexts[position]);
				}
				// The tag is set before setText, so listeners and the watcher read this row's
				// current position.
				holder.valueEdit.setTag(position);
				// The flag brackets the programmatic setText, so binding is not counted as an edit
				// and hasChanged stays as it was.
				updatingText = true;
				holder.valueEdit.setText(currentTexts[position]);
				updatingText = false;
				holder.valueEdit.setEnabled(ZWDwgJni.isCurrentAttributeEditable());
				// Every bound row drops focus, and only the last touched row asks for it again.
				holder.valueEdit.clearFocus();
				if(focusedPosition != -1 && focusedPosition == position) {
					holder.valueEdit.requestFocus();
				}
				
				return convertView;
			}
		};
		getListView().setAdapter(adapter);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("HasChanged", hasChanged);
		outState.putInt("AttributeObjectCount", attributeCount);
		outState.putStringArray("AttributeDefaultTexts", defaultTexts);
		outState.putStringArray("AttributeCurrentTexts", currentTexts);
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
    public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuItem item;
		item = menu.add(Menu.NONE, 1, Menu.NONE, R.string.Save);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setIcon(R.drawable.ic_menu_save);
		return true;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    int id = item.getItemId();
	    switch (id) {
			case android.R.id.home:
				onBackPressed();
	            break;
			case 1:
				// In editing mode, saving with no edits behaves like Back, including its undo.
				if(!hasChanged && editingAttribute) {
					onBackPressed();
				} else {
					String[] attributeStrings = new String[attributeCount];
					for(int i = 0; i < attributeCount; i++) {
						// In entry mode, blank fields fall back to their default text. For
						// example, defaults ["A","B"] and entries ["","x"] send ["A","x"].
						if(!editingAttribute &&
							currentTexts[i].equalsIgnoreCase("")) {
							attributeStrings[i] = defaultTexts[i];
						} else {
							attributeStrings[i] = currentTexts[i];
						}
					}
					hideKeyboard();
					finish();
					ZWDwgJni.newAttributeStrings(attributeStrings);
				}
				break;
	    }
	    return true;
	}
	
	
    @Override
    public void onBackPressed() {
        hideKeyboard();
        super.onBackPressed();
		// Runs after the base back handling, so every exit other than sending strings ends with an
		// undo.
		ZWDwgJni.cmdUndo();
    }
	
	private void hideKeyboard(){		
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses whichever view holds focus; if none does, nothing is hidden.
		if(getWindow().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
        }
	}
    
    private class ViewHolder {
        TextView tagText;
        TextView promptText;
        EditText valueEdit;
    }
    
    /**
     * Bound to one EditText for its lifetime. It reads the row position from the tag at change
     * time, so a recycled row writes into its current slot.
     */
    private class AttributeTextWatcher implements TextWatcher {

		private EditText editText;
		public AttributeTextWatcher(EditText editText){
			this.editText = editText;
		}
		@Override
		public void afterTextChanged(Editable s) {
			if(s == null) {
				return;
			}
			// Skips changes made while getView is binding text.
			if(updatingText) return;
			Integer positon = (Integer) editText.getTag();
    		if(positon < 0 || positon > attributeCount) {
    			return;
    		}		    		
			hasChanged = true;
			currentTexts[positon] = s.toString();
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {			
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}
}
