/*
 * Shows a date picker that opens on today and refuses earlier days, then writes the picked date
 * into a given TextView as day-month-year. onCreateDialog builds the DatePickerDialog with this
 * fragment as its listener. onDateSet converts the zero-based month, and populateSetDate does the
 * zero-padded formatting.
 */
package com.welsafen.bnsquickbuy.util;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class SelectDateFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener {
    public SelectDateFragment() {

    }

    /**
     * Null when the no-argument constructor is used; in that case a picked date is formatted but
     * written nowhere.
     */
    private TextView textView;

    public SelectDateFragment(TextView textView) {
        this.textView = textView;

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);
        // The minimum is set to the current instant, so days before today are disabled.
        dialog.getDatePicker().setMinDate(System.currentTimeMillis());
        return dialog;
    }





    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Do something with the date chosen by the user
        populateSetDate(year, (month+1) , day);
    }

    public void populateSetDate(int year, int month, int day) {
        String sDate;
        String sMonth;
        // Day and month are padded to two digits and the year is left as is; day 5 and month 3
        // produce 05-03- followed by the year.
        if(day<10){
            sDate = "0" + day;
        }else{
            sDate = day + "";
        }

        if(month<10){
            sMonth = "0" + month;
        }else{
            sMonth = month + "";
        }
        if (textView != null) {
            textView.setText(sDate + "-" + sMonth + "-" + year);
        }
    }

}
