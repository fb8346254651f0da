package com.fennovel.app.common;

import java.util.Calendar;

/**
 * Calendar values for the trip calendars. Months are 1-based; day of week is 0 (Sunday) to 6.
 */
public class CalendarHelper {

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static int getCurrentMonth() {
        // Calendar.MONTH is 0-based, so this gives 1 to 12.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static int getCurrentDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    public static int getDaysofMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time fields, so only the date set below counts.
        calendar.clear();
        // Back to Calendar's 0-based month. For example, (2024, 2) gives 29.
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static int getDayofWeek(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so this gives 0 to 6.
        return calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }

    /**
     * "yyyy-MM-dd" to the unpadded "y-M-d" of the calendar cells, e.g. "2024-03-05" to "2024-3-5".
     * Text that is not such a date comes back unchanged.
     */
    public static String getDateString(String date) {
        // A null date throws here.
        String[] parts = date.split("-");
        if (parts.length != 3) {
            return date;
        }
        try {
            return Integer.parseInt(parts[0].trim()) + "-" + Integer.parseInt(parts[1].trim()) + "-"
                    + Integer.parseInt(parts[2].trim());
        } catch (NumberFormatException e) {
            return date;
        }
    }
}
