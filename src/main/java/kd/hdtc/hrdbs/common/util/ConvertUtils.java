/*
 * Null-aware conversions for loosely typed field values.
 */
package kd.hdtc.hrdbs.common.util;

/**
 * 类型转换工具，空值转为null或0
 */
public class ConvertUtils {

    public static String toString(Object value) {
        return value == null ? null : value.toString();
    }

    /**
     * Numbers are narrowed with intValue, so 3.9 gives 3. Other values are parsed as trimmed text,
     * so " 42 " gives 42, and non-numeric text throws NumberFormatException.
     */
    public static int toInt(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return ObjectUtils.isEmpty(value) ? 0 : Integer.parseInt(value.toString().trim());
    }

    public static long toLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return ObjectUtils.isEmpty(value) ? 0L : Long.parseLong(value.toString().trim());
    }
}
