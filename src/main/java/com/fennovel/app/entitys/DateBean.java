package com.fennovel.app.entitys;

import java.util.List;

/**
 * A day with trips (server: atDay) or, built by the calendars, one month page (dateYear, dayList).
 */
public class DateBean {
    /** "yyyy-MM-dd[ HH:mm:ss]". */
    public String atDay;
    /**
     * Set only on the month pages built by the calendars; null on days from the server.
     */
    public String dateYear;
    /** Grid cells "y-M-d", "" for the blank cells before day 1. */
    public List<String> dayList;
}
