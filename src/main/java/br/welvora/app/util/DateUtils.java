package br.welvora.app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Day arithmetic and comparisons. Unless a time zone is given, days are those of the device's
 * default zone.
 */
public class DateUtils {

    public static Calendar getCalendar() {
        return Calendar.getInstance();
    }

    public static Calendar getCalendar(TimeZone timeZone) {
        return Calendar.getInstance(timeZone);
    }

    public static Calendar getCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * Month is zero-based, as in Calendar and DatePickerDialog. The time is midnight.
     */
    public static Date dateFromComponents(int year, int month, int day) {
        return dateFromComponents(year, month, day, TimeZone.getDefault());
    }

    public static Date dateFromComponents(int year, int month, int day, TimeZone timeZone) {
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTime();
    }

    public static Date addOneDay(Date date) {
        return addDays(date, 1);
    }

    public static Date subtractOneDay(Date date) {
        return addDays(date, -1);
    }

    private static Date addDays(Date date, int days) {
        Calendar calendar = getCalendar(date);
        calendar.add(Calendar.DAY_OF_YEAR, days);
        return calendar.getTime();
    }

    /**
     * Calendar's numbering: Sunday is 1 and Saturday is 7.
     */
    public static int getDayOfWeek(Date date) {
        return getCalendar(date).get(Calendar.DAY_OF_WEEK);
    }

    public static boolean isSameDay(Date date1, Date date2) {
        return isSameDay(getCalendar(date1), getCalendar(date2));
    }

    public static boolean isSameDay(Calendar cal1, Calendar cal2) {
        return cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA)
                && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isToday(Date date) {
        return isSameDay(date, new Date());
    }

    public static boolean isToday(Calendar cal) {
        return isSameDay(cal, Calendar.getInstance());
    }

    public static boolean isYesterday(Date date) {
        return isSameDay(date, subtractOneDay(new Date()));
    }

    public static boolean isYesterday(Calendar cal) {
        return isSameDay(cal, getCalendar(subtractOneDay(new Date())));
    }

    public static boolean isTomorrow(Date date) {
        return isSameDay(date, addOneDay(new Date()));
    }

    /**
     * True for any day before today; today itself is not before today.
     */
    public static boolean isBeforeToday(Date date) {
        return date.before(startOfDay(new Date()));
    }

    /**
     * True when date falls on a later day than other, whatever the times.
     */
    public static boolean isAfterDay(Date date, Date other) {
        return startOfDay(date).after(startOfDay(other));
    }

    /**
     * True when date is later than this moment plus the given number of days.
     */
    public static boolean isAfterDays(Date date, int days) {
        return date.after(addDays(new Date(), days));
    }

    /**
     * True for a past date less than seven days ago.
     */
    public static boolean isWithinAWeek(Date date) {
        Date now = new Date();
        return !date.after(now) && date.after(addDays(now, -7));
    }

    /**
     * Formats date in UTC, as its ISO 8601 form shows it, so a day sent as UTC midnight keeps its
     * day in every zone. Declares ParseException because its callers catch it.
     */
    public static String formatISO8601(Date date, String pattern) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static Date startOfDay(Date date) {
        Calendar calendar = getCalendar(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
