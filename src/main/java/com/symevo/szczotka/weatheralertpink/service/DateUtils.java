/*
 * Small date helpers: formatting with the device's default locale, and parsing 12-hour clock text
 * with the US locale so the AM/PM marker is read in English.
 */
package com.symevo.szczotka.weatheralertpink.service;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {


    public static String formatNow(String pattern) {

        return formatDate(pattern, new Date());
    }

    public static String formatDate(String pattern, Date date) {

        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        return sdf.format(date);
    }

    /**
     * Parses hours, minutes and an AM/PM marker, then reformats with the 24-hour pattern, so 07:05
     * pm becomes 19:05. Null or unparseable input comes back unchanged.
     */
    public static String to24HourTime(String time) {

        if (time != null) {
            try {
                SimpleDateFormat sdf12 = new SimpleDateFormat("hh:mm a", Locale.US);
                Date time12 = sdf12.parse(time);
                return formatDate("HH:mm", time12);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return time;
    }// to24HourTime

    /**
     * Same parse as to24HourTime, but returns the Date, with only its time fields taken from the
     * text, or null on null or unparseable input.
     */
    public static Date parseTime(String time) {
        if (time != null) {
            try {
                SimpleDateFormat sdf12 = new SimpleDateFormat("hh:mm a", Locale.US);
                return sdf12.parse(time);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
