/*
 * Builds an alert dialog with two NumberPickers side by side, month first and year second, both
 * starting at the current month and year. The OK button passes the picked values to the listener
 * given to setListener; cancel sends nothing, and neither does OK when no listener is set. The
 * lambda reads the listener field when OK is clicked, so setListener may be called any time before
 * that.
 */
package com.jalnelor.Widgets;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.jalnelor.R;
import com.jalnelor.util.NC;

import java.util.Calendar;

/**
 * Picks a card's expiry month and year. The listener gets the year, the month (1 to 12) and day 0.
 */
public class MonthYearPickerDialog extends DialogFragment {
    /**
     * How far past the current year the year picker reaches: with current year Y the choices run
     * from Y to Y + 20, which is 21 years.
     */
    private static final int YEARS = 20;
    private DatePickerDialog.OnDateSetListener listener;

    public void setListener(DatePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar cal = Calendar.getInstance();
        final NumberPicker monthPicker = new NumberPicker(getActivity());
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        // Calendar counts months from 0 to 11, so one is added to fit the picker's 1 to 12 range,
        // and January shows as 1.
        monthPicker.setValue(cal.get(Calendar.MONTH) + 1);
        final NumberPicker yearPicker = new NumberPicker(getActivity());
        int year = cal.get(Calendar.YEAR);
        yearPicker.setMinValue(year);
        yearPicker.setMaxValue(year + YEARS);
        yearPicker.setValue(year);
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setGravity(Gravity.CENTER);
        layout.addView(monthPicker);
        layout.addView(yearPicker);
        return new AlertDialog.Builder(getActivity())
                .setTitle(NC.getString(R.string.expiry_date))
                .setView(layout)
                .setPositiveButton(NC.getString(R.string.ok), (dialog, which) -> {
                    if (listener != null)
                        listener.onDateSet(null, yearPicker.getValue(), monthPicker.getValue(), 0);
                })
                .setNegativeButton(NC.getString(R.string.cancel), null)
                .create();
    }
}
