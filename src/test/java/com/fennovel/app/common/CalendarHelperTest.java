/*
 * Checks CalendarHelper's date arithmetic. Months are passed as 1 to 12, weekdays count from
 * Sunday as 0, and server dates become the unpadded form the calendar cells use.
 */
package com.fennovel.app.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CalendarHelperTest {

    @Test
    public void monthsAreOneBasedAndWeekStartsOnSunday() {
        assertEquals(31, CalendarHelper.getDaysofMonth(2024, 1));
        // 2024 is a leap year, so February gives 29; in 2023 it gives 28.
        assertEquals(29, CalendarHelper.getDaysofMonth(2024, 2));
        assertEquals(28, CalendarHelper.getDaysofMonth(2023, 2));
        assertEquals(31, CalendarHelper.getDaysofMonth(2023, 12));
        assertEquals(0, CalendarHelper.getDayofWeek(2024, 3, 3));   // a Sunday
        assertEquals(5, CalendarHelper.getDayofWeek(2024, 3, 1));   // a Friday
        assertEquals(6, CalendarHelper.getDayofWeek(2023, 12, 30)); // a Saturday
    }

    @Test
    public void serverDatesMatchTheUnpaddedCalendarCells() {
        // The zero padding is dropped from both month and day: 03 becomes 3 and 05 becomes 5.
        assertEquals("2024-3-5", CalendarHelper.getDateString("2024-03-05"));
        assertEquals("2023-12-31", CalendarHelper.getDateString("2023-12-31"));
    }
}
