/*
 * Hosts the text editor for a native text command: the edited string is native string value 1, and
 * native int value 2 says whether the text may span several lines. onCreateView builds the views,
 * attaches the text watcher in setupEditor and only then calls layoutButtons, which loads the
 * text; every edit afterwards is written back trimmed. The panel and the toolbar container are
 * resized to the soft keyboard's height, which a keyboard listener reports between onResume and
 * onStop. On phones the screen is held in portrait from onCreate until cancel or onDestroy, and OK
 * or cancel end the command through ZWDwgJni.done or cancel.
 */
package com.ElreVan.Api.Fragment.ToolsBar;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ElreVan.Api.Jni.ZWDwgJni;
import com.ElreVan.Api.R;
import com.ElreVan.Api.publicApi.ElreVan_Api_User;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;

import app.error.KeyboardUtils;

import java.lang.ref.WeakReference;

public final class ZWTextEditorToolsFragment extends ZWToolsbarFragment {

    /**
     * Despite its name, this handler shows the soft keyboard when it gets message 0 (see
     * TextEditorHandler). It is created in onCreate, so it exists by the time setupEditor runs
     * from onCreateView.
     */
    private Handler hideKeyboardHandler;
    /**
     * updateHeight looks this id up under the parent of getContainer() to resize the whole toolbar
     * container along with the panel.
     */
    public static final int containerId = R.id.texteditorToolsbarContainer;
    private EditText editText;
    private RelativeLayout panelWrapper;
    /**
     * Kept from onResume so the same listener can be removed later and its previous height
     * cleared.
     */
    private KeyboardUtils.KeyboardLayoutListener keyboardListener;

