// Stand-in for the Android-PickerView library (no registry serves it): a dialog with one wheel of options (short name).
package com.a.a.f;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

public class b {
    private final Context context;
    private final String title;
    private final int selectOption;
    private final com.a.a.d.e selectListener;
    private final com.a.a.d.d changeListener;
    private final View.OnClickListener cancelListener;
    private final List<String> items = new ArrayList<String>();
    private AlertDialog dialog;

    public b(Context context, String title, int selectOption, com.a.a.d.e selectListener,
             com.a.a.d.d changeListener, View.OnClickListener cancelListener) {
        this.context = context;
        this.title = title;
        this.selectOption = selectOption;
        this.selectListener = selectListener;
        this.changeListener = changeListener;
        this.cancelListener = cancelListener;
    }

    /** The options. */
    public void a(List<String> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    public void show() {
        if (items.isEmpty()) {
            return;
        }
        // A platform NumberPicker inside an AlertDialog takes the place of the library's own wheel
        // view, so the look, the buttons and the dismissal follow the platform dialog. Only one
        // wheel exists, and the unit labels set on the builder never reach this class.
        final NumberPicker wheel = new NumberPicker(context);
        wheel.setMinValue(0);
        wheel.setMaxValue(items.size() - 1);
        wheel.setDisplayedValues(items.toArray(new String[0]));
        wheel.setWrapSelectorWheel(false);
        wheel.setValue(Math.max(0, Math.min(items.size() - 1, selectOption)));
        wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (changeListener != null) {
                    changeListener.a(newVal, 0, 0);
                }
            }
        });
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(wheel)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (selectListener != null) {
                            selectListener.a(wheel.getValue(), 0, 0, wheel);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (cancelListener != null) {
                            cancelListener.onClick(wheel);
                        }
                    }
                })
                .create();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
