/*
 * Shows one annotation image above an editable text field and reports the result through
 * ZWDwgJni.newString. Save sends the edited text and finishes, while Back and the Up button send
 * an empty string instead. The image path comes from the launching intent and is kept in the
 * saved-instance bundle, so the picture can be decoded again after recreation from the file that
 * ZWDwgJni.findImageFile resolves.
 */
package com.BraroTra.ZWCAD.Activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ElreVan.Api.Jni.ZWDwgJni;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.DeviceUtils;

public class ZWAnnotationImageEditorActivity extends ZWScreenMatchingActivity {

	
	private ImageView imageView;
	private EditText textEditor;
    /**
     * Path handed to ZWDwgJni.findImageFile; it is the only field saved in onSaveInstanceState.
     */
    private String filePath;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {    	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.annotationimageeditorlayout);

        DeviceUtils.setupActivity(this);
        
        setTitle(R.string.AnnotationImage);
        ActionBar actionBar = getActionBar(); 
        if(actionBar != null){
            actionBar.show();
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        
        imageView = (ImageView) findViewById(R.id.AnnotationImageEditorImage);
        textEditor = (EditText) findViewById(R.id.AnnotationImageEditorText);
        
        
        Intent intent = getIntent();
        // The initial text and image path come from the launching intent's defValue and filePath
        // extras; on recreation the path comes from the bundle written in onSaveInstanceState.
        if(savedInstanceState == null) {
        	// The text is seeded only on a fresh start; after recreation the EditText restores its
        	// typed content from its own view state.
        	textEditor.setText(intent.getExtras().getString("defValue"));  
        	filePath = intent.getExtras().getString("filePath");
        } else {
        	filePath = savedInstanceState.getString("filePath");
        } 
        
        Bitmap bitmap = BitmapFactory.decodeFile(ZWDwgJni.findImageFile(filePath));
        imageView.setImageBitmap(bitmap);
             
        // Puts the cursor after the seeded text so typing appends to it.
        textEditor.setSelection(textEditor.length());
        
        textEditor.setOnEditorActionListener(new TextView.OnEditorActionListener() {     			  
        	@Override        
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {     	    		    		
        		// Returning false leaves every editor action to the default handling.
        		return false;
            }     
        }); 

	}	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("filePath", filePath);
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
		// Item id 1 is the case matched by onOptionsItemSelected for saving.
		MenuItem item = menu.add(Menu.NONE, 1, Menu.NONE, R.string.Save);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		item.setIcon(R.drawable.ic_menu_save);
		return true;
    }
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    int id = item.getItemId();
	    switch (id) {
			case android.R.id.home:
	        	// Up goes through onBackPressed, so it reports an empty string exactly as the Back
	        	// key does.
	        	onBackPressed();
	            break;
			case 1:
				// Save sends the current text and calls finish directly, bypassing onBackPressed
				// and its empty-string report.
				ZWDwgJni.newString(textEditor.getEditableText().toString());
				hideKeyboard();
				finish();
				break;
	    }
	    return true;
	}	
	
	@Override
    public void onBackPressed() {
		// Cancelling always reports an empty string rather than whatever is in the editor.
		ZWDwgJni.newString("");
		hideKeyboard();
        super.onBackPressed();
    }


    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the editor's window token, so the keyboard is hidden even if the field has already
        // lost focus.
        imm.hideSoftInputFromWindow(textEditor.getWindowToken(), 0);
    }
}
