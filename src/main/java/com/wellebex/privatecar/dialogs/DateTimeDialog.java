/*
 * Lets the user pick a date and a 24-hour time, and reports the result through DateTimeListener.
 * setUp runs from the constructor: it binds the pickers, can set the date picker's minimum to now,
 * and installs three handlers. Confirm checks the chosen moment and only then calls
 * onDateTimeSelected and dismisses. The cancel button and cancelling the dialog both call
 * onCancelled and dismiss.
 */
package com.wellebex.privatecar.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.wellebex.privatecar.R;
import com.wellebex.privatecar.utils.AppUtils;
import com.wellebex.privatecar.utils.DateHelper;

import java.util.Calendar;
import java.util.Locale;

public class DateTimeDialog extends StyledDialog {

    private DatePicker datePicker;
    private TimePicker timePicker;
    private Button confirmButton;
    private Button cancelButton;

    private boolean restrictPast;
    private DateTimeListener listener;

    public interface DateTimeListener {
        void onDateTimeSelected(Calendar cal);
        void onCancelled();
    }

    public DateTimeDialog(Context context, boolean restrictPast,
                          DateTimeListener listener) {
        super(context);
        this.restrictPast = restrictPast;
        this.listener = listener;
        setUp();
    }

    private void setUp() {
        setContentView(R.layout.dialog_date_time);

        timePicker = (TimePicker) findViewById(R.id.time_picker);
        timePicker.setIs24HourView(true);
        datePicker = (DatePicker) findViewById(R.id.date_picker);
        confirmButton = (Button) findViewById(R.id.btn_set);
        cancelButton = (Button) findViewById(R.id.btn_cancel);

        Calendar nowCal = Calendar.getInstance(Locale.getDefault());

        if (restrictPast) {
            // Restrict Past
            datePicker.setMinDate(nowCal.getTimeInMillis() - 1000);
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are set on a fresh calendar, so seconds and milliseconds keep their
                // current values rather than being zeroed.
                Calendar calendar = Calendar.getInstance(Locale.getDefault());
                calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
                calendar.set(Calendar.MONTH, datePicker.getMonth());
                calendar.set(Calendar.YEAR, datePicker.getYear());

                Calendar now = Calendar.getInstance(Locale.getDefault());

                // The 70-minute lead time (4,200,000 ms) applies whether or not restrictPast is
                // set. With restrictPast, a past choice gets the invalid-date message first.
                // Example: at 10:00, 11:05 is refused as too recent and 11:10 is accepted.
                if (restrictPast && DateHelper.isBeforeNow(calendar)){
                    AppUtils.showShortToast(getContext(), R.string.invalid_date);
                } else if(calendar.getTimeInMillis() < now.getTimeInMillis() + 4200000L) {
                    // Must be at least 70 minutes from now
                    AppUtils.showShortToast(getContext(), R.string.sorry_time_too_recent);
                } else {
                    listener.onDateTimeSelected(calendar);
                    dismiss();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancelled();
                dismiss();
            }
        });

        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onCancelled();
                dismiss();
            }
        });
    }

}
