/*
 * Turns a MetadataGenParam into a runtime main entity type and registers it in the metadata cache.
 * The outcome goes into a creation log row that points at the source mid-table configuration.
 * generate fills the log and calls buildEntityType, which maps each field parameter to a property
 * through createProp. It then saves the log whether or not registration worked.
 */
package kd.hdtc.hrdbs.business.application.service.metadata.impl;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.LargeTextProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TextProp;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicMetadataApplicationService;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;

public class DynamicMetadataApplicationServiceImpl implements IDynamicMetadataApplicationService {

    @Override
    public void generate(MetadataGenParam param) {
        // The log values set before the try are outside the catch. An exception while loading the
        // configuration or reading the operate type therefore propagates, and no log row is saved.
        DynamicObject log = BusinessDataServiceHelper.newDynamicObject("hrdi_midcreatelog");
        log.set("midtableconfig", BusinessDataServiceHelper.loadSingle(param.getConfigId(), "hrdi_midtableconfig"));
        log.set("entitynumber", param.getEntityNumber());
        log.set("operatetype", param.getMetadataOperateTypeEnum().name());
        log.set("createtime", new Date());
        // A RuntimeException from building or registering becomes status "0" with its message
        // instead of reaching the caller; the unknown-type IllegalArgumentException is one
        // example.
        try {
            EntityMetadataCache.register(buildEntityType(param));
            log.set("status", "1");
        } catch (RuntimeException e) {
            log.set("status", "0");
            log.set("message", e.getMessage());
        }
        SaveServiceHelper.save(new DynamicObject[] {log});
    }

    private MainEntityType buildEntityType(MetadataGenParam param) {
        MainEntityType entityType = new MainEntityType();
        entityType.setName(param.getEntityNumber());
        entityType.setDisplayName(new LocaleString(param.getName()));
        // App id and database route are fixed, so every generated entity gets hrdi and the hr
        // route.
        entityType.setAppId("hrdi");
        entityType.setDBRouteKey("hr");
        for (MetadataGenParam.FieldParam field : param.getFields()) {
            FieldProp prop = createProp(field);
            prop.setName(field.getNumber());
            prop.setDisplayName(new LocaleString(field.getName()));
            entityType.getProperties().add(prop);
        }
        return entityType;
    }

    private FieldProp createProp(MetadataGenParam.FieldParam field) {
        // Matching is exact and case-sensitive. A null type makes the string switch throw
        // NullPointerException, which generate also records as status "0".
        switch (field.getType()) {
            case "combo":
            case "mulcombo":
                // Both combo kinds share this branch because MulComboProp is used as a ComboProp.
                // Items keep the map's order, so {1=A, 2=B} gives item 1 then item 2.
                ComboProp comboProp = "combo".equals(field.getType()) ? new ComboProp() : new MulComboProp();
                field.getComboItems().forEach((value, name) -> comboProp.getComboItems().add(new ValueMapItem(value, new LocaleString(name))));
                return comboProp;
            case "date":
                return new DateProp();
            case "datetime":
                return new DateTimeProp();
            case "largetext":
                return new LargeTextProp();
            case "mulilangtext":
            case "text":
                TextProp textProp = "text".equals(field.getType()) ? new TextProp() : new MuliLangTextProp();
                // Only the two text kinds take the length; a blank length already converted to 0
                // is passed on as 0.
                textProp.setMaxLenth(field.getMaxLength());
                return textProp;
            default:
                throw new IllegalArgumentException("unknown field type: " + field.getType());
        }
    }
}
