package com.norvolin.android.brainfitness.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * The helper class for the Android Calendar and Date objects
 */
public class DateUtils {

    // return the days of a month
    public static int getDaysInMonth(Calendar calendar) {
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    // format a number of seconds to a unified format (00:00:00)
    public static String formatDuration(long totalSeconds) {
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds / 60) % 60;
        long seconds = totalSeconds % 60;
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    // return the formatted date string of the current date (TimeZone.getDefault())
    public static String formatCurrentDate(String formatPattern) {
        return formatCalendar(Calendar.getInstance(TimeZone.getDefault()), TimeZone.getDefault(), formatPattern);
    }

    // return the formatted date string of the first day in the month of a calendar object
    public static String formatFirstDayOfMonth(Calendar calendar, String formatPattern) {
        // This mutates the caller's calendar, which stays moved to day 1 afterwards.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        SimpleDateFormat dateFormat = new SimpleDateFormat(formatPattern);
        dateFormat.setTimeZone(TimeZone.getDefault());
        return dateFormat.format(calendar.getTime());
    }

    // return the formatted date string of the specific day in a calendar object
    public static String formatCalendar(Calendar calendar, TimeZone timeZone, String formatPattern) {
        // A null calendar yields an empty string, not an exception.
        if (calendar == null) {
            return "";
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat(formatPattern);
            dateFormat.setTimeZone(timeZone);
            return dateFormat.format(calendar.getTime());
        }
    }

    public static Calendar getCalendarAfterMonths(Integer months) {
        // A negative months value goes back in time. A null value throws when it is unboxed.
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.add(Calendar.MONTH, months);
        return calendar;
    }

    // format the date string into a calendar object
    public static Calendar parseDate(String dateStr, String formatPattern) {
        // The parse uses the default time zone. If dateStr does not parse, or is null, the result
        // keeps the current time.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formatPattern);
        Date date = new Date();
        try {
            date = simpleDateFormat.parse(dateStr);
        } catch (Exception e) {
            // ignore
        }
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.setTime(date);
        return calendar;
    }

    // return the GMT date
    public static String formatGmtNow(String formatPattern) {
        return formatCalendar(Calendar.getInstance(TimeZone.getTimeZone("GMT")), TimeZone.getTimeZone("GMT"), formatPattern);
    }

    public static String formatLastDayOfMonth(Calendar calendar, String formatPattern) {
        // This mutates the caller's calendar, which stays on the last day of its month afterwards.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        SimpleDateFormat dateFormat = new SimpleDateFormat(formatPattern);
        dateFormat.setTimeZone(TimeZone.getDefault());
        return dateFormat.format(calendar.getTime());
    }
}
