/*
 * Wraps the platform date dialog, which opens on today's date. Its callback turns the picked date
 * into strings and passes them to whichever listener is set at the moment the user confirms, so
 * the listener may be set after construction.
 */
package com.tellalia.txb.erge.widget;

import android.content.Context;

import java.util.Calendar;

/** Picks a birthday; the date goes to the listener as year, month (1 to 12) and day. */
public class DatePickerDialog {

    public interface OnDateSelectedListener {
        void onDateSelected(String year, String month, String day);
    }

    private final android.app.DatePickerDialog dialog;
    private OnDateSelectedListener listener;

    public DatePickerDialog(Context context) {
        Calendar today = Calendar.getInstance();
        // The platform reports months from 0, so the +1 gives 1 to 12 (a March pick arrives as 2
        // and is sent as "3"). With no listener set, the pick is dropped.
        dialog = new android.app.DatePickerDialog(context, (view, year, month, day) -> {
            if (listener != null) {
                listener.onDateSelected(String.valueOf(year), String.valueOf(month + 1), String.valueOf(day));
            }
        }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }
}
