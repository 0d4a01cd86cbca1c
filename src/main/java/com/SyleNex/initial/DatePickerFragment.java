/*
 * Shows a date picker dialog opened at a date supplied through arguments and reports the chosen
 * date to a listener that was set beforehand.
 */
package com.SyleNex.initial;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Fragment to show a DatePickerDialog
 */

public class DatePickerFragment extends DialogFragment {

    public DatePickerDialog.OnDateSetListener dateSetListener;
    public int year;
    public int month;
    public int day;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Create a new instance of DatePickerDialog with the date passed in the arguments
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                dateSetListener, year, month, day);
        return datePickerDialog;
    }

    /**
     * Reads the date as soon as arguments are set, and missing keys give 0; month goes straight to
     * DatePickerDialog, which counts months from 0.
     */
    @Override
    public void setArguments(Bundle arguments) {
        super.setArguments(arguments);
        year = arguments.getInt("year");
        month = arguments.getInt("month");
        day = arguments.getInt("day");
    }

    /**
     * Must be called before the dialog is created, because onCreateDialog passes the listener in
     * at that point.
     */
    public void setCallBack(DatePickerDialog.OnDateSetListener ondate) {
        dateSetListener = ondate;
    }


}
