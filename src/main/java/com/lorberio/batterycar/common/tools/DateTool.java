/*
 * Formats second-based timestamps and the current time as text with fixed patterns in the China
 * locale, and shifts times by whole days through Calendar.
 */
package com.lorberio.batterycar.common.tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具，时间戳以秒为单位
 */
public class DateTool {

    private static String format(String pattern, long millis) {
        // Creates a new SimpleDateFormat per call, since that class is not thread-safe; the
        // device's default time zone applies.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /** 时间戳(秒)转为 yyyy-MM-dd */
    public static String TimeStampToDate(String timeStamp) {
        // Seconds are multiplied by 1000 for Date; a non-numeric or null timeStamp throws
        // NumberFormatException.
        return format("yyyy-MM-dd", Long.parseLong(timeStamp) * 1000);
    }

    /** 时间戳(秒)转为 yyyy-MM-dd HH:mm:ss */
    public static String TimeStampToTime(String timeStamp) {
        return format("yyyy-MM-dd HH:mm:ss", Long.parseLong(timeStamp) * 1000);
    }

    /** 当前的10位时间戳(秒) */
    public static String getTenTimeStamp() {
        // Integer division drops the milliseconds, so 12345 ms gives 12.
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /** 当前时间 yyyy-MM-dd HH:mm:ss */
    public static String getDateTimeNow() {
        return format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
    }

    /** 当前时间 yyyy-MM-dd HH:mm */
    public static String getDateTimeWithoutSecondNow() {
        return format("yyyy-MM-dd HH:mm", System.currentTimeMillis());
    }

    /** millis 之前 day 天的时间 yyyy-MM-dd HH:mm:ss */
    public static String getSpecifiedDayBefore(long millis, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        // Adding a negative day count rolls the month and year back as needed.
        calendar.add(Calendar.DAY_OF_MONTH, -day);
        return format("yyyy-MM-dd HH:mm:ss", calendar.getTimeInMillis());
    }

    /** day 天之后的时间(毫秒) */
    public static long getAfterDate(int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, day);
        // Counted from now; a negative day goes back in time.
        return calendar.getTimeInMillis();
    }
}
