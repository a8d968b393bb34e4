package com.nc.rac.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date formatting, parsing and month edges.
 */
public class DateUtil {
    public static final String DATE_FORMAT = "yyyy-MM-dd";

    public static String getStringByFormat(long millis, String format) {
        return new SimpleDateFormat(format).format(new Date(millis));
    }

    /**
     * Parses text with the given pattern into epoch milliseconds; -1 when it doesn't parse.
     */
    public static long getTime(String text, String format) {
        try {
            return new SimpleDateFormat(format).parse(text).getTime();
        } catch (ParseException | NullPointerException e) {
            return -1;
        }
    }

    /**
     * The first day of the date's month, as "yyyy-MM-dd".
     */
    public static String getFirstDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return new SimpleDateFormat(DATE_FORMAT).format(calendar.getTime());
    }

    /**
     * The last day of the date's month, as "yyyy-MM-dd".
     */
    public static String getLastDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return new SimpleDateFormat(DATE_FORMAT).format(calendar.getTime());
    }
}
