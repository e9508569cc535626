package kd.hdtc.hrdi.common.middle.constants;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * 中间表默认值设置界面的字段标识，与属性类名小写一致
 */
public class MidTableDefaultValueConstants {

    /**
     * 所有默认值编辑字段
     */
    public static final List<String> SET_DEFAULT_VALUE_FIELD_LIST = ImmutableList.of("textprop", "largetextprop",
        "mulilangtextprop", "comboprop", "mulcomboprop", "dateprop", "datetimeprop");

    /**
     * 取字段最大长度的文本字段
     */
    public static final List<String> TEXT_FIELD_LIST = ImmutableList.of("textprop", "mulilangtextprop");

    /**
     * 下拉字段
     */
    public static final List<String> COMBO_FIELD_LIST = ImmutableList.of("comboprop", "mulcomboprop");

    /**
     * 需校验长度的字段
     */
    public static final List<String> CHECK_LENGTH_FIELD_LIST = ImmutableList.of("textprop", "largetextprop",
        "mulilangtextprop");
}
