/*
 * Converts between date strings and Calendar values using SimpleDateFormat patterns supplied by
 * the caller, and compares a Calendar against the current moment. Parsing and formatting swallow
 * their exceptions, so failures come back as the current time or as a null string instead of being
 * thrown.
 */
package com.wellebex.privatecar.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateHelper {
    public static Calendar parseDate(String input, String dateFormat){
        // The calendar starts at the current time, so an unparseable input or a bad pattern
        // returns now; the pattern is applied in the default locale.
        Calendar calendar = Calendar.getInstance();

        try {
            DateFormat df = new SimpleDateFormat(dateFormat);
            calendar.setTime(df.parse(input));
        } catch (Exception e) { e.printStackTrace();}

        return calendar;
    }

    public static String formatDate(Calendar calendar, String dateFormat){
        // Stays null if the pattern is invalid, so callers get null instead of an exception.
        String result = null;

        try {
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
            result = sdf.format(calendar.getTime());
        } catch(Exception e) { e.printStackTrace();}

        return result;
    }

    /**
     * Unparseable input comes out as the current time in outputFormat.
     */
    public static String reformatDate(String input, String inputFormat, String outputFormat){
        return DateHelper.formatDate(DateHelper.parseDate(input, inputFormat), outputFormat);
    }

    public static String getDayOfWeek(Calendar calendar){
        // Gives the full day name, such as "Monday", in the device default locale rather than
        // ENGLISH.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE");
        return simpleDateFormat.format(calendar.getTime());
    }

    public static String getCurrentTime() {
        return DateHelper.formatDate(Calendar.getInstance(Locale.ENGLISH), "HH:mm:ss");
    }

    public static boolean isSameDay(Calendar calendar){
        Calendar today = Calendar.getInstance(Locale.getDefault());
        // Only the day, month and year fields are compared, so the time of day is ignored.
        return
                calendar.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH) &&
                        calendar.get(Calendar.MONTH) == today.get(Calendar.MONTH) &&
                        calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR);
    }

    public static boolean isBeforeNow(Calendar calendar){
        Calendar today = Calendar.getInstance(Locale.getDefault());
        // Compares absolute milliseconds, so neither the locale nor the time zone affects the
        // result.
        return calendar.getTimeInMillis() < today.getTimeInMillis();
    }
}
