/*
 * Calendar helpers in the device's default time zone: day comparison by formatted date strings,
 * year checks, and a formatter that puts one of four period names before a 12-hour clock time.
 */
package me.belnovo.zhibo.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    public static String formatDate(long timestamp) {
        // A new formatter is made for each call, since SimpleDateFormat instances keep mutable
        // state.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(new Date(timestamp));
    }

    public static boolean isToday(Date date) {
        return isSameDay(date, new Date());
    }

    public static boolean isSameDay(Date date1, Date date2) {
        // Two instants match when their year-month-day strings are equal, whatever their times of
        // day.
        return formatDate(date1.getTime()).equals(formatDate(date2.getTime()));
    }

    /**
     * Difference of the two dates' days of month; month and year are not considered.
     */
    public static long daysBetween(Date date1, Date date2) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date1);
        long date1DayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.setTime(date2);
        long date2DayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        // Example: day 3 and day 28 give -25; the result is negative when the first date has the
        // smaller day of month.
        return date1DayOfMonth - date2DayOfMonth;
    }

    public static boolean isThisYear(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(timestamp));
        int theYear = calendar.get(Calendar.YEAR);
        calendar.setTime(new Date());
        int thisYear = calendar.get(Calendar.YEAR);
        return thisYear == theYear;
    }

    public static class TimeOfDayFormatter {
        String[] periodNames = {"凌晨", "上午", "下午", "晚上"};
        /**
         * hh is the 12-hour clock, so 14:30 is formatted as 02:30, and the period name at index 2
         * tells it apart from 02:30 at index 0.
         */
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm");

        public static int getPeriodIndex(long time) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(time));
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int period = 0;
            // Hours 0-5 give 0, 6-11 give 1, 12-17 give 2 and 18-23 give 3; hour 14 lands in 2.
            if (hour >= 0 && hour < 6) {
                period = 0;
            } else if (hour < 12) {
                period = 1;
            } else if (hour < 18) {
                period = 2;
            } else {
                period = 3;
            }
            return period;
        }

        public String format(long time) {
            return periodNames[getPeriodIndex(time)] + timeFormat.format(time);
        }
    }
}
