/*
 * Mutable parameter object for generating one entity: source config id, entity number, display
 * name, operate type and an ordered list of field definitions. MidTableConfigDomainServiceImpl
 * fills it from a mid-table configuration, and DynamicMetadataApplicationServiceImpl consumes it.
 * The field list and each field's combo map are filled through their getters, not setters.
 */
package kd.hdtc.hrdbs.common.pojo.metadata;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.hdtc.hrdbs.common.enums.MetadataOperateTypeEnum;

/**
 * 动态元数据生成参数：来源配置、实体标识、名称及字段
 */
public class MetadataGenParam {
    private Long configId;
    private String entityNumber;
    private String name;
    /**
     * Final and handed out directly, so callers append via getFields(). The list order becomes the
     * property order of the generated entity.
     */
    private final List<FieldParam> fields = new ArrayList<>(16);
    /**
     * generate calls name() on this value, so it has to be set before that call.
     */
    private MetadataOperateTypeEnum metadataOperateTypeEnum;

    public Long getConfigId() {
        return configId;
    }

    public void setConfigId(Long configId) {
        this.configId = configId;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<FieldParam> getFields() {
        return fields;
    }

    public MetadataOperateTypeEnum getMetadataOperateTypeEnum() {
        return metadataOperateTypeEnum;
    }

    public void setMetadataOperateTypeEnum(MetadataOperateTypeEnum metadataOperateTypeEnum) {
        this.metadataOperateTypeEnum = metadataOperateTypeEnum;
    }

    /**
     * 字段参数：标识、名称、类型、最大长度及下拉项（值到名称）
     */
    public static class FieldParam {
        private final String number;
        private final String name;
        private final String type;
        private final int maxLength;
        /**
         * Insertion-ordered, so combo items keep the order they were put in; only combo and
         * mulcombo fields read it.
         */
        private final Map<String, String> comboItems = new LinkedHashMap<>(16);

        public FieldParam(String number, String name, String type, int maxLength) {
            this.number = number;
            this.name = name;
            this.type = type;
            this.maxLength = maxLength;
        }

        public String getNumber() {
            return number;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public int getMaxLength() {
            return maxLength;
        }

        public Map<String, String> getComboItems() {
            return comboItems;
        }
    }
}
