/*
 * Collects a search string plus full-match and match-case flags, and returns them to the caller as
 * result extras. The text starts from the launching intent's "defValue" extra. The two flags start
 * from the default shared preferences, seeded only on a fresh start. The Search action item is
 * enabled only while the field holds text: onCreateOptionsMenu sets it when the menu is built, and
 * the text watcher keeps it in step after that. Search returns RESULT_OK with the values, while
 * empty text, Back and Up all return RESULT_CANCELED.
 */
package com.BraroTra.ZWCAD.Activity;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.DeviceUtils;

public class ZWSearchOptionActivity extends ZWScreenMatchingActivity {
    private EditText searchEditText;
    private CheckBox fullMatchCheckBox;
    private CheckBox matchCaseCheckBox;
    private MenuItem searchMenuItem;

    @Override
    public void onCreate(Bundle bundle) {
        // The preferred size is set before super.onCreate, so the value is already in place when
        // the base class's creation code runs.
        setPreferredSize(320, 480);
        super.onCreate(bundle);
        setContentView(R.layout.searchoptionwindow);
        setTitle(R.string.SearchText);
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.show();
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        DeviceUtils.onActivityCreate(this);
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        searchEditText = (EditText)this.findViewById(R.id.SearchText);
        fullMatchCheckBox = (CheckBox)this.findViewById(R.id.FullMatchCheckBox);
        // Tapping the row label flips the checkbox, so the whole row acts as one toggle; match
        // case below follows the same pattern.
        this.findViewById(R.id.FullMatch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                fullMatchCheckBox.setChecked(!fullMatchCheckBox.isChecked());
            }
        });
        matchCaseCheckBox = (CheckBox)this.findViewById(R.id.MatchCaseCheckBox);
        this.findViewById(R.id.MatchCase).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                matchCaseCheckBox.setChecked(!matchCaseCheckBox.isChecked());
            }
        });
        // Seeding runs only on a fresh start, so after recreation the views keep their own saved
        // state instead of being overwritten. getExtras() must be non-null here, so the launching
        // intent has to carry extras.
        if (bundle == null) {
            searchEditText.setText((CharSequence)this.getIntent().getExtras().getString("defValue"));
            fullMatchCheckBox.setChecked(defaultSharedPreferences.getBoolean("SearchText_FullMatch", false));
            matchCaseCheckBox.setChecked(defaultSharedPreferences.getBoolean("SearchText_MatchCase", false));
        }
        // Enter, or any IME action (which arrives with a null keyEvent), is consumed and closes
        // the soft keyboard; other keys return false and keep their default handling.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent keyEvent) {
                boolean handled = false;
                // an IME action (no key event) or the Enter key
                if (keyEvent == null || keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    handled = true;
                }
                if (handled) {
                    // The hide is posted to the view's queue, so it runs after the current editor
                    // action has finished dispatching.
                    textView.post(new Runnable() {
                        @Override
                        public void run() {
                            ZWSearchOptionActivity.this.hideKeyboard();
                        }
                    });
                }
                return handled;
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(final Editable editable) {
                // The item is null until onCreateOptionsMenu has run; edits before then are
                // skipped because that method reads the current text itself.
                if (searchMenuItem != null) {
                    final boolean hasText = editable != null && !editable.toString().isEmpty();
                    if (hasText) {
                        DeviceUtils.setMenuItemEnabled(searchMenuItem, R.drawable.ic_menu_search, true);
                    }
                    else {
                        DeviceUtils.setMenuItemEnabled(searchMenuItem, R.drawable.ic_menu_search, false);
                    }
                }
            }
            
            @Override
            public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
            }
            
            @Override
            public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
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
        // Id 1 is the id that onOptionsItemSelected matches to run the search.
        super.onCreateOptionsMenu(menu);
        (this.searchMenuItem = menu.add(0, 1, 0, R.string.Search)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        this.searchMenuItem.setIcon(R.drawable.ic_menu_search);
        // The enabled state follows the watcher's rule: for example, "wall" enables the item and
        // an empty field disables it.
        if (this.searchEditText != null) {
            final Editable editableText = this.searchEditText.getEditableText();
            if (editableText != null && !editableText.toString().isEmpty()) {
                DeviceUtils.setMenuItemEnabled(this.searchMenuItem, R.drawable.ic_menu_search, true);
            }
            else {
                DeviceUtils.setMenuItemEnabled(this.searchMenuItem, R.drawable.ic_menu_search, false);
            }
        }
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        // Unknown item ids are consumed here and never reach the superclass.
        switch (menuItem.getItemId()) {
            default: {
                return true;
            }
            case 1: {
                final String searchText = this.searchEditText.getEditableText().toString();
                // An empty string ends the screen as cancelled with no result intent, the same
                // outcome as Back.
                if (searchText.isEmpty()) {
                    this.setResult(RESULT_CANCELED);
                    this.finish();
                    return true;
                }
                this.hideKeyboard();
                // For text "wall" with only Full match ticked, the result carries defValue="wall",
                // SearchText_FullMatch=true and SearchText_MatchCase=false. These keys match the
                // input extra and the preference names.
                final Intent intent = new Intent();
                intent.putExtra("defValue", searchText);
                intent.putExtra("SearchText_FullMatch", this.fullMatchCheckBox.isChecked());
                intent.putExtra("SearchText_MatchCase", this.matchCaseCheckBox.isChecked());
                this.setResult(RESULT_OK, intent);
                this.finish();
                return true;
            }
            // The Up arrow takes the same cancel path as the Back key.
            case android.R.id.home: {
                this.onBackPressed();
                return true;
            }
        }
    }
    
    /**
     * super.onBackPressed is not called: the result is set to cancelled and the activity finishes
     * directly.
     */
    @Override
    public void onBackPressed() {
        this.hideKeyboard();
        this.setResult(RESULT_CANCELED);
        this.finish();
    }
    
    /**
     * "input_method" names the input method service, and flags 0 request no special hide
     * conditions.
     */
    private void hideKeyboard() {
        ((InputMethodManager)this.getSystemService("input_method")).hideSoftInputFromWindow(this.searchEditText.getWindowToken(), 0);
    }
}
