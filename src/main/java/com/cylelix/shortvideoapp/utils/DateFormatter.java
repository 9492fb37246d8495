/*
 * Turns a picked date given as month-day-year ("1-5-2000") into the text the birthday field shows
 * and the profile stores ("05 Jan 2000"). Text that is not such a date comes back unchanged.
 */
package com.cylelix.shortvideoapp.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormatter {

    public static String format(String monthDayYear) {
        try {
            SimpleDateFormat input = new SimpleDateFormat("M-d-yyyy", Locale.US);
            input.setLenient(false);
            return new SimpleDateFormat("dd MMM yyyy", Locale.US).format(input.parse(monthDayYear));
        } catch (ParseException e) {
            return monthDayYear;
        }
    }
}
