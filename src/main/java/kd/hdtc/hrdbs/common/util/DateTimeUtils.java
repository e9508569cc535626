/*
 * Formats a Date with a pattern, by default year-month-day plus 24-hour time.
 */
package kd.hdtc.hrdbs.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期时间工具
 */
public class DateTimeUtils {

    public static String format(Date date) {
        return format(date, "yyyy-MM-dd HH:mm:ss");
    }

    public static String format(Date date, String pattern) {
        // Each call builds a new formatter, so calls share no formatter state.
        return new SimpleDateFormat(pattern).format(date);
    }
}
