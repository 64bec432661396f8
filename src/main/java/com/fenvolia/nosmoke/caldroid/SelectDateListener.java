package com.fenvolia.nosmoke.caldroid;

/**
 * Told by a date cell the moment a touch on it ends, before its bounce and the date click.
 */
public interface SelectDateListener {
    void onCalendarCellSelected(CalendarCellTextView cell);
}
