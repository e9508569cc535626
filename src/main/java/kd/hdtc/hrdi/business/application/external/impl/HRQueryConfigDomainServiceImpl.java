/*
 * Builds a query entity type from a query configuration data package and registers it in the
 * metadata cache under the configuration's query number. App id and database route are copied from
 * the main entity. Join relations come from the relation entry rows, and selected fields come from
 * the query entry rows.
 */
package kd.hdtc.hrdi.business.application.external.impl;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.mulentities.QSConditionRow;
import kd.bos.entity.mulentities.QuerySelectField;
import kd.bos.entity.mulentities.QuerySourceJoinRelation;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hdtc.hrdi.business.application.external.IHRQueryConfigDomainService;

/**
 * 数据查询配置服务实现
 */
public class HRQueryConfigDomainServiceImpl implements IHRQueryConfigDomainService {

    @Override
    public void saveQuerySchema(DynamicObject config) {
        String mainEntityNumber = config.getString("mainentityobj.number");
        // 主实体为查询实体时不生成
        if (mainEntityNumber == null || "2".equals(config.getString("queryconfigtype"))) {
            return;
        }
        MainEntityType mainEntityType = MetadataUtils.getMainEntityType(mainEntityNumber);
        String number = config.getString("queryconfignumber");
        QueryEntityType queryEntityType = new QueryEntityType();
        queryEntityType.setName(number);
        // The display name is just the number; no localized name is read from the configuration.
        queryEntityType.setDisplayName(new LocaleString(number));
        queryEntityType.setAppId(mainEntityType.getAppId());
        queryEntityType.setDBRouteKey(mainEntityType.getDBRouteKey());
        queryEntityType.setMainEntityNumber(mainEntityNumber);
        // 每对左右实体一个关联关系，每行为一个关联条件
        Map<String, QuerySourceJoinRelation> joinRelationMap = new LinkedHashMap<>(16);
        for (DynamicObject relRow : config.getDynamicObjectCollection("relentryentity")) {
            String leftEntityNumber = relRow.getString("leftentityobj.number");
            String rightEntityNumber = relRow.getString("rightentityobj.number");
            // Rows are grouped by left and right entity number. Two rows from A to B on x=y and
            // m=n give one relation with two conditions. The LinkedHashMap keeps relations in
            // order of first appearance.
            joinRelationMap.computeIfAbsent(leftEntityNumber + "," + rightEntityNumber,
                            key -> new QuerySourceJoinRelation(leftEntityNumber, rightEntityNumber))
                    .getCondition().add(new QSConditionRow(relRow.getString("leftentityfield"), relRow.getString("rightentityfield")));
        }
        queryEntityType.getJoinRelations().addAll(joinRelationMap.values());
        for (DynamicObject queryRow : config.getDynamicObjectCollection("queryentryentity")) {
            queryEntityType.getSelectFields().add(new QuerySelectField(queryRow.getString("fieldnumber"), queryRow.getString("fullfieldnumber")));
        }
        // Registration runs only once relations and selected fields are both filled in.
        EntityMetadataCache.register(queryEntityType);
    }
}
