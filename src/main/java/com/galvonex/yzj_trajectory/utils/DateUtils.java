package com.galvonex.yzj_trajectory.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    /**
     * yyyy-MM-dd HH:mm
     */
    public static String DATE_FORMAT = "yyyy-MM-dd HH:mm";

    /**
     * yyyy-MM-dd HH:mm:ss
     */
    public static String DATE_FORMAT_NORMAL = "yyyy-MM-dd HH:mm:ss";

    /**
     * mm:ss
     */
    public static String TIME_FORMAT = "mm:ss";

    /**
     * yyyy-MM-dd
     */
    public static String DATE_FORMAT_DAY = "yyyy-MM-dd";

    /**
     * yyyy-MM-dd HH:mm:ss Z
     */
    public static String DATE_FORMAT_ISO8601 = "yyyy-MM-dd HH:mm:ss Z";

    /**
     * EEE MMM dd HH:mm:ss.SSS z yyyy
     */
    public static String DATE_FORMAT_EEE = "EEE MMM dd HH:mm:ss.SSS z yyyy";

    public static String DATE_FORMAT_MdHm = "MM-dd HH:mm";

    public static String DATE_FORMAT_Hm = "HH:mm";

    /**
     * Each call builds its own SimpleDateFormat. That class is not thread-safe, so these static
     * methods can run on any thread.
     */
    public static String getCurrentDateString() {
        return new SimpleDateFormat(DATE_FORMAT_DAY, Locale.getDefault()).format(Calendar.getInstance().getTime());
    }

    public static String getDate2String(long time) {
        return new SimpleDateFormat(DATE_FORMAT_NORMAL, Locale.getDefault())
                .format(new Date(time));
    }

    /**
     * 获取当天指定整点的时间戳
     */
    public static long getTodayHourTime(int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), hour, 0, 0);
        return calendar.getTimeInMillis();
    }

}
