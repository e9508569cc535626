/*
 * Base list plugin giving each instance its own mutable string set, HIDE_FIELD_SET, for subclasses
 * to fill.
 */
package kd.hdtc.hrdi.formplugin.web.common.list;

import java.util.HashSet;
import java.util.Set;

import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseList;

/**
 * 列表插件基类，子类在HIDE_FIELD_SET中登记要隐藏的字段
 */
public class CommonListPlugin extends HDTCDataBaseList {

    protected final Set<String> HIDE_FIELD_SET = new HashSet<>(16);
}
