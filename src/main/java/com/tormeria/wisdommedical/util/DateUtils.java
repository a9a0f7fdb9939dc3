/*
 * Static helpers that format Date values with three fixed patterns, parse strings back into dates,
 * and shift a date back by a number of days.
 */
package com.tormeria.wisdommedical.util;

import cn.hutool.core.date.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期转换工具。格式化方法遇到 null 返回 null，解析失败返回 null。
 */
public final class DateUtils {

    /** yyyy-MM-dd HH:mm:ss */
    public static final String FULL_PATTERN = "yyyy-MM-dd HH:mm:ss";
    /** yyyy-MM-dd */
    public static final String SIMPLE_PATTERN = "yyyy-MM-dd";
    /** yyyy年MM月dd日 */
    public static final String YMD_PATTERN = "yyyy年MM月dd日";

    private DateUtils() {
    }

    /**
     * 按给定格式把日期转成字符串
     */
    public static String dateToString(Date date, String pattern) {
        if (date == null) {
            return null;
        }
        // A new SimpleDateFormat is made for each call because instances are not thread-safe and
        // must not be shared across requests.
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * yyyy-MM-dd HH:mm:ss
     */
    public static String dateToFullString(Date date) {
        return dateToString(date, FULL_PATTERN);
    }

    /**
     * yyyy-MM-dd
     */
    public static String dateToSimpleString(Date date) {
        return dateToString(date, SIMPLE_PATTERN);
    }

    /**
     * yyyy年MM月dd日
     */
    public static String dateToYMDString(Date date) {
        return dateToString(date, YMD_PATTERN);
    }

    /**
     * 解析 yyyy-MM-dd 开头的字符串（其后的时间部分忽略）
     */
    public static Date stringToSimpleDate(String str) {
        // Blank input returns null before parsing, so "   " does not reach the parser and throw.
        if (str == null || str.trim().isEmpty()) {
            return null;
        }
        try {
            // parse(String) reads from the start and stops once the pattern is matched, and the
            // default lenient mode rolls values over: "2024-13-01" becomes 1 January 2025.
            return new SimpleDateFormat(SIMPLE_PATTERN).parse(str.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 解析前端传来的日期字符串，格式不固定（yyyy-MM-dd、yyyy/MM/dd、yyyyMMdd、
     * yyyy-MM-dd HH:mm:ss、ISO 8601 如 2024-01-01T00:00:00.000Z 等）
     */
    public static Date stringToSimpleDateJS(String str) {
        if (str == null || str.trim().isEmpty()) {
            return null;
        }
        try {
            // hutool detects the format itself and returns its DateTime, which toJdkDate converts
            // to a plain Date; its parse errors are runtime exceptions, hence the broad catch.
            return DateUtil.parse(str.trim()).toJdkDate();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 当前时间
     */
    public static Date getCurrentDate() {
        return new Date();
    }

    /**
     * 当天日期 yyyy-MM-dd
     */
    public static String getCurrentDateSimpleToString() {
        return dateToSimpleString(new Date());
    }

    /**
     * date 之前 days 天的同一时刻
     */
    public static Date getDateBefore(Date date, int days) {
        // Calendar uses the default time zone and locale; date must not be null, because unlike
        // the formatters this method has no guard. Example: 2024-03-01 with days 1 gives
        // 2024-02-29, and a negative days value moves forward.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, -days);
        return calendar.getTime();
    }
}
