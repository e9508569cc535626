/*
 * Derives the entities and selectable fields of a query configuration from registered metadata.
 * getQueryEntityType checks whether the configured main entity is itself a query entity.
 * getQueryEntityModelList lists the main and related entities, taken from that entity's join
 * relations or from the relation rows. getQueryFieldModelList expands each entity's properties
 * into field models, and the map method groups them per entity. Nothing is cached: every public
 * call rereads configuration and metadata.
 */
package kd.hdtc.hrdi.business.domain.queryapi.bo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.field.ComboItem;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hdtc.hrdi.common.queryapi.model.QueryEntityModel;
import kd.hdtc.hrdi.common.queryapi.model.QueryFieldModel;

/**
 * 查询配置的实体及字段解析
 */
public class QueryApiEntityInfoParseBo {
    private final DynamicObject config;

    public QueryApiEntityInfoParseBo(DynamicObject config) {
        this.config = config;
    }

    /**
     * 主实体为查询实体时返回其元数据，否则返回null
     */
    public QueryEntityType getQueryEntityType() {
        String mainEntityNumber = config.getString("mainentityobj.number");
        if (mainEntityNumber == null) {
            return null;
        }
        MainEntityType mainEntityType = MetadataUtils.getMainEntityType(mainEntityNumber);
        // Any other entity type yields null, which makes getQueryEntityModelList fall back to the
        // configuration's relation rows.
        return mainEntityType instanceof QueryEntityType ? (QueryEntityType) mainEntityType : null;
    }

    /**
     * 查询实体列表：主实体在前，关联实体各一次
     */
    public List<QueryEntityModel> getQueryEntityModelList(QueryEntityType queryEntityType) {
        // For a query entity the main entity comes from its metadata, while the configuration then
        // names the query entity itself.
        String mainEntityNumber = queryEntityType != null ? queryEntityType.getMainEntityNumber()
                : config.getString("mainentityobj.number");
        if (mainEntityNumber == null) {
            return new ArrayList<>();
        }
        // Keeps insertion order and drops repeats: main A with relations A-B and B-C gives A, B,
        // C.
        Set<String> entityNumberSet = new LinkedHashSet<>(16);
        entityNumberSet.add(mainEntityNumber);
        if (queryEntityType != null) {
            // 查询实体取其关联关系中的实体
            queryEntityType.getJoinRelations().forEach(relation -> {
                entityNumberSet.add(relation.getEntityNumber());
                entityNumberSet.add(relation.getRelEntityNumber());
            });
        } else {
            // 普通实体取多实体关系分录中的左右实体
            for (DynamicObject relRow : config.getDynamicObjectCollection("relentryentity")) {
                addEntityNumber(entityNumberSet, relRow.getString("leftentityobj.number"));
                addEntityNumber(entityNumberSet, relRow.getString("rightentityobj.number"));
            }
        }
        return entityNumberSet.stream().map(entityNumber -> {
            QueryEntityModel queryEntityModel = new QueryEntityModel();
            queryEntityModel.setEntityNumber(entityNumber);
            // Each name is the entity's display name in the current locale, read through the
            // metadata cache.
            queryEntityModel.setEntityName(MetadataUtils.getMainEntityType(entityNumber).getDisplayName().getLocaleValue());
            return queryEntityModel;
        }).collect(Collectors.toList());
    }

    private void addEntityNumber(Set<String> entityNumberSet, String entityNumber) {
        if (entityNumber != null) {
            entityNumberSet.add(entityNumber);
        }
    }

    /**
     * 所有查询实体的字段：id、普通字段、基础资料的id及引用属性，分录内字段为复杂类型
     */
    public List<QueryFieldModel> getQueryFieldModelList() {
        List<QueryFieldModel> queryFieldModelList = new ArrayList<>(16);
        // The entity list is rebuilt here, so fields follow the same main-first order.
        for (QueryEntityModel queryEntityModel : getQueryEntityModelList(getQueryEntityType())) {
            // Every entity starts with an id field; passing no property makes both value type and
            // field type long.
            queryFieldModelList.add(buildQueryFieldModel(queryEntityModel, "id", "id", null, false));
            for (IDataEntityProperty prop : MetadataUtils.getMainEntityType(queryEntityModel.getEntityNumber()).getProperties()) {
                // The entry itself yields no field model. Its fields are listed flat with
                // complexType true and keys without the entry name.
                if (prop instanceof EntryProp) {
                    ((EntryProp) prop).getProperties().forEach(entryProp -> addQueryFieldModels(queryFieldModelList, queryEntityModel, entryProp, true));
                } else {
                    addQueryFieldModels(queryFieldModelList, queryEntityModel, prop, false);
                }
            }
        }
        return queryFieldModelList;
    }

