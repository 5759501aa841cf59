/*
 * Edits a text value received in the "defValue" extra and hands the outcome to the native layer
 * through ZWDwgJni.newString. The right button sends the edited text and finishes, while Back or
 * the left button sends an empty string. The "isMtext" extra decides whether Enter is left to the
 * editor or consumed to hide the keyboard.
 */
package com.BraroTra.CPSDK.Activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.BraroTra.CPSDK.Fragment.ZWCommonActionbar;
import com.BraroTra.CPSDK.Jni.ZWDwgJni;
import com.BraroTra.CPSDK.Utilities.ScreenUtils;
import com.BraroTra.CPSDK.res.IdRes;
import com.BraroTra.CPSDK.res.LayoutRes;

public class ZWTextEditorActivity extends ZWScreenMatchingActivity implements View.OnClickListener {

    private EditText editText;
    private ZWCommonActionbar actionbar;
    private boolean isMtext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.texteditorlayout);
        ScreenUtils.onActivityCreated(this);

        // Initialize the action bar
        ActionBar actionBar = this.getActionBar();
        // The buttons are wired only when the platform action bar exists. If getActionBar returns
        // null, the actionbar field stays null and the buttons get no listener.
        if(actionBar != null) {
            actionBar.hide();
            actionbar = (ZWCommonActionbar)findViewById(IdRes.texteditor_title);
            actionbar.setLeftBtnClickListener(this);
            actionbar.setRightBtnClickListener(this);
        }

        editText = (EditText)findViewById(IdRes.TextEditorText);

        Intent intent = getIntent();
        // The flag defaults to false when the extra is absent.
        isMtext = intent.getExtras().getBoolean("isMtext", false);

        // On re-creation the EditText restores its own text, so the default value is applied only
        // once.
        if (savedInstanceState == null) {
            editText.setText(intent.getExtras().getString("defValue"));
        }

        // Move the cursor to the end of the text.
        editText.setSelection(editText.length());

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                // For multi-line text nothing is consumed, so Enter reaches the editor. For
                // single-line text only a real Enter key event is consumed; a null event from an
                // IME action is not.
                if (isMtext) {
                    //nothing to do
                } else if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    handled = true;
                }

                if (handled) {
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
    }

    @Override
    public void onPause()
    {
        super.onPause();
        ScreenUtils.onActivityPaused(this);
    }

    @Override
    public void onResume()
    {
        ScreenUtils.onActivityResumed(this);
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // cancel the operation
        ZWDwgJni.newString("");
        hideKeyboard();
        // Super finishes the activity with the default result, since no result is set here.
        super.onBackPressed();
    }

    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(),0);
    }

    @Override
    public void onClick(View view)
    {
        // One listener serves both action-bar buttons and tells them apart by view id.
        int id = view.getId();

        if (id == IdRes.common_actionbar_leftbtn) {
            this.onBackPressed();
        } else if (id == IdRes.common_actionbar_rightbtn) {
            // The text is passed to the native layer before the activity finishes.
            ZWDwgJni.newString(editText.getEditableText().toString());
            hideKeyboard();
            this.finish();
        }
    }
}
