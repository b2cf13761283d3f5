/*
 * Date helpers for licence expiry and timestamps, with patterns fixed to the US locale so the
 * digits don't depend on the device language.
 */
package com.nj.wellsign.young.wellsignsdk.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    /** True once the day after endDate (yyyy-MM-dd) has begun; a date that doesn't parse is expired. */
    public static boolean isExpired(String endDate) {
        try {
            Date end = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(endDate);
            // parse gives midnight of endDate in the device's time zone; adding one day means an
            // endDate of day D stays valid all of D and expires at the midnight that starts D+1.
            return end.getTime() + 24L * 3600 * 1000 <= System.currentTimeMillis();
        } catch (ParseException e) {
            return true;
        }
    }

    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

    public static String getCurrentDate() {
        return format(System.currentTimeMillis());
    }

    public static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
    }

    public static String formatTime(long time) {
        return dateTimeFormat.format(new Date(time));
    }
}
