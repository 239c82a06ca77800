/*
 * Wraps a spinner-style DatePickerDialog in a dialog fragment. The caller sets a listener,
 * optionally calls parseDate before showing, and onCreateDialog opens on that date or on today.
 * The picked date goes to the caller's listener, which is passed straight to the dialog, while
 * this class's own onDateSet does nothing.
 */
package com.wellebex.privatecar.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private DatePickerDialog.OnDateSetListener dateSetListener;
    private Calendar calendar;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // calendar is still null only if parseDate was never called or was given null; a failed
        // parse has already reset it to the current time.
        if(calendar==null)
            calendar=Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, which is the form DatePickerDialog expects.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), dateSetListener, year, month, day);
        datePickerDialog.getDatePicker().setSpinnersShown(true);
        return datePickerDialog;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {

    }

    public void setDateSetListener(DatePickerDialog.OnDateSetListener dateSetListener) {
        this.dateSetListener = dateSetListener;
    }

    /**
     * The pattern is a SimpleDateFormat pattern such as "dd/MM/yyyy", parsed in the default
     * locale. This must run before the dialog is created to affect its starting date.
     */
    public void parseDate(String date,String pattern){
        if(date!=null)
            try{
                calendar = Calendar.getInstance();
                SimpleDateFormat dateFormat=new SimpleDateFormat(pattern, Locale.getDefault());
                calendar.setTime(dateFormat.parse(date));
            }catch (Exception e){
                e.printStackTrace();
            }
    }
}
