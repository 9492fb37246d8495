/*
 * A date picker listener with an empty callback, so any date the user picks is discarded.
 */
package com.cylelix.shortvideoapp.ui.activity;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class DateSetListenerPlaceholder implements DatePickerDialog.OnDateSetListener {

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
    }
}
