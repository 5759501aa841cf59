/*
 * List preference whose selection dialog opens only for premium users. For other users a tap does
 * nothing.
 */
package com.BraroTra.ZWCAD.Utilities;

import android.content.Context;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class ZWProListPreference extends ListPreference {

    public ZWProListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void showDialog(Bundle state) {
        if (ZWCPUserManager.getInstance().hasPremium()) {
            super.showDialog(state);
        }
    }
}
