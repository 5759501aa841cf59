/*
 * Edits one text value and hands the outcome to native code through ZWDwgJni.newString instead of
 * an activity result. The text starts from the "defValue" extra, and the "isMtext" extra decides
 * whether Enter is consumed to close the keyboard. Save passes the edited text and finishes. Back
 * and Up pass an empty string and then finish through the default back handling, so each of these
 * exits calls newString exactly once.
 */
package com.BraroTra.ZWCAD.Activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ElreVan.Api.Jni.ZWDwgJni;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.DeviceUtils;

public class ZWTextEditorActivity extends ZWScreenMatchingActivity {
    private EditText editorText;
    /**
     * True when the "isMtext" extra is set; in that mode Enter is left to the EditText's default
     * handling.
     */
    private boolean mtextMode;
    
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.texteditorlayout);
        DeviceUtils.onActivityCreate(this);
        this.setTitle(R.string.TextEditor);
        final ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {
            actionBar.show();
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        this.editorText = (EditText)this.findViewById(R.id.TextEditorText);
        final Intent intent = this.getIntent();
        // Read on every creation, including recreation, unlike the initial text below.
        this.mtextMode = intent.getExtras().getBoolean("isMtext", false);
        if (bundle == null) {
            this.editorText.setText((CharSequence)intent.getExtras().getString("defValue"));
        }
        // The cursor moves after the last character on each creation, so a restored edit also
        // lands at the end.
        this.editorText.setSelection(this.editorText.length());
        this.editorText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent keyEvent) {
                // single-line text only: the Enter key closes the keyboard
                final boolean handled = !mtextMode && keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER;
                // When handled is false the event goes to default handling.
                if (handled) {
                    // Posting defers the hide until the key event has finished dispatching.
                    textView.post(new Runnable() {
                        @Override
                        public void run() {
                            ZWTextEditorActivity.this.hideKeyboard();
                        }
                    });
                }
                return handled;
            }
        });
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
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        final MenuItem add = menu.add(0, 1, 0, R.string.Save);
        add.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        add.setIcon(R.drawable.ic_menu_save);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            default: {
                // Other item ids are consumed without reaching the superclass.
                return true;
            }
            case 1: {
                // Save passes the field's current text to native code and finishes without going
                // through onBackPressed, so the empty string is not also sent.
                ZWDwgJni.newString(this.editorText.getEditableText().toString());
                this.hideKeyboard();
                this.finish();
                return true;
            }
            case android.R.id.home: {
                this.onBackPressed();
                return true;
            }
        }
    }
    
    @Override
    public void onBackPressed() {
        // The empty string is sent first, then the keyboard closes and the default back handling
        // finishes the activity.
        ZWDwgJni.newString("");
        this.hideKeyboard();
        super.onBackPressed();
    }
    
    /**
     * Uses the editor's window token to identify which window's keyboard to hide.
     */
    private void hideKeyboard() {
        ((InputMethodManager)this.getSystemService("input_method")).hideSoftInputFromWindow(this.editorText.getWindowToken(), 0);
    }
}
