package kd.hdtc.hrdbs.formplugin.web;

import kd.bos.list.plugin.AbstractListPlugin;

/**
 * 列表插件基类
 */
public class HDTCDataBaseList extends AbstractListPlugin {
}
