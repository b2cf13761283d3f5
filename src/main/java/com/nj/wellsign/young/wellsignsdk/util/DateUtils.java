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
            return end.getTime() + 24L * 3600 * 1000 <= System.currentTimeMillis();
        } catch (ParseException e) {
            return true;
        }
    }
}
