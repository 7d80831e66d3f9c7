/*
 * Converts between date strings, Date objects and millisecond times with SimpleDateFormat in the
 * device's default time zone and locale, using the patterns in DateFormater or ones the caller
 * passes. Each method builds its own formatter, so no formatter is shared between calls. Parse
 * failures are turned into an empty string, 0 or null instead of an exception.
 */
package com.dorridex.marklib.cache.utils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具类
 *
 */
public class DateFormateUtil {

    /**
     * 日期字符串的格式分类
     *
     */
    public enum DateFormater {
        /**
         * DD is the default for the day-only helpers; SS is the pattern timeCompare expects.
         */
        NORMAL("yyyy-MM-dd HH:mm"), DD("yyyy-MM-dd"), SS("yyyy-MM-dd HH:mm:ss");

        private String value;

        private DateFormater(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }
    }

    /**
     * 取本地时间的日期字符串
     *
     * @param format
     *            格式化参数
     * @return 日期字符串
     */
    public static String getCurrentDateFormat(String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        // format is any SimpleDateFormat pattern, e.g. DateFormater.NORMAL.getValue(); an invalid
        // pattern throws IllegalArgumentException from the constructor.
        return dateFormat.format(new Date());
    }

    /**
     * 得到日期字符串
     *
     * @param format
     *            格式化参数
     * @param dateStr
     *            日期字符串
     * @return 格式化的日期字符串，注意格式要一致，解析失败返回空字符串
     */
    public static String getDateFormat(String format, String dateStr) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        Date date = null;
        try {
            date = dateFormat.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        // Parsing and formatting with the same pattern normalizes the text, e.g. with yyyy-MM-dd a
        // month written as 3 comes back as 03.
        return dateFormat.format(date);
    }

    /**
     * 得到日期字符串
     *
     * @param format
     *            格式化参数
     * @param date
     *            日期对象
     * @return 日期字符串
     */
    public static String getDateToStrFormat(String format, Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(date);
    }

    /**
     * 得到格式化日期字符串，默认格式：yyyy-MM-dd
     *
     * @param date
     *            时间，具体到毫秒
     * @return 日期字符串
     */
    public static String getLongDateToString(long date) {
        return getLongDateToString(DateFormater.DD.getValue(), date);
    }

    /**
     * 得到格式化日期字符串
     *
     * @param format
     *            格式化参数
     * @param date
     *            时间，具体到毫秒
     * @return 日期字符串
     */
    public static String getLongDateToString(String format, long date) {
        Date d = new Date(date);
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(d);
    }

    /**
     * 将日期字符串转换为毫秒时间
     *
     * @param format
     *            格式化参数
     * @param date
     *            日期字符串
     * @return 毫秒时间，解析失败返回0
     */
    public static long getStringDateToLong(String format, String date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        Date d = new Date();
        try {
            d = dateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
        return d.getTime();
    }

    /**
     * 将日期字符串转换为毫秒时间,参数默认输入格式：yyyy-MM-dd
     *
     * @param date
     *            时间
     * @return 毫秒时间，解析失败返回0
     */
    public static long getStringDateToLong(String date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(DateFormater.DD.getValue());
        Date d = new Date();
        try {
            d = dateFormat.parse(date);
            // The parsed day is printed with the SS pattern, as 00:00:00 that day, and parsed
            // again, so the result is local midnight of the given day in milliseconds.
            String shortstring = new SimpleDateFormat(DateFormater.SS.getValue()).format(d);
            return getStringDateToLong(DateFormater.SS.getValue(), shortstring);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 将 yyyy-MM-dd 格式的字符串解析为日期
     *
     */
    static class VeDate {
        public static Date strToDate(String strDate) {

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            ParsePosition pos = new ParsePosition(0);
            // The ParsePosition overload returns null on failure instead of throwing, which
            // getWeek relies on.
            Date strtodate = formatter.parse(strDate, pos);

            return strtodate;
        }
    }

    /**
     * 得到日期为周几
     *
     * @param dateString
     *            日期
     * @return 星期几，解析失败返回空字符串
     */
    public static String getWeek(String dateString) {
        Date date = VeDate.strToDate(dateString);
        if (date == null) {
            return "";
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // EE gives the short weekday name in the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("EE");

        String week = sdf.format(c.getTime());

        return week;
    }

    /**
     * 比较两个时间，返回两者相差的毫秒数（大于0，小于0，或0）
     *
     * @param date1
     *            需要比较的时间
     * @param date2
     *            被比较的时间
     * @return 差值，解析失败返回0
     */
    public static long timeCompare(String date1, String date2) {

        // Both strings must use the SS pattern, yyyy-MM-dd HH:mm:ss; a string with only a date
        // fails to parse.
        SimpleDateFormat formatter = new SimpleDateFormat(DateFormater.SS.getValue());

        Date dt1 = null;
        Date dt2 = null;
        try {
            dt1 = formatter.parse(date1);

            dt2 = formatter.parse(date2);
        } catch (ParseException e) {

            e.printStackTrace();
        }

        if (dt1 == null || dt2 == null) {

            return 0;
        }

        // Positive when date1 is later; two times one minute apart give 60000 or -60000.
        return dt1.getTime() - dt2.getTime();
    }

    /**
     * 两个时间是否同一天
     **/
    public static boolean isToday(long date, long currentDate) {
        SimpleDateFormat sdf = new SimpleDateFormat(DateFormateUtil.DateFormater.DD.getValue());

        // format(Object) accepts the long as milliseconds; equal day strings mean both instants
        // fall on the same calendar day in the default time zone, whichever day that is.
        boolean result = sdf.format(date).equals(sdf.format(currentDate));
        return result;
    }
}
