/*
 * Thin wrapper handing emptiness checks to the platform's ObjectUtils.
 */
package kd.hdtc.hrdbs.common.util;

/**
 * 对象工具
 */
public class ObjectUtils {

    /**
     * null、空字符串、空集合及空多语言文本为空
     */
    public static boolean isEmpty(Object value) {
        return kd.bos.dataentity.utils.ObjectUtils.isEmpty(value);
    }
}
