package com.BraroTra.ZWCAD.Fragment.SlidingMenu;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Base for the sliding-menu forms with text fields (login, register). It hides the soft keyboard
 * before the form leaves the screen.
 */
public abstract class ZWKeyboardFragment extends Fragment {

    /**
     * Hides the soft keyboard of the view that has the focus. Does nothing while detached or when
     * no view has the focus.
     */
    protected void hideKeyboard() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        View focused = activity.getCurrentFocus();
        if (focused == null && getView() != null) {
            focused = getView().findFocus();
        }
        if (focused != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }
}
