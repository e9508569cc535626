/*
 * Null-tolerant string checks; whitespace-only text does not count as empty.
 */
package kd.hdtc.hrdbs.common.util;

import java.util.Objects;

/**
 * 字符串工具
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence cs) {
        return !isEmpty(cs);
    }

    public static boolean equals(CharSequence cs1, CharSequence cs2) {
        // Compares text content, so a StringBuilder holding "ab" equals the String "ab", and two
        // nulls are equal.
        return Objects.equals(cs1 == null ? null : cs1.toString(), cs2 == null ? null : cs2.toString());
    }
}