    /**
     * Set from native int value 2 in layoutButtons; when false, the Enter key hides the keyboard
     * instead of adding a line.
     */
    private boolean multiLine;

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        // Needs an attached activity and an editText that has already been inflated.
        InputMethodManager manager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * 初始化输入框以及键盘，自动打开输入键盘
     */
    private void setupEditor() {
        // setupEditor runs inside onCreateView, before the view is returned and attached, so the
        // keyboard request is delayed by 250 ms instead of made at once.
        hideKeyboardHandler.sendEmptyMessageDelayed(0, 250);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change writes the text back without its leading and trailing spaces, into
                // the same slot that layoutButtons reads; for example "  ab " is stored as "ab".
                ZWDwgJni
                        .setEditorNewStringValue(
                                1,
                                editText.getText().toString().trim());
                // The edit box can grow as lines are added, so the panel is recomputed, using the
                // cached keyboard height.
                updateHeight(KeyboardUtils
                        .getKeyboardHeight(getActivity()));
            }
        });
    }

    /**
     * The panel is sized as keyboard height + the edit box's measured height + 26dp, and the
     * container as that + 44dp. For example, with a 600px keyboard, a 120px box and 2px per dp:
     * 600 + 120 + 52 = 772 for the panel and 772 + 88 = 860 for the container.
     */
    private void updateHeight(int keyboardHeight) {
        RelativeLayout.LayoutParams panelLayout = (RelativeLayout.LayoutParams) panelWrapper
                .getLayoutParams();
        int panelHeight = keyboardHeight
                + editText.getMeasuredHeight()
                + ElreVan_Api_Utility
                .dip2px(26.0f);
        panelLayout.height = panelHeight;
        panelWrapper.setLayoutParams(panelLayout);

        // 同时修改工具栏容器的高度
        ViewGroup panelParent = (ViewGroup) getContainer().getParent();
        View view = panelParent.findViewById(containerId);
        panelLayout = (RelativeLayout.LayoutParams) view.getLayoutParams();
        panelLayout.height = panelHeight
                + ElreVan_Api_Utility
                .dip2px(44.0f);
        view.setLayoutParams(panelLayout);
    }

    /**
     * Returns early when the activity is gone or the height matches the cached one, so repeated
     * reports of the same height do not relayout.
     */
    private void setKeyboardHeight(int height) {
        if (getActivity() == null) {
            return;
        }
        // 无改变
        if (height == KeyboardUtils.getKeyboardHeight(getActivity())) {
            return;
        }

        // The cache is updated first so that later text changes, which read the cached height,
        // resize to the new value.
        KeyboardUtils.updateCachedHeight(height);
        updateHeight(height);
    }

    /**
     * Replaces the base button layout completely, with no super call. It does nothing until
     * onCreateView has set editText.
     */
    @Override
    public void layoutButtons() {
        if (editText != null) {
            multiLine = ZWDwgJni
                    .getEditorNewIntValue(2) == 1;
            // setText fires the watcher from setupEditor, which writes the trimmed text back to
            // value 1 and resizes the panel.
            editText.setText(ZWDwgJni
                    .getEditorNewStringValue(1));
            // The length without trailing spaces never exceeds the full length, so the selection
            // index stays in range. With trailing spaces the caret lands before them.
            if (!TextUtils.isEmpty(editText.getText().toString().trim())) {
                editText.setSelection(editText.getText().toString()
                        .replaceFirst("\\s+$", "").length());
            }
            // 重置
            KeyboardUtils.updateCachedHeight(0);
            if (keyboardListener != null) {
                keyboardListener.clearPrevHeight();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The handler keeps only a weak reference, so a delayed message does not keep this
        // fragment alive.
        hideKeyboardHandler = new TextEditorHandler(this);

        // Phones stay in portrait while the editor is open; cancel and onDestroy set the
        // orientation back to unspecified.
        if (!ElreVan_Api_Utility.isPad()) {
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With no container no view is built, editText stays null, and layoutButtons then does
        // nothing.
        if (container == null) {
            return null;
        }

        // The base onCreateView stores container, which updateHeight reads through getContainer().
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.texteditorlayout, container,
                false);
        TextView tv = (TextView) view.findViewById(R.id.optionTitleText);
        tv.setText(R.string.TextEditor);

        // 确定
        view.findViewById(R.id.okBtn).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // In the remark text command, hiding the keyboard and calling done happen
                        // inside the Runnable given to checkPremiumFeatureAndRun, so that call
                        // decides whether they run.
                        if (ZWDwgJni.isInRemarkTextCmd()) { // 会员界面
                            ElreVan_Api_User
                                    .shareInstance()
                                    .checkPremiumFeatureAndRun(
                                            getActivity(),
                                            "MarkTools_Text_Done",
                                            new Runnable() {
                                                public void run() {
                                                    KeyboardUtils
                                                            .hideSoftInput(editText);
                                                    ZWDwgJni.done();
                                                }
                                            });

                        } else {
                            // The keyboard is hidden before the native command finishes.
                            KeyboardUtils
                                    .hideSoftInput(editText);
                            ZWDwgJni.done();
                        }


                    }
                });

        // 取消
        view.findViewById(R.id.cancelBtn).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        KeyboardUtils
                                .hideSoftInput(editText);

                        if (!ElreVan_Api_Utility.isPad()) {
                            getActivity().setRequestedOrientation(
                                    ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        }
                        // The orientation lock is released before the native command is cancelled.
                        ZWDwgJni.cancel();
                    }
                });

        editText = (EditText) view
                .findViewById(R.id.TextEditorText);
        panelWrapper = (RelativeLayout) view
                .findViewById(R.id.panelWrapper);
        // The watcher has to be attached before layoutButtons at the end of this method, so that
        // loading the text syncs it back and sizes the panel.
        setupEditor();

        // 单行文字的话 监听 ok 键盘按键
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean done = false;
                // Only key events in single-line mode count; IME actions with a null event, and
                // Enter in multi-line mode, return false so the default handling runs.
                if (!multiLine && event != null) {
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_ENTER:
                            done = true;
                            break;
                        default:
                            break;
                    }
                }
                final boolean finalDone = done;

                if (done) {
                    // Hiding the keyboard is posted so that it runs after this key event has been
                    // handled.
                    v.post(new Runnable() {

                        @Override
                        public void run() {
                            if (finalDone) {
                                hideKeyboard();
                            }
                        }
                    });

                }
                // Returning true consumes Enter, so no newline is inserted into single-line text.
                return done;
            }
        });

        layoutButtons();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // getActivity() may already be null here; the catch keeps onDestroy from throwing in that
        // case.
        try {
            if (!ElreVan_Api_Utility.isPad()) {
                getActivity().setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // 监听高度变化
        if (keyboardListener != null) {
            KeyboardUtils.removeKeyboardListener(getActivity(), keyboardListener);
        }
        keyboardListener = KeyboardUtils.addKeyboardListener(getActivity(),
                new KeyboardUtils.KeyboardListener() {

                    @Override
                    public boolean isActive() {
                        return true;
                    }

                    @Override
                    public void onKeyboardHidden() {
                        // A hidden keyboard counts as height 0, so the panel shrinks to the edit
                        // box plus 26dp.
                        setKeyboardHeight(0);
                        if (keyboardListener != null) {
                            // Clearing the stored height makes the next time the keyboard is shown
                            // count as a change.
                            keyboardListener.clearPrevHeight();
                        }
                    }

                    @Override
                    public void onKeyboardHeightChanged(int height) {
                        setKeyboardHeight(height);
                    }
                });
    }

    @Override
    public void onStop() {
        super.onStop();
        // The listener is removed only while an activity is attached, since removal needs it.
        if (getActivity() != null) {
            KeyboardUtils.removeKeyboardListener(getActivity(), keyboardListener);
        }
    }

    /**
     * Shows the soft keyboard for the editor when message 0 arrives.
     */
    private static class TextEditorHandler extends Handler {
        /**
         * Weak, so a message still queued after the fragment is gone finds null and does nothing.
         */
        private WeakReference<ZWTextEditorToolsFragment> fragmentHandler;

        public TextEditorHandler(ZWTextEditorToolsFragment dialogFragmentCompat) {
            this.fragmentHandler = new WeakReference<>(dialogFragmentCompat);
        }

        @Override
        public void handleMessage(Message msg) {
            ZWTextEditorToolsFragment fragment = fragmentHandler.get();
            // The fragment was read before the super call; a null one means it has been collected,
            // and the message is dropped.
            super.handleMessage(msg);
            if (fragment == null) {
                return;
            }
            if (msg.what == 0) {
                KeyboardUtils.showSoftInput(fragment.editText);
            }
        }
    }

}
