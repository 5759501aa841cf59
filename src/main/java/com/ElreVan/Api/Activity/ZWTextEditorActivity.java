/*
 * Text editor for the drawing engine. It takes an initial string and a multi-line flag from the
 * launching intent and returns the edited text to native code through ZWDwgJni.newString before
 * finishing. While a remark text command is active, Done is gated by a premium-feature check; Back
 * either cancels that command or sends an empty string. The static activityHolder is set in
 * onResume and cleared in onPause, so delayed callbacks reach the currently resumed instance
 * rather than a captured one.
 */
package com.ElreVan.Api.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ElreVan.Api.Fragment.ZWCommonActionbarCenter;
import com.ElreVan.Api.Jni.ZWDwgJni;
import com.ElreVan.Api.R;
import app.error.ActivityTaskQueue;
import app.error.TaskQueueProvider;
import com.ElreVan.Api.publicApi.ElreVan_Api_FeatureManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_User;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;

public class ZWTextEditorActivity extends ZWScreenMatchingActivity implements TaskQueueProvider {

    /**
     * Static and shared by all instances, and exposed through TaskQueueProvider. It holds an
     * activity only between onResume and onPause.
     */
    public static ActivityTaskQueue activityHolder = new ActivityTaskQueue();

    @Override
    public ActivityTaskQueue getTaskQueue() {
        return activityHolder;
    }

    private ZWCommonActionbarCenter actionbar;
    private EditText editText;

    private boolean isMText;

    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

    }

    @Override
    protected void applyInsetMargins(int left, int right, int top, int bottom) {
        // Applies the system insets as margins on the root textEditPage layout, despite the local
        // variable's name.
        RelativeLayout titlebar = findViewById(R.id.textEditPage);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titlebar.getLayoutParams();
        params.topMargin = top;
        params.leftMargin = left;
        params.rightMargin = right;
        params.bottomMargin = bottom;
        titlebar.setLayoutParams(params);
    }

    @Override
    public void onBackPressed() {
        // The native command is cancelled only when all three hold: a remark text command is
        // active, the user lacks premium access, and "MarkTools_Text_Done" is a pro feature. For
        // example, a free user inside a remark text command cancels it, while a premium user sends
        // an empty string instead.
        if (ZWDwgJni.isInRemarkTextCmd() && !ElreVan_Api_User.shareInstance().canUsePremiumFeature() && ElreVan_Api_FeatureManager.shareInstance().isProFeature("MarkTools_Text_Done")) {
            ZWDwgJni.cancel();
        } else {
            ZWDwgJni.newString("");
        }
        hideSoftKeyboard();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.texteditorlayout);
        ElreVan_Api_Utility.onAppStart(this);
        setupWindow();

        actionbar = this.findViewById(R.id.texteditor_title);
        actionbar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        actionbar.setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ZWDwgJni.isInRemarkTextCmd()) {
                    // The runnable looks up the host from activityHolder instead of capturing
                    // this, because the premium check may run after this activity has been paused
                    // and resumed.
                    ElreVan_Api_User.shareInstance().checkPremiumFeatureAndRun(ZWTextEditorActivity.this, "MarkTools_Text_Done", new Runnable() {
                        @Override
                        public void run() {
                            ZWTextEditorActivity host = (ZWTextEditorActivity) ZWTextEditorActivity.activityHolder.getActivity();
                            ZWDwgJni.newString(host.editText.getEditableText().toString());
                            host.hideSoftKeyboard();
                            host.finish();
                        }
                    });
                } else {
                    ZWDwgJni.newString(editText.getEditableText().toString());
                    hideSoftKeyboard();
                    finish();
                }
            }
        });

        editText = (EditText) findViewById(R.id.TextEditorText);
        Intent intent = getIntent();
        // Assumes the intent carries extras. A missing "isMtext" key means single-line text.
        isMText = intent.getExtras().getBoolean("isMtext", false);
        // Initial text is set only on a fresh create; after recreation the EditText restores its
        // own saved text.
        if (savedInstanceState == null) {
            String defValue = intent.getExtras().getString("defValue");
            editText.setText(defValue);
        }
        // Places the cursor after the last character.
        editText.setSelection(editText.length());
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // For single-line text, an Enter key event is consumed and the keyboard is hidden
                // on the next post. For multi-line text it returns false, so Enter keeps its
                // default handling.
                boolean ret = !isMText && event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
                if (ret) {
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            hideSoftKeyboard();
                        }
                    });
                }
                return ret;
            }
        });
    }

    @Override
    public void onPause() {
        // Cleared before super.onPause, so delayed callbacks stop seeing this instance as soon as
        // pausing begins.
        activityHolder.setActivity(null);
        super.onPause();
        ElreVan_Api_Utility.onPause(this);
    }

    @Override
    public void onResume() {
        ElreVan_Api_Utility.onResume(this);
        super.onResume();
        activityHolder.setActivity(this);
    }

}
