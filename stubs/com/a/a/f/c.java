// Stand-in for the Android-PickerView library (no registry serves it): a dialog with date wheels (short name).
package com.a.a.f;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;

public class c {
    private final Context context;
    private final String title;
    private final Calendar date;
    private final Calendar startDate;
    private final Calendar endDate;
    private final com.a.a.d.g selectListener;
    private final com.a.a.d.f changeListener;
    private final View.OnClickListener cancelListener;
    private String submitText;
    private String cancelText;
    private AlertDialog dialog;

    public c(Context context, String title, Calendar date, Calendar startDate, Calendar endDate,
             com.a.a.d.g selectListener, com.a.a.d.f changeListener, View.OnClickListener cancelListener) {
        this.context = context;
        this.title = title;
        this.date = date;
        this.startDate = startDate;
        this.endDate = endDate;
        this.selectListener = selectListener;
        this.changeListener = changeListener;
        this.cancelListener = cancelListener;
    }

    /** Text of the confirm button. */
    public void a(String submitText) {
        this.submitText = submitText;
    }

    /** Text of the cancel button. */
    public void b(String cancelText) {
        this.cancelText = cancelText;
    }

    public void show() {
        // A platform DatePicker in an AlertDialog takes the place of the library's wheel view, so
        // only year, month and day can be picked. The builder's wrap-around flag never reaches
        // this class.
        final DatePicker wheels = new DatePicker(context);
        Calendar shown = date != null ? (Calendar) date.clone() : Calendar.getInstance();
        if (startDate != null) {
            wheels.setMinDate(startDate.getTimeInMillis());
        }
        if (endDate != null) {
            wheels.setMaxDate(endDate.getTimeInMillis());
        }
        wheels.init(shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int month, int day) {
                        if (changeListener != null) {
                            changeListener.a(toCalendar(view).getTime());
                        }
                    }
                });
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setView(wheels);
        DialogInterface.OnClickListener confirm = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (selectListener != null) {
                    selectListener.a(toCalendar(wheels).getTime(), wheels);
                }
            }
        };
        DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (cancelListener != null) {
                    cancelListener.onClick(wheels);
                }
            }
        };
        if (submitText != null) {
            builder.setPositiveButton(submitText, confirm);
        } else {
            builder.setPositiveButton(android.R.string.ok, confirm);
        }
        if (cancelText != null) {
            builder.setNegativeButton(cancelText, cancel);
        } else {
            builder.setNegativeButton(android.R.string.cancel, cancel);
        }
        dialog = builder.create();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /** The picked day, at the time of day of the date first shown. */
    private Calendar toCalendar(DatePicker wheels) {
        Calendar picked = date != null ? (Calendar) date.clone() : Calendar.getInstance();
        picked.set(wheels.getYear(), wheels.getMonth(), wheels.getDayOfMonth());
        return picked;
    }
}
