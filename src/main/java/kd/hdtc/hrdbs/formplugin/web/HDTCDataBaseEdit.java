package kd.hdtc.hrdbs.formplugin.web;

import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 表单插件基类
 */
public class HDTCDataBaseEdit extends AbstractFormPlugin {
}
