/*
 * Collects a search string and two options, full match and match case, and returns them as result
 * extras. An empty query, or Back, finishes with RESULT_CANCELED. On first creation the text comes
 * from the intent's "defValue" extra and the options from default shared preferences. The confirm
 * button stays hidden while the text is empty.
 */
package com.BraroTra.CPSDK.Activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.BraroTra.CPSDK.Utilities.ScreenUtils;
import com.BraroTra.CPSDK.res.IdRes;
import com.BraroTra.CPSDK.res.LayoutRes;

public class ZWSearchOptionActivity extends ZWScreenMatchingActivity {

    // View object associations
    private EditText searchText;
    private CheckBox fullMatchCheckBox;
    private CheckBox matchCaseCheckBox;
    private Button rightButton;

    /**
     * Delegates to onBackPressed, which hides the keyboard and cancels.
     */
    private View.OnClickListener leftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    private View.OnClickListener rightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String findString = searchText.getEditableText().toString();
            // The button is hidden while the text is empty, but an empty query is still treated as
            // a cancel with no result data.
            if (findString.isEmpty()) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }

            hideKeyboard();

            Intent intent = new Intent();
            // The options are only returned to the caller here; this activity reads these keys
            // from preferences but never writes them.
            intent.putExtra("defValue", findString);
            intent.putExtra("SearchText_FullMatch", fullMatchCheckBox.isChecked());
            intent.putExtra("SearchText_MatchCase", matchCaseCheckBox.isChecked());

            setResult(RESULT_OK, intent);
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A 320x480 dp design size is set before super.onCreate so that the base class uses it.
        setDesignSize(320, 480);
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.searchoptionwindow);

        ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // init actionbar
        View actionbar = findViewById(IdRes.search_window_actionbar);
        actionbar.findViewById(IdRes.common_actionbar_leftbtn).setOnClickListener(leftClickListener);

        rightButton = (Button) actionbar.findViewById(IdRes.common_actionbar_rightbtn);
        rightButton.setOnClickListener(rightClickListener);

        ScreenUtils.onActivityCreated(this);
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);

        searchText = (EditText) findViewById(IdRes.SearchText);

        fullMatchCheckBox = (CheckBox) findViewById(IdRes.FullMatchCheckBox);
        // Tapping anywhere on the row toggles the checkbox, not just tapping the box itself.
        findViewById(IdRes.FullMatch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fullMatchCheckBox.setChecked(!fullMatchCheckBox.isChecked());
            }
        });

        matchCaseCheckBox = (CheckBox) findViewById(IdRes.MatchCaseCheckBox);
        findViewById(IdRes.MatchCase).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                matchCaseCheckBox.setChecked(!matchCaseCheckBox.isChecked());
            }
        });

        // After re-creation the EditText and CheckBoxes restore their own saved state, so values
        // are seeded only on first launch. The intent must carry extras.
        if (savedInstanceState == null) {
            searchText.setText(getIntent().getExtras().getString("defValue"));
            fullMatchCheckBox.setChecked(preference.getBoolean("SearchText_FullMatch", false));
            matchCaseCheckBox.setChecked(preference.getBoolean("SearchText_MatchCase", false));
        }

        // The initial visibility is set by hand because the TextWatcher below is attached after
        // setText and does not see the initial value.
        String s = searchText.getText().toString();
        if (s == null || s.compareTo("") == 0) {
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setVisibility(View.VISIBLE);
        }

        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                // A null key event comes from an IME action such as Done. That action, like an
                // Enter key event, is consumed and only hides the keyboard, without submitting.
                if (keyEvent == null || keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    handled = true;
                }

                if (handled) {
                    // Hiding is posted so it runs after the editor has finished handling the
                    // current action.
                    textView.post(new Runnable() {
                        @Override
                        public void run() {
                            hideKeyboard();
                        }
                    });
                }

                return handled;
            }
        });

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // If the field is null, the text change makes no visibility update.
                if (rightButton != null) {
                    if (s == null || s.toString().isEmpty()) {
                        rightButton.setVisibility(View.GONE);
                    } else {
                        rightButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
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
        this.hideKeyboard();
        setResult(RESULT_CANCELED);
        this.finish();
    }

    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden using the search field's window token, so the field must already
        // be bound by onCreate.
        imm.hideSoftInputFromWindow(searchText.getWindowToken(),0);
    }
}
