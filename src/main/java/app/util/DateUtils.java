/*
 * Wraps Calendar and SimpleDateFormat so callers work with plain Date values. It covers
 * formatting, forgiving parsing, building a date from picker fields, day and hour arithmetic, and
 * day or month comparisons. Each method builds a fresh Calendar or formatter, so nothing is shared
 * between calls or threads.
 */
package app.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers on the device's default time zone and locale.
 */
public class DateUtils {

    /**
     * One nominal day; a real day across a daylight-saving change is an hour longer or shorter.
     */
    private static final long MILLIS_PER_DAY = 24L * 60 * 60 * 1000;

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * Reads the first date in the text that matches the pattern, so a label such as a day name
     * followed by the date is read as that date. Returns null when nothing matches.
     */
    public static Date parseDate(String text, String pattern) {
        SimpleDateFormat fmt = new SimpleDateFormat(pattern);
        // Each start offset is tried in turn. For "Thursday 03/14/2024" with "MM/dd/yyyy", offsets
        // 0 through 8 fail and offset 9 yields March 14. Empty text skips the loop and returns
        // null.
        for (int i = 0; i < text.length(); i++) {
            Date date = fmt.parse(text, new ParsePosition(i));
            if (date != null) {
                return date;
            }
        }
        return null;
    }

    /**
     * Midnight of the given day. The month is zero-based, as DatePicker.getMonth returns it.
     */
    public static Date createDate(int month, int day, int year) {
        Calendar cal = Calendar.getInstance();
        // clear zeroes the time fields, so the result is exactly midnight, with no seconds or
        // milliseconds carried over from the current time.
        cal.clear();
        // So createDate(2, 14, 2024) gives March 14, 2024.
        cal.set(year, month, day);
        return cal.getTime();
    }

    public static Date addDays(Date date, int days) {
        Calendar cal = toCalendar(date);
        // Calendar.add carries into the month and year, so adding 1 day to December 31 gives
        // January 1 of the next year.
        cal.add(Calendar.DAY_OF_MONTH, days);
        return cal.getTime();
    }

    public static Date addHours(Date date, int hours) {
        Calendar cal = toCalendar(date);
        cal.add(Calendar.HOUR_OF_DAY, hours);
        return cal.getTime();
    }

    /**
     * Calendar days from start to end, ignoring the time of day. Negative when end is the earlier
     * day.
     */
    public static long daysBetween(Date start, Date end) {
        // Both ends are cut to midnight first, so 23:00 on one day and 01:00 on the next are 1 day
        // apart.
        long startDay = startOfDay(start).getTimeInMillis();
        long endDay = startOfDay(end).getTimeInMillis();
        // Rounding absorbs the hour a daylight-saving change adds or removes.
        return Math.round((endDay - startDay) / (double) MILLIS_PER_DAY);
    }

    public static boolean isSameDay(Date first, Date second) {
        Calendar a = toCalendar(first);
        Calendar b = toCalendar(second);
        // Comparing the year as well keeps the same day number in different years apart.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isSameMonth(Date first, Date second) {
        Calendar a = toCalendar(first);
        Calendar b = toCalendar(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.MONTH) == b.get(Calendar.MONTH);
    }

    /**
     * Zero-based month, as Calendar.MONTH.
     */
    public static Integer getMonth(Date date) {
        return toCalendar(date).get(Calendar.MONTH);
    }

    /**
     * The day of the month as text, for example "7".
     */
    public static String dayOfMonth(Date date) {
        return String.valueOf(toCalendar(date).get(Calendar.DAY_OF_MONTH));
    }

    /**
     * 1 is Sunday through 7 for Saturday, as Calendar.DAY_OF_WEEK.
     */
    public static int dayOfWeek(Date date) {
        return toCalendar(date).get(Calendar.DAY_OF_WEEK);
    }

    private static Calendar toCalendar(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    private static Calendar startOfDay(Date date) {
        Calendar cal = toCalendar(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }
}
