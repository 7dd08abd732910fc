package br.welvora.app.calendar;

import android.view.View;

import java.util.Date;

/**
 * Receives date selection and month change events from the calendar.
 */
public interface CalendarEventListener {
    public void onSelectDate(Date date, View view);

    /**
     * Implementations in this package treat month as 1-based (1 is January).
     */
    public void onChangeMonth(int month, int year);
}
