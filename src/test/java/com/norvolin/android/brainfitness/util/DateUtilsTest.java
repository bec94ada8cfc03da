/*
 * Checks DateUtils' month helpers against a fixed leap February and a fixed non-leap February. It
 * checks the month offset against Calendar's own arithmetic. A null calendar formats to an empty
 * string instead of failing.
 */
package com.norvolin.android.brainfitness.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;
import java.util.TimeZone;

public class DateUtilsTest {

    @Test
    public void monthHelpersGiveTheFirstAndLastDayOfTheCalendarsMonth() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2024, Calendar.FEBRUARY, 10);
        assertEquals(29, DateUtils.getDaysInMonth(c));
        assertEquals("2024-02-01", DateUtils.formatFirstDayOfMonth(c, "yyyy-MM-dd"));
        assertEquals("2024-02-29", DateUtils.formatLastDayOfMonth(c, "yyyy-MM-dd"));
        // set() on the cleared calendar changes only the date fields, so c is reused for February
        // 2023, which has 28 days.
        c.set(2023, Calendar.FEBRUARY, 10);
        assertEquals("2023-02-28", DateUtils.formatLastDayOfMonth(c, "yyyy-MM-dd"));
        assertEquals("2023/02", DateUtils.formatCalendar(c, TimeZone.getDefault(), "yyyy/MM"));
        assertEquals("", DateUtils.formatCalendar(null, TimeZone.getDefault(), "yyyy/MM"));
    }

    @Test
    public void calendarAfterMonthsCountsFromNowInBothDirections() {
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.MONTH, -14);
        Calendar back = DateUtils.getCalendarAfterMonths(-14);
        assertEquals(expected.get(Calendar.YEAR), back.get(Calendar.YEAR));
        assertEquals(expected.get(Calendar.MONTH), back.get(Calendar.MONTH));
        // expected is already 14 months back, so adding 15 lands one month ahead. Only year and
        // month are compared because the two calendars are read at slightly different instants.
        expected.add(Calendar.MONTH, 15);
        Calendar ahead = DateUtils.getCalendarAfterMonths(1);
        assertEquals(expected.get(Calendar.YEAR), ahead.get(Calendar.YEAR));
        assertEquals(expected.get(Calendar.MONTH), ahead.get(Calendar.MONTH));
    }
}
