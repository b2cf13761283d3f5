/*
 * Formats a date as year-month-day with hour:minute in 24-hour time, using a new formatter on each
 * call so no formatter is shared between threads.
 */
package com.melvenix.android.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(date);
    }
}
