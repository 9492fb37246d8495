/*
 * A date picker listener whose callback is empty, so the chosen date is ignored.
 */
package com.cylelix.shortvideoapp.ui.activity;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class DateSetListenerStub implements DatePickerDialog.OnDateSetListener {

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
    }
}
