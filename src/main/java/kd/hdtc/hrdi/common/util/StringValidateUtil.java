/*
 * Flags text with characters outside ASCII letters, digits and underscore; null and empty return
 * false.
 */
package kd.hdtc.hrdi.common.util;

/**
 * 字符串校验工具
 */
public class StringValidateUtil {

    /**
     * 是否包含字母、数字、下划线以外的字符
     */
    public static boolean containsSpecialCharacter(String text) {
        return text != null && !text.matches("[A-Za-z0-9_]*");
    }
}
