package kd.hdtc.hrdbs.common.enums;

/**
 * 元数据生成方式
 */
public enum MetadataOperateTypeEnum {
    /**
     * 重新生成
     */
    REDO
}
