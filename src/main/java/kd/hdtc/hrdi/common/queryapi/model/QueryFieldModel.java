/*
 * Mutable bean describing one selectable query field: its short and full numbers and names, value
 * and field types, combo items, owning entity and a complex-type flag. The query config base
 * plugin parses lists of these from page-cache JSON with fastjson, which fills them through the
 * setters. It then indexes them by full field number or by query field number, so those two values
 * act as map keys there.
 */
package kd.hdtc.hrdi.common.queryapi.model;

import java.util.List;

import kd.bos.form.field.ComboItem;

/**
 * 查询字段模型
 */
public class QueryFieldModel {
    /**
     * Key of getAllQueryFieldMap; if two models share it, the later one replaces the earlier in
     * that map.
     */
    private String queryFieldNumber;
    private String fieldName;
    /**
     * Key of getAllQueryFieldInfoMap; a duplicate value also keeps only the later model there.
     */
    private String fullFieldName;
    private String fullFieldNumber;
    private String valueType;
    private String fieldType;
    private List<ComboItem> comboItemList;
    private String entityNumber;
    private String entityName;
    private boolean complexType;

    public String getQueryFieldNumber() {
        return queryFieldNumber;
    }

    public void setQueryFieldNumber(String queryFieldNumber) {
        this.queryFieldNumber = queryFieldNumber;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFullFieldName() {
        return fullFieldName;
    }

    public void setFullFieldName(String fullFieldName) {
        this.fullFieldName = fullFieldName;
    }

    public String getFullFieldNumber() {
        return fullFieldNumber;
    }

    public void setFullFieldNumber(String fullFieldNumber) {
        this.fullFieldNumber = fullFieldNumber;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public List<ComboItem> getComboItemList() {
        return comboItemList;
    }

    public void setComboItemList(List<ComboItem> comboItemList) {
        this.comboItemList = comboItemList;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public boolean isComplexType() {
        return complexType;
    }

    public void setComplexType(boolean complexType) {
        this.complexType = complexType;
    }
}
