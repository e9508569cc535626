/*
 * Writes the same text under two properties of one data package, for example "remark" and
 * "remark_tag".
 */
package kd.hdtc.hrdbs.common.util.platform;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 数据包工具
 */
public class DynamicObjectUtils {

    /**
     * 设置大文本字段及其全文字段（key_tag）
     */
    public static void setBigText(DynamicObject dynamicObject, String key, String text) {
        dynamicObject.set(key, text);
        dynamicObject.set(key + "_tag", text);
    }
}
