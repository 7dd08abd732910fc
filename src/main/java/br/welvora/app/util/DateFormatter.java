/*
 * Turns dates into display strings and a few fixed machine formats, using one locale and one time
 * zone chosen at construction. The locale comes from two string resources when a context is given
 * and from the device default otherwise; the zone comes from the caller or from the timezone
 * resource. Each method builds a fresh formatter per call and sets the zone on it before
 * formatting, so no formatter state is shared between calls. A few methods take their own zone id
 * or use the device defaults instead. Methods that read string resources through the stored
 * context need that context to be non-null.
 */
package br.welvora.app.util;

import android.content.Context;

import br.welvora.app.R;
import br.welvora.app.rest.entities.EventJson;
import br.welvora.app.rest.entities.LobbyAuthJson;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormatter {

    /**
     * The stored context is used for string resources by getDiscussionDate, getTime, extractTime
     * and getTimeWithTimezone; other methods either take their own context or need none.
     */
    private Context context;
    /**
     * Set once by the constructor and passed to every formatter except the ones in
     * getDateFormatted and getDateInTimeZone.
     */
    private Locale currentLocale;
    /**
     * Set on each formatter before use, so output reflects this zone rather than the device zone
     * unless a method says otherwise.
     */
    private TimeZone currentTimeZone;

    /**
     * @deprecated Takes the time zone from the R.string.timezone resource.
     * Pass the TimeZone id instead.
     * @see {@link DateFormatter#DateFormatter(Context, String)}
     */
    @Deprecated
    public DateFormatter(Context context) {
        this(context, context.getResources().getString(R.string.timezone));
    }

    public DateFormatter(Context context, String timeZoneId) {
        // TimeZone.getTimeZone returns GMT for an id it does not recognize, so a mistyped id
        // silently formats in GMT rather than failing.
        this(context, TimeZone.getTimeZone(timeZoneId));
    }

    public DateFormatter(Context context, TimeZone timeZone) {
        this.context = context;
        this.currentTimeZone = timeZone;

        // With a context, the locale is built from language and country code resources; without
        // one, the device default locale is used instead.
        if (this.context != null) {
            this.currentLocale = new Locale(
                    context.getResources().getString(R.string.locale_language_code),
                    context.getResources().getString(R.string.locale_country_code)
            );
        } else {
            Calendar.getInstance();
            currentLocale = Locale.getDefault();
        }
    }

    /**
     * Builds "<today label> | <time>" or "<yesterday label> | <time>" for the two most recent
     * days, using the locale's SHORT time style, and only the MEDIUM date for any older date. The
     * today check runs first, so a date counted as both is labelled today.
     */
    public String getDiscussionDate(Date date) {
        StringBuffer result = new StringBuffer();
        DateFormat dateFormat;
        if (DateUtils.isToday(date) || DateUtils.isYesterday(date)) {
            if (DateUtils.isToday(date)) {
                result.append(context.getString(R.string.today));
            } else {
                result.append(context.getString(R.string.yesterday));
            }
            result.append(" | ");
            dateFormat = SimpleDateFormat.getTimeInstance(DateFormat.SHORT, currentLocale);
        } else {
            dateFormat = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM, currentLocale);
        }
        // The zone is applied after choosing the style, so the time or date part is shown in the
        // instance's zone whichever branch ran.
        dateFormat.setTimeZone(currentTimeZone);
        result.append(dateFormat.format(date));
        return result.toString();
    }

    /**
     * Calendar variant of the Date version with the same labels and layout, except that recent
     * entries use the MEDIUM time style, which in most locales includes seconds, where the Date
     * version uses SHORT.
     */
    public String getDiscussionDate(Calendar cal) {
        StringBuilder result = new StringBuilder();
        DateFormat dateFormat;
        if (DateUtils.isToday(cal) ||  DateUtils.isYesterday(cal)) {
            if (DateUtils.isToday(cal)){
                result.append(context.getString(R.string.today));
            } else {
                result.append(context.getString(R.string.yesterday));
            }
            result.append(" | ");
            dateFormat  = SimpleDateFormat.getTimeInstance(DateFormat.MEDIUM, currentLocale);
        } else {
            dateFormat = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM, currentLocale);
        }
        dateFormat.setTimeZone(currentTimeZone);
        result.append(dateFormat.format(cal.getTime()));

        return result.toString();
    }

    /**
     * Formats with the pattern held in the time_format string resource, in the instance's locale
     * and zone.
     */
    public String getTime(Date date) {
        SimpleDateFormat timeFormat = new SimpleDateFormat(context.getString(R.string.time_format), currentLocale);
        timeFormat.setTimeZone(currentTimeZone);
        return timeFormat.format(date);
    }

    /**
     * Builds exactly the same string as getTime.
     */
    public String extractTime(Date date) {
        SimpleDateFormat timeFormat = new SimpleDateFormat(context.getString(R.string.time_format), currentLocale);
        timeFormat.setTimeZone(currentTimeZone);
        return timeFormat.format(date);
    }

    /**
     * Uses the time_format resource pattern in the given zone; when the id is null the formatter
     * keeps the device default zone, not the instance's zone.
     */
    public String getTimeWithTimezone(Date date, String timezoneId) {
        SimpleDateFormat timeFormat = new SimpleDateFormat(context.getString(R.string.time_format), currentLocale);
        if (timezoneId != null) {
            timeFormat.setTimeZone(TimeZone.getTimeZone(timezoneId));
        }
        return timeFormat.format(date);
    }

    /**
     * Produces a lowercase divider label: the today or yesterday label read from the passed
     * context, the abbreviated weekday for other dates within a week, and the SHORT date for
     * anything older. A null dateFormat marks the label branch, so only the two formatter branches
     * reach the formatting step below.
     */
    public String getCommentDivider(Context context, Date date) {
        DateFormat dateFormat = null;
        String result = "";
        if (DateUtils.isToday(date) || DateUtils.isYesterday(date)) {
            if (DateUtils.isToday(date)) {
                result = context.getString(R.string.today).toLowerCase();
            } else {
                result = context.getString(R.string.yesterday).toLowerCase();
            }
        } else if (DateUtils.isWithinAWeek(date)) {
            // The pattern "E" gives the abbreviated weekday name in the instance's locale,
            // lowercased below.
            dateFormat = new SimpleDateFormat("E", currentLocale);
        } else {
            dateFormat = SimpleDateFormat.getDateInstance(DateFormat.SHORT, currentLocale);
        }
        if (dateFormat != null) {
            dateFormat.setTimeZone(currentTimeZone);
            result = dateFormat.format(date).toLowerCase();
        }
        return result;
    }

    /**
     * Builds "<abbreviated weekday> | <SHORT date>", with both parts formatted in the instance's
     * zone so they describe the same local day.
     */
    public String getBookingDate(Date date) {
        SimpleDateFormat dayFormat = new SimpleDateFormat("E", currentLocale);
        dayFormat.setTimeZone(currentTimeZone);
        String day = dayFormat.format(date);
        DateFormat dateFormat = SimpleDateFormat.getDateInstance(DateFormat.SHORT, currentLocale);
        dateFormat.setTimeZone(currentTimeZone);
        return day + " | " + dateFormat.format(date);
    }

    /**
     * Uses the locale's LONG date style, which spells out the month name.
     */
    public String getTimeSlotDay(Date date) {
        DateFormat format = SimpleDateFormat.getDateInstance(DateFormat.LONG, currentLocale);
        format.setTimeZone(currentTimeZone);
        return format.format(date);
    }

    /**
     * Returns the full weekday name from pattern "EEEE", lowercased.
     */
    public String getWeekDay(Date date) {
        SimpleDateFormat weekDayFormat = new SimpleDateFormat("EEEE", currentLocale);
        weekDayFormat.setTimeZone(currentTimeZone);
        return weekDayFormat.format(date).toLowerCase();
    }

    /**
     * Builds "<start> - <end>" with the same SHORT time formatter for both ends; it does not check
     * that end follows start.
     */
    public String getAsTimeSlot(Date startDate, Date endDate) {
        StringBuffer result = new StringBuffer();
        DateFormat format = SimpleDateFormat.getTimeInstance(DateFormat.SHORT, currentLocale);
        format.setTimeZone(currentTimeZone);
        result.append(format.format(startDate)).append(" - ").append(format.format(endDate));
        return result.toString();
    }

    /**
     * Adds daysToWaitForConfirmation calendar days to the event's creation date and formats the
     * result with the confirm_until resource pattern read from the passed context. Calendar.add
     * rolls over month ends, so three days after the 30th of a 31-day month lands on the 2nd of
     * the next month, and a negative count moves the date backwards.
     */
    public String getConfirmUntilForEvent(EventJson event, int daysToWaitForConfirmation, Context context) {
        String dateFormatString = context.getString(R.string.confirm_until);
        GregorianCalendar confirmDate = new GregorianCalendar();
        // The calendar uses the instance's zone, so day boundaries and any daylight-saving shift
        // during the added days follow that zone rather than the device zone.
        confirmDate.setTimeZone(currentTimeZone);
        confirmDate.setTime(event.creationDate);
        confirmDate.add(GregorianCalendar.DAY_OF_MONTH, daysToWaitForConfirmation);
        SimpleDateFormat format = new SimpleDateFormat(dateFormatString, currentLocale);
        format.setTimeZone(currentTimeZone);
        return format.format(confirmDate.getTime());
    }

    /**
     * Joins the authorization start and end as "<from> - <to>" in the MEDIUM date style; both
     * dates must be non-null.
     */
    public String getLobbyAuthDate(LobbyAuthJson lobbyAuth) {
        return getDateString(lobbyAuth.authFromDate) + " - " + getDateString(lobbyAuth.authToDate);
    }

    /**
     * Formats with the locale's MEDIUM date style; getDateFromString reads this same form back.
     */
    public String getDateString(Date date) {
        DateFormat format = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM, currentLocale);
        format.setTimeZone(currentTimeZone);
        return format.format(date);
    }

    /**
     * Reads a string in the same MEDIUM date style that getDateString writes and throws
     * ParseException if it does not match. The time of day is lost in that round trip, so the
     * result is midnight of that day in the instance's zone.
     */
    public Date getDateFromString(String date) throws ParseException {
        DateFormat format = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM, currentLocale);
        format.setTimeZone(currentTimeZone);
        return format.parse(date);
    }

    /**
     * Formats with the locale's SHORT date style in the instance's zone, giving whatever fields
     * that style holds.
     */
    public String getDayMonth(Date date) {
        DateFormat dayMonthFormat = SimpleDateFormat.getDateInstance(DateFormat.SHORT, currentLocale);
        dayMonthFormat.setTimeZone(currentTimeZone);
        return dayMonthFormat.format(date);
    }

    /**
     * Uses the SHORT date style in the given zone, falling back to the device default zone, not
     * the instance's zone, when the id is null.
     */
    public String getDayMonthWithTimezone(Date date, String timezoneId) {
        DateFormat dayMonthFormat = SimpleDateFormat.getDateInstance(DateFormat.SHORT, currentLocale);
        if (timezoneId != null) {
            dayMonthFormat.setTimeZone(TimeZone.getTimeZone(timezoneId));
        }
        return dayMonthFormat.format(date);
    }

    /**
     * Uses a fixed pattern: two-digit day, two-digit month and four-digit year joined by literal
     * dashes, independent of the locale's date style.
     */
    public String getDateStringForRest(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd'-'MM'-'yyyy", currentLocale);
        dateFormat.setTimeZone(currentTimeZone);
        return dateFormat.format(date);
    }

    /**
     * Uses a fixed year-month-day pattern with literal dashes, such as "2024-03-05"; it is
     * numeric, so the locale does not change the digits' order.
     */
    public String getDateStringUSFormat(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy'-'MM'-'dd", currentLocale);
        dateFormat.setTimeZone(currentTimeZone);
        return dateFormat.format(date);
    }

    /**
     * Builds "<abbreviated weekday> | <MEDIUM date>" in the instance's zone.
     */
    public String getWeekAndDateString(Date date) {
        SimpleDateFormat weekFormat = new SimpleDateFormat("EEE", currentLocale);
        weekFormat.setTimeZone(currentTimeZone);
        String week = weekFormat.format(date);
        DateFormat dateFormat = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM, currentLocale);
        dateFormat.setTimeZone(currentTimeZone);
        return week + " | " + dateFormat.format(date);
    }

    /**
     * Pattern "dd" zero-pads, so the 5th of a month becomes "05".
     */
    public String getDayOfMonth(Date date)    {
        SimpleDateFormat dayOfMonthFormat = new SimpleDateFormat("dd", currentLocale);
        dayOfMonthFormat.setTimeZone(currentTimeZone);
        return dayOfMonthFormat.format(date);
    }

    /**
     * Gives the full month name, a comma and the four-digit year in the instance's locale and
     * zone.
     */
    public String getMonthYear(Date date)    {
        SimpleDateFormat monthYearFormat = new SimpleDateFormat("MMMM',' yyyy", currentLocale);
        monthYearFormat.setTimeZone(currentTimeZone);
        return monthYearFormat.format(date);
    }

    /**
     * Uses the caller's pattern with the device default locale and zone, ignoring this instance's
     * locale and zone.
     */
    public String getDateFormatted(Date date, String pattern){
        DateFormat dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        dateFormat.setTimeZone(TimeZone.getDefault());
        return dateFormat.format(date);
    }

    /**
     * Uses the caller's pattern and the instance's locale in the given zone; a null id leaves the
     * device default zone in place.
     */
    public String getDateFormattedWithTimeZone(Date date, String pattern, String timeZoneId) {
        DateFormat dateFormat = new SimpleDateFormat(pattern, currentLocale);
        if (timeZoneId != null) {
            dateFormat.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        }
        return dateFormat.format(date);
    }

    /**
     * Returns a Date whose wall-clock fields in the device zone match what the original instant
     * shows in the target zone. For example, with the device on UTC and a target of UTC-3, an
     * instant at 15:00 UTC renders as 12:00 and is read back as 12:00 UTC, three hours earlier.
     * Milliseconds are dropped because the pattern stops at seconds.
     */
    public Date getDateInTimeZone(Date date, String timeZone){
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone(timeZone));
        // First pass: render the instant as local wall-clock text in the target zone.
        String dateString = formatter.format(date);

        // Second pass: switch to the device zone and parse that same text, which moves the instant
        // by the offset between the two zones.
        formatter.setTimeZone(TimeZone.getDefault());
        Date fromDate = null;
        try{
            fromDate = formatter.parse(dateString);
        } catch (ParseException e){

        }
        // Returns null when the text could not be parsed back.
        return fromDate;
    }
}