    /**
     * A basedata property expands into key.id plus one field per reference property whose name has
     * no dot. For example, dept with references number, name and org.number gives dept.id,
     * dept.number and dept.name. Any other property gives one field.
     */
    private void addQueryFieldModels(List<QueryFieldModel> queryFieldModelList, QueryEntityModel queryEntityModel,
                                     IDataEntityProperty prop, boolean complexType) {
        String key = prop.getName();
        String name = prop.getDisplayName().getLocaleValue();
        if (!(prop instanceof BasedataProp)) {
            queryFieldModelList.add(buildQueryFieldModel(queryEntityModel, key, name, prop, complexType));
            return;
        }
        // The id row passes the basedata property itself, so getValueType reports long.
        queryFieldModelList.add(buildQueryFieldModel(queryEntityModel, key + ".id", name + ".id", prop, complexType));
        ((BasedataProp) prop).getRefProps().stream()
                .filter(refProp -> refProp.getName().indexOf('.') < 0)
                .forEach(refProp -> queryFieldModelList.add(buildQueryFieldModel(queryEntityModel, key + "." + refProp.getName(),
                        name + "." + refProp.getName(), refProp, complexType)));
    }

    private QueryFieldModel buildQueryFieldModel(QueryEntityModel queryEntityModel, String key, String name,
                                                 IDataEntityProperty prop, boolean complexType) {
        QueryFieldModel queryFieldModel = new QueryFieldModel();
        // Entity a_emp and key dept.number give full number a_emp.dept.number and query number
        // a_emp_dept_number.
        String fullFieldNumber = queryEntityModel.getEntityNumber() + "." + key;
        queryFieldModel.setFullFieldNumber(fullFieldNumber);
        queryFieldModel.setQueryFieldNumber(fullFieldNumber.replace('.', '_'));
        queryFieldModel.setFieldName(name);
        // The full name joins the entity's display name and the field name with a dot.
        queryFieldModel.setFullFieldName(queryEntityModel.getEntityName() + "." + name);
        queryFieldModel.setValueType(getValueType(prop));
        // The field type is the property class's simple name in lower case, such as textprop. For
        // reference rows it describes the referenced property.
        queryFieldModel.setFieldType(prop == null ? "long" : prop.getClass().getSimpleName().toLowerCase(Locale.ROOT));
        // Multi-select combos are included, since MulComboProp is a ComboProp. Each item copies
        // the value, and the name becomes the caption.
        if (prop instanceof ComboProp) {
            queryFieldModel.setComboItemList(((ComboProp) prop).getComboItems().stream().map(valueMapItem -> {
                ComboItem comboItem = new ComboItem();
                comboItem.setValue(valueMapItem.getValue());
                comboItem.setCaption(valueMapItem.getName());
                return comboItem;
            }).collect(Collectors.toList()));
        }
        queryFieldModel.setEntityNumber(queryEntityModel.getEntityNumber());
        queryFieldModel.setEntityName(queryEntityModel.getEntityName());
        queryFieldModel.setComplexType(complexType);
        return queryFieldModel;
    }

    /**
     * 字段值类型：id及基础资料id为long
     */
    private String getValueType(IDataEntityProperty prop) {
        // BasedataProp is tested first, so a basedata id is long. Anything unmatched, such as text
        // or combo, is reported as string.
        if (prop == null || prop instanceof BasedataProp) {
            return "long";
        } else if (prop instanceof BooleanProp) {
            return "boolean";
        } else if (prop instanceof DateProp) {
            return "date";
        } else if (prop instanceof IntegerProp) {
            return "integer";
        }
        return "string";
    }

    /**
     * 实体编码与其字段树节点列表的映射
     */
    public Map<String, List<TreeNode>> getEntityNumberAndFieldTreeNodeListMap() {
        // Entities keep the order of getQueryFieldModelList. Each node gets the entity number,
        // full field number and field name, so nodes under one entity stay in field order.
        Map<String, List<TreeNode>> entityNumberAndFieldTreeNodeListMap = new LinkedHashMap<>(16);
        getQueryFieldModelList().forEach(queryFieldModel -> entityNumberAndFieldTreeNodeListMap
                .computeIfAbsent(queryFieldModel.getEntityNumber(), entityNumber -> new ArrayList<>(16))
                .add(new TreeNode(queryFieldModel.getEntityNumber(), queryFieldModel.getFullFieldNumber(), queryFieldModel.getFieldName())));
        return entityNumberAndFieldTreeNodeListMap;
    }
}
