package br.welvora.app.calendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import br.welvora.app.util.DateUtils;

/**
 * Time-of-day and same-day helpers for events and time slots. Dates are read in the device's
 * default zone unless a Calendar carries its own.
 */
public class CalendarUtility {

    /**
     * "HH:mm" as minutes since midnight, e.g. "09:30" gives 570.
     */
    public static int stringTimeToIntMinutes(String time) {
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
    }

    /**
     * The date the text gives in the pattern, or null when it does not parse.
     */
    public static Date getDateFromString(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    public static boolean eventsInSameDay(Date date1, Date date2) {
        return DateUtils.isSameDay(date1, date2);
    }

    public static boolean isSameDay(Calendar cal1, Calendar cal2) {
        return DateUtils.isSameDay(cal1, cal2);
    }
}
