/*
 * Reads entity metadata from the cache and rebuilds a flat list of designer items.
 * getAllEntityItems walks the top-level properties in order and turns each into a field item
 * through buildField. An entry property becomes an entry item followed by its fields.
 */
package kd.hdtc.hrdbs.common.util.platform;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.commonfield.Field;

/**
 * 元数据工具
 */
public class MetadataUtils {

    public static MainEntityType getMainEntityType(String entityNumber) {
        return EntityMetadataCache.getDataEntityType(entityNumber);
    }

    /**
     * 实体的设计项：字段、基础资料字段（含引用属性）、分录及分录字段，分录字段同时单独列出
     */
    public static List<EntityItem<?>> getAllEntityItems(String entityNumber) {
        List<EntityItem<?>> items = new ArrayList<>(16);
        for (IDataEntityProperty prop : getMainEntityType(entityNumber).getProperties()) {
            if (prop instanceof EntryProp) {
                EntryEntity entryEntity = new EntryEntity();
                entryEntity.setKey(prop.getName());
                items.add(entryEntity);
                ((EntryProp) prop).getProperties().forEach(entryProp -> {
                    Field<?> field = buildField(entryProp);
                    entryEntity.getItems().add(field);
                    // Each entry field goes both inside its entry and into the flat list, so it is
                    // reachable twice.
                    items.add(field);
                });
            } else {
                items.add(buildField(prop));
            }
        }
        return items;
    }

    private static Field<?> buildField(IDataEntityProperty prop) {
        Field<?> field;
        if (prop instanceof BasedataProp) {
            BasedataField basedataField = new BasedataField();
            // The reference properties are copied so the item carries the same referenced fields.
            basedataField.getRefProps().addAll(((BasedataProp) prop).getRefProps());
            field = basedataField;
        } else {
            field = new Field<>();
        }
        field.setKey(prop.getName());
        // The column name is the key prefixed with f, so a property named age gets key age and
        // field name fage.
        field.setFieldName("f" + prop.getName());
        return field;
    }
}
