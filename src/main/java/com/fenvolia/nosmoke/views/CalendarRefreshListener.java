package com.fenvolia.nosmoke.views;

/**
 * Told by the daily list after it edited or deleted a record, so the calendar and the day's
 * totals follow.
 */
public interface CalendarRefreshListener {
    void onCalendarRefresh();
}
