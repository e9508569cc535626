/*
 * Drives a multi-step wizard form that configures a data query API: the user picks a main entity,
 * adds joined entities in a relation entry, then picks query and sort fields through a modal tree
 * dialog. Picking a main entity fills the relation entry from a query entity's joins, or resets
 * the configuration type for an ordinary entity. When the first step is passed, the entity/field
 * model is parsed and stored as JSON in the page cache. Query-field and sort-field picks are
 * reconciled with the existing rows: new rows are added and unchecked ones removed. On save, names
 * and the application are filled in, and the query schema is stored once saving succeeds. Whether
 * kSQL is offered depends on whether every joined entity shares the main entity's database route.
 */
package kd.hdtc.hrdi.formplugin.web.queryapi.form;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.mulentities.QSConditionRow;
import kd.bos.entity.mulentities.QuerySelectField;
import kd.bos.entity.mulentities.QuerySourceJoinRelation;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.common.util.platform.DynamicObjectUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hdtc.hrdi.business.application.external.IHRQueryConfigDomainService;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.queryapi.bo.QueryApiEntityInfoParseBo;
import kd.hdtc.hrdi.common.queryapi.model.QueryEntityModel;
import kd.hdtc.hrdi.common.queryapi.model.QueryFieldModel;
import kd.hdtc.hrdi.common.util.StringValidateUtil;
import kd.hr.hbp.business.service.complexobj.util.DBConfigUtil;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * description: 数据查询配置
 *
 */
public class QueryApiConfigFormPlugin extends QueryApiConfigBaseCommonFormPlugin implements CellClickListener, BeforeF7SelectListener {
    /**
     * Domain service used only in afterDoOperation, to store the query schema once a save has
     * succeeded.
     */
    private final IHRQueryConfigDomainService queryConfigDomainService = ServiceFactory.getService(IHRQueryConfigDomainService.class);

    /**
     * Column keys of the query field entry, in the exact positional order of the Object[] rows
     * that fillQueryFields adds; reordering this list without reordering those arrays would put
     * values into the wrong columns.
     */
    private static final List<String> QUERY_ENTITY_FIELD_LIST = ImmutableList.of("fieldnumber", "fieldname", "fieldalias",
            "fielddescription", "fullfieldnumber", "fieldvaluetype", "fieldtype", "comboitemmap",
            "queryentitynumber", "queryentityname");

    /**
     * Column keys of the sort field entry, matching the five-value row order used in
     * fillOrderFields (number, name, description, rule, full number).
     */
    private static final List<String> ORDER_ENTITY_FIELD_LIST = ImmutableList.of("orderfieldnumber", "orderfieldname",
            "orderfielddescription", "orderrule", "orderfullfieldnumber");

    /**
     * 注册事件监听
     *
     * @param eventObject 事件对象
     */
    @Override
    public void registerListener(EventObject eventObject) {
        // The parent registrations run first, then this class adds its own listeners for the
        // relation grid, both toolbars, the right-entity F7 and the wizard buttons.
        super.registerListener(eventObject);
        // 在关联实体分录注册单元格点击监听控件 cellClick
        EntryGrid relEntryGrid = this.getView().getControl("relentryentity");
        // Cell clicks on the relation grid are what load the left/right entity field drop-downs
        // (see cellClick).
        relEntryGrid.addCellClickListener(this);
        this.addItemClickListeners("queryfieldtoolbarap");
        this.addItemClickListeners("orderfieldtoolbarap");
        // 右实体对象F7字段
        BasedataEdit rightEntityObjFieldEdit = this.getView().getControl("rightentityobj");
        // 添加【右实体对象】F7字段BeforeF7Select监听器
        rightEntityObjFieldEdit.addBeforeF7SelectListener(this);
        // 注册下一步、上一步、更新、关闭按钮
        this.addClickListeners("btnnext", "btnprev", "btnupdate", "btnclose");
    }

    /**
     * 表单绑定数据之前调用该事件，表单插件可以在该事件中动态修改数据包
     *
     * @param eventObject 事件对象
     */
    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        // The iscopy parameter may be absent, so null is treated the same as false.
        Boolean isCopy = (Boolean) this.getView().getFormShowParameter().getCustomParam("iscopy");
        if (isCopy != null && isCopy) {
            // A copied configuration starts with an empty number and an unpublished flag, so it
            // cannot carry over the identity or publish state of its source.
            this.getView().getModel().setValue("queryconfignumber", "");
            this.getView().getModel().setValue("ispublishapi", "0");
        }
        // Runs on every bind so that the kSQL radio's enabled state and the chosen schema match
        // the relation rows loaded with the data.
        querySchemaHandle();
    }

    /**
     * 属性变化监听
     *
     * @param propertyChangedArgs 属性变化参数
     */
    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        String propertyName = propertyChangedArgs.getProperty().getName();
        // Each changed property goes to its own handler; any other property is ignored here.
        switch (propertyName) {
            case "mainentityobj":
                onMainEntityObjChange(propertyChangedArgs);
                break;
            case "rightentityobj":
                onRightEntityObjChange(propertyChangedArgs);
                break;
            case "fieldalias":
                onFieldAliasChange(propertyChangedArgs);
                break;
            case "requestmethod":
                onQueryMethodChange(propertyChangedArgs);
                break;
            default:
                break;
        }
    }

    /**
     * 接口模式变更联动处理
     *
     * @param propertyChangedArgs 属性变化参数
     */
    private void onQueryMethodChange(PropertyChangedArgs propertyChangedArgs) {
        ChangeData[] changeSet = propertyChangedArgs.getChangeSet();
        if (ArrayUtils.isEmpty(changeSet)) {
            return;
        }
        // Only the first change is read, which assumes a header-level change with one entry in the
        // change set.
        ChangeData changeData = changeSet[0];
        String newValue = (String) changeData.getNewValue();
        // 当接口模式为Get时， 查询参数是否多选全部置为否
        if (StringUtils.equals("0", newValue)) {
            DynamicObjectCollection requestEntry = getModel().getDataEntity(true).getDynamicObjectCollection("requestentryentity");
            // Values are written straight onto the entry rows of the data entity; for any request
            // method other than "0", existing mulvalue flags are left as they are.
            requestEntry.forEach(dyn -> dyn.set("mulvalue", "0"));
        }
    }

    /**
     * 右实体对象变化联动处理逻辑
     *
     * @param propertyChangedArgs 属性变化参数
     */
    private void onRightEntityObjChange(PropertyChangedArgs propertyChangedArgs) {
        ChangeData[] changeSet = propertyChangedArgs.getChangeSet();
        if (ArrayUtils.isEmpty(changeSet)) {
            return;
        }
        // The row index of the change identifies which relation row had its right entity replaced.
        ChangeData changeData = changeSet[0];
        // 右实体对象变更，右实体字段需清空
        this.getModel().setValue("rightentityfield","", changeData.getRowIndex());
        this.getView().updateView("relentryentity");
        // 处理查询模式
        querySchemaHandle();
    }

    /**
     * 查询方式联动处理
     */
    private void querySchemaHandle() {
        // Without a main entity there is nothing to compare routes against, so the schema and
        // radio state are left untouched.
        String mainEntity = getMainEntity();
        if (StringUtils.isEmpty(mainEntity)) {
            return;
        }
        // Rows with no right entity are already dropped here, so a half-filled row never counts as
        // a cross-database join.
        List<String> relEntityList = getRelEntity();
        // 判断所有的右实体对象是否在同一个数据库路由中
        boolean crossDb = false;
        // One DBConfigUtil is created per call and shared by every lookup in the loop.
        DBConfigUtil dbConfigUtil = new DBConfigUtil();
        // 主实体对象所在的数据库路由
        String mainDbSharingId = getDBConfigSharingId(dbConfigUtil, mainEntity);
        // Stops at the first mismatch. Example: main entity on route sharing id S1 with right
        // entities on S1 and S2 gives crossDb true at the second row; an empty relation list
        // leaves crossDb false.
        for (String relEntity : relEntityList) {
            if (!StringUtils.equals(mainDbSharingId, getDBConfigSharingId(dbConfigUtil, relEntity))) {
                crossDb = true;
                break;
            }
        }
        // When all routes match, queryschema is not reset, so a previously chosen ALGO value stays
        // selected while kSQL is merely made available again.
        if (crossDb) {
            // 如果是跨库查询，默认选中算法查询
            this.getModel().setValue("queryschema", "ALGO");
        }
        // kSQL模式是否可选
        this.getView().setEnable(!crossDb, "radioksql");
        this.getView().updateView("queryschema");
    }

    /**
     * 获取实体所在数据库路由的分片标识，结果缓存在页面缓存中
     *
     * @param dbConfigUtil 数据库配置工具
     * @param entity 实体编码
     * @return 分片标识
     */
    private String getDBConfigSharingId(DBConfigUtil dbConfigUtil, String entity) {
        // The entity-to-sharing-id map lives in the page cache as one JSON string, so it survives
        // between requests of the same page and metadata is resolved at most once per entity.
        String dbConfigSharingIdJson = getPageCache().get("DBConfigSharingId_cache");
        Map<String, String> dbConfigSharingIdMap;
        if (!StringUtils.isEmpty(dbConfigSharingIdJson)) {
            // Deserialised as a raw Map; keys and values were written as strings by this same
            // method.
            dbConfigSharingIdMap = SerializationUtils.fromJsonString(dbConfigSharingIdJson, Map.class);
        } else {
            dbConfigSharingIdMap = new HashMap<>(16);
        }
        String dbConfigSharingId = dbConfigSharingIdMap.get(entity);
        // A miss, or an empty cached value, triggers a fresh lookup: entity metadata gives its DB
        // route key, which DBConfigUtil maps to the sharing id.
        if (StringUtils.isEmpty(dbConfigSharingId)) {
            String dbRouteKey = MetadataUtils.getMainEntityType(entity).getDBRouteKey();
            dbConfigSharingId = dbConfigUtil.getDBConfigSharingId(dbRouteKey);
            dbConfigSharingIdMap.put(entity, dbConfigSharingId);
            // The whole map is re-serialised after each miss, so the cache grows by one entity per
            // new lookup.
            getPageCache().put("DBConfigSharingId_cache", SerializationUtils.toJsonString(dbConfigSharingIdMap));
        }
        return dbConfigSharingId;
    }

    /**
     * 取主实体
     *
     * @return String
     */
    private String getMainEntity() {
        // Reads the header value directly from the data entity; an unset main entity gives an
        // empty string rather than null, which querySchemaHandle tests with isEmpty.
        DynamicObject mainEntityDyn = this.getModel().getDataEntity().getDynamicObject("mainentityobj");
        if (mainEntityDyn == null) {
            return "";
        }
        return mainEntityDyn.getString("id");
    }

    /**
     * 取关联实体
     *
     * @return 右实体对象标识列表
     */
    private List<String> getRelEntity() {
        // Reads through getDataEntity(true) so that entry rows are included.
        DynamicObjectCollection relEntry = this.getModel().getDataEntity(true).getDynamicObjectCollection("relentryentity");
        // Uses the id of each right entity, the same identifier getMainEntity returns, so both can
        // be passed to getDBConfigSharingId.
        return relEntry.stream()
                .filter(relDyn -> relDyn.get("rightentityobj") != null)
                .map(relDyn -> relDyn.getString("rightentityobj.id"))
                .collect(Collectors.toList());
    }

    /**
     * 字段别名变化时，要判断是否重复
     *
     * @param propertyChangedArgs 属性变化参数
     */
    private void onFieldAliasChange(PropertyChangedArgs propertyChangedArgs) {
        ChangeData[] changeSet = propertyChangedArgs.getChangeSet();
        if (ArrayUtils.isEmpty(changeSet)) {
            return;
        }
        ChangeData changeData = changeSet[0];
        String oldQueryFieldAlias = (String) changeData.getOldValue();
        String newQueryFieldAlias = (String) changeData.getNewValue();
        // The whole query field entry is scanned against the new alias, skipping the row being
        // edited.
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("queryentryentity");
        // 当前行
        int entryCurrentRowIndex = this.getModel().getEntryCurrentRowIndex("queryentryentity");
        for (int i = 0; i < entryEntity.size(); i++) {
            String currentFieldAlias = entryEntity.get(i).getString("fieldalias");
            // A duplicate is any other row whose alias equals the new value exactly; the
            // comparison is case-sensitive.
            if (entryCurrentRowIndex != i && currentFieldAlias.equals(newQueryFieldAlias)) {
                this.getView().showTipNotification(ResManager.loadKDString("请修改参数别名，避免与其他参数重复。", "QueryApiConfigFormPlugin_5",
                        "hdtc-hrdi-formplugin"));
                // The old alias is written back inside beginInit/endInit, which on this platform
                // sets a value without raising propertyChanged again, so the restore does not loop
                // back into this handler.
                this.getModel().beginInit();
                // 当前行的别名恢复为修改前的值
                entryEntity.get(entryCurrentRowIndex).set("fieldalias", oldQueryFieldAlias);
                this.getModel().endInit();
                // The value is restored on the data object, not through setValue, so the grid has
                // to be refreshed explicitly.
                this.getView().updateView("queryentryentity");
                return;
            }
        }
        // Only reached when the alias is unique; unlike a duplicate, a special-character alias
        // only raises a tip and the new value is kept.
        if (StringValidateUtil.containsSpecialCharacter(newQueryFieldAlias)) {
            this.getView().showTipNotification(String.format(Locale.ROOT, ResManager.loadKDString("查询字段参数别名“%s”不能包含中文或除下划线外的特殊符号，请修正。", "QueryApiConfigFormPlugin_6",
                    "hdtc-hrdi-formplugin"), newQueryFieldAlias));
        }
    }

    /**
     * 主实体对象变化联动处理
     *
     * @param propertyChangedArgs 属性变化参数
     */
    private void onMainEntityObjChange(PropertyChangedArgs propertyChangedArgs) {
        ChangeData[] changeSet = propertyChangedArgs.getChangeSet();
        if (ArrayUtils.isEmpty(changeSet)) {
            return;
        }
        ChangeData changeData = changeSet[0];
        // When the confirm is shown the new main entity is already in the model; a Cancel answer
        // restores the old one from the page cache.
        DynamicObject oldMainEntityObj = (DynamicObject) changeData.getOldValue();
        // A null old value means this is the first pick, so there is nothing to clear and the
        // entity is processed at once without asking.
        if (oldMainEntityObj != null) {
            // 第二次选择的时候才会回显旧的值
            this.getView().showConfirm(ResManager.loadKDString("修改主实体对象将导致“多实体关系”分录及相关配置被清空。是否继续？", "QueryApiConfigFormPlugin_3",
                    "hdtc-hrdi-formplugin"), MessageBoxOptions.OKCancel, ConfirmTypes.Default, new ConfirmCallBackListener("mainEntityObjChangeConfirmActionId", this));
            //缓存旧的主实体对象的标识（作为确认框的是否回退的数据源）
            this.getPageCache().put("oldMainEntityObjId", oldMainEntityObj.getString("id"));
            return;
        }
        // First-time selection goes straight to the entity handling without confirmation.
        doQueryEntityHandle();
    }

    /**
     * 主实体变化后，处理查询实体
     */
    private void doQueryEntityHandle() {
        DynamicObject mainEntity = (DynamicObject) this.getModel().getValue("mainentityobj");
        if (mainEntity == null) {
            return;
        }
        // The entity id doubles as the metadata key passed to MetadataUtils.
        String newEntity =  mainEntity.getString("id");
        MainEntityType mainEntityType = MetadataUtils.getMainEntityType(newEntity);
        // Only query entities carry predefined joins; for any other entity the type is set to "1"
        // and the number is cleared, and the user builds the relations by hand.
        if (!(mainEntityType instanceof QueryEntityType)) {
            this.getModel().setValue("queryconfigtype", "1");
            this.getModel().setValue("queryconfignumber", "");
            return;
        }
        QueryEntityType queryEntityType = (QueryEntityType) mainEntityType;
        // For a query entity the type and number are set first, then its joins are copied into the
        // relation entry.
        commonFieldHandleByQueryEntity(newEntity);
        buildRelEntryByQueryEntity(queryEntityType);
    }

    /**
     * 主实体为查询实体时，设置配置方式及查询配置编码
     *
     * @param newEntity 新实体
     */
    private void commonFieldHandleByQueryEntity(String newEntity) {
        // Type "2" marks a configuration taken from a query entity, and the number is fixed to
        // that entity's id; setAppIdAndEntityFieldName leaves this type untouched on save.
        this.getModel().setValue("queryconfigtype", "2");
        this.getModel().setValue("queryconfignumber", newEntity);
    }

    /**
     * 通过查询实体构造关联分录
     *
     * @param queryEntityType queryEntityType
     */
    private void buildRelEntryByQueryEntity(QueryEntityType queryEntityType) {
        // Each join relation can hold several condition rows, and every condition row becomes its
        // own relation entry row.
        List<QuerySourceJoinRelation> joinRelationList = queryEntityType.getJoinRelations();
        // 表格setter
        TableValueSetter setter = new TableValueSetter();
        // A single counter runs across all relations. Example: two conditions in the first join
        // and one in the second produce rows 0, 1 and 2.
        AtomicInteger index = new AtomicInteger();
        joinRelationList.forEach(relation -> relation.getCondition().forEach(row -> {
            buildEntryValueSetter(setter, relation, row, index.get());
            index.getAndIncrement();
        }));
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // Rows are created in init mode so that building them does not raise the property handlers
        // such as onRightEntityObjChange, which would blank the copied right fields.
        this.getModel().beginInit();
        model.batchCreateNewEntryRow("relentryentity", setter);
        this.getModel().endInit();
        this.getView().updateView("relentryentity");
    }

    /**
     * Fills one setter row for a join condition; the operator is always "=", and the left and
     * right entity come from the relation's own entity and its related entity.
     */
    private void buildEntryValueSetter(TableValueSetter setter, QuerySourceJoinRelation relation, QSConditionRow qsConditionRow, int index) {
        setter.set("leftentityobj", relation.getEntityNumber(), index);
        setter.set("leftentityfield", qsConditionRow.getLeftItem().toString(), index);
        // The name columns start out with the same text as the field key; on save
        // setAppIdAndEntityFieldName replaces them with field names when the full field number is
        // found.
        setter.set("leftentityfieldname", qsConditionRow.getLeftItem().toString(), index);
        setter.set("logicalrel", "=", index);
        setter.set("rightentityobj", relation.getRelEntityNumber(), index);
        setter.set("rightentityfield", qsConditionRow.getRightItem().toString(), index);
        setter.set("rightentityfieldname", qsConditionRow.getRightItem().toString(), index);
    }

    /**
     * 按钮【下一步】、【上一步】校验
     *
     * @param evt 点击事件参数
     */
    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        Control control = (Control) evt.getSource();
        // The key tells next from previous and the other registered buttons; only next is checked
        // here.
        String key = control.getKey();
        // 0主实体对象，1关联实体信息，2查询字段配置
        String tabIndex = this.getPageCache().get("wizardTabIndex");
        // 主实体对象选定后，构件出所有的查询字段及其树结构
        if ("btnnext".equals(key) && "0".equals(tabIndex)) {
            DynamicObject mainEntityObj = this.getModel().getDataEntity().getDynamicObject("mainentityobj");
            if (mainEntityObj == null) {
                this.getView().showTipNotification(ResManager.loadKDString("请填写主实体对象。", "QueryApiConfigFormPlugin_9",
                        "hdtc-hrdi-formplugin"));
                // Cancelling only stops the button's default action; the parsing below still runs
                // in the same call.
                evt.setCancel(true);
            }
            // 解析获取所有查询实体模型列表、树结构等
            QueryApiEntityInfoParseBo queryApiEntityInfoParseBo = new QueryApiEntityInfoParseBo(this.getModel().getDataEntity(true));
            QueryEntityType queryEntityType = queryApiEntityInfoParseBo.getQueryEntityType();
            List<QueryEntityModel> queryEntityModelList = queryApiEntityInfoParseBo.getQueryEntityModelList(queryEntityType);
            // 将查询实体列表缓存到cache
            this.getPageCache().put("allQueryEntityInfoList", JSONObject.toJSONString(queryEntityModelList));
            // 将所有查询字段列表缓存到cache
            this.getPageCache().put("allQueryFieldInfoList", JSONObject.toJSONString(queryApiEntityInfoParseBo.getQueryFieldModelList()));
            // 将所有查询字段树形结构缓存到cache
            this.getPageCache().put("allQueryFieldTreeNodeMap", JSONObject.toJSONString(queryApiEntityInfoParseBo.getEntityNumberAndFieldTreeNodeListMap()));
            // 删除已不在查询实体列表中的实体所对应的查询字段及排序字段
            deleteQueryEntryEntityCollection(queryEntityModelList);
            // 如果主实体对象是查询实体，预填充查询字段分录
            fillQueryFieldByQueryEntity(queryEntityType);
        } else if ("btnnext".equals(key) && "1".equals(tabIndex)) {
            // 查询字段配置不能为空
            DynamicObjectCollection queryEntryEntity = this.getModel().getEntryEntity("queryentryentity");
            // Both checks run even after the first fails, so the user can see both tips in one
            // click.
            if (CollectionUtils.isEmpty(queryEntryEntity)) {
                this.getView().showTipNotification(ResManager.loadKDString("请配置查询字段。", "QueryApiConfigFormPlugin_7",
                        "hdtc-hrdi-formplugin"));
                evt.setCancel(true);
            }
            // 当【添加排序字段】为是时，【排序字段】分录不能为空
            boolean addOrderField = this.getModel().getDataEntity().getBoolean("addorderfield");
            DynamicObjectCollection orderEntryEntity = this.getModel().getEntryEntity("orderentryentity");
            if (addOrderField && CollectionUtils.isEmpty(orderEntryEntity)) {
                this.getView().showTipNotification(ResManager.loadKDString("当“添加排序字段”为“是”时，“排序字段”分录不能为空。", "QueryApiConfigFormPlugin_8",
                        "hdtc-hrdi-formplugin"));
                evt.setCancel(true);
            }
        }
    }

    /**
     * 查询实体列表变更(多实体关系分录删除了关联实体行)需删除查询字段分录对应的行
     *
     * @param queryEntityModelList list
     */
    private void deleteQueryEntryEntityCollection(List<QueryEntityModel> queryEntityModelList) {
        // Entity numbers of the current model are collected into a set, so each row check is a
        // constant-time lookup.
        Set<String> entityNumberSet = queryEntityModelList.stream().map(QueryEntityModel::getEntityNumber).collect(Collectors.toSet());
        DynamicObjectCollection queryEntryEntity = this.getModel().getEntryEntity("queryentryentity");
        List<Integer> needDelIdxList = Lists.newArrayListWithExpectedSize(16);
        for (int i = 0; i < queryEntryEntity.size(); i++) {
            // 判断该字段对应的所属实体是否存在，不存在，则删除
            String entityNumber = queryEntryEntity.get(i).getString("queryentitynumber");
            if (!entityNumberSet.contains(entityNumber)) {
                needDelIdxList.add(i);
            }
        }
        deleteEntryEntityRows(needDelIdxList, "queryentryentity");

        // 查询字段分录行删除后，同时删除排序字段
        DynamicObjectCollection orderDynColl = this.getModel().getEntryEntity("orderentryentity");
        // 获取查询字段列表缓存
        Map<String, QueryFieldModel> allQueryFieldInfoMap = getAllQueryFieldInfoMap();
        List<Integer> needDelOrderIdxList = Lists.newArrayListWithExpectedSize(16);
        for (int i = 0; i < orderDynColl.size(); i++) {
            String orderFullNumber = orderDynColl.get(i).getString("orderfullfieldnumber");
            // Sort rows are matched by full field number; a sort field whose full number no longer
            // appears in the map is dropped even if its entity remains.
            QueryFieldModel queryFieldModel = allQueryFieldInfoMap.get(orderFullNumber);
            if (queryFieldModel == null) {
                needDelOrderIdxList.add(i);
            }
        }
        deleteEntryEntityRows(needDelOrderIdxList, "orderentryentity");
    }

    /**
     * 删除分录中的存在且不需要的行
     *
     * @param needDelIdxList 需要删除的行索引
     * @param entryEntityKey 分录key
     */
    private void deleteEntryEntityRows(List<Integer> needDelIdxList, String entryEntityKey) {
        // An empty index list is skipped, so no delete call is made when nothing needs removing.
        if (CollectionUtils.isNotEmpty(needDelIdxList)) {
            // The boxed list is copied into the int array that deleteEntryRows expects, keeping
            // the ascending order in which rows were collected.
            int[] needDelIdxs = new int[needDelIdxList.size()];
            for (int i = 0; i < needDelIdxs.length; i++) {
                needDelIdxs[i] = needDelIdxList.get(i);
            }
            this.getModel().deleteEntryRows(entryEntityKey, needDelIdxs);
        }
    }

    /**
     * 通过查询实体预填充查询字段分录
     *
     * @param queryEntityType 通过queryEntityType 填充对应的查询字段
     */
    private void fillQueryFieldByQueryEntity(QueryEntityType queryEntityType) {
        // A null type means the main entity is an ordinary entity, so nothing is prefilled.
        if (queryEntityType == null) {
            return;
        }
        // 获取查询字段列表缓存
        Map<String, QueryFieldModel> allQueryFieldInfoMap = getAllQueryFieldMap();
        List<QuerySelectField> selectFields = queryEntityType.getSelectFields();
        List<QueryFieldModel> queryFieldModelList = new ArrayList<>(10);
        // Also refreshes the cached selectQueryFieldSet from the current rows, so repeated passes
        // through step one do not add a field twice.
        Set<String> selectQueryFieldSet = initAndGetSelectFullFieldNumberSet("queryentryentity");
        selectFields.forEach(field -> {
            // Select fields are matched to cached field info by alias. Aliases with no match, and
            // fields already in the entry, are skipped.
            QueryFieldModel queryFieldModel = allQueryFieldInfoMap.get(field.getAlias());
            if (queryFieldModel != null && !selectQueryFieldSet.contains(queryFieldModel.getFullFieldNumber())) {
                queryFieldModelList.add(queryFieldModel);
            }
        });
        // 通过查询实体的SelectField填充查询字段分录
        buildQueryFieldEntry(queryFieldModelList);
    }

    /**
     * 构造查询字段分录
     *
     * @param queryFieldModelList queryFieldModelList
     */
    private void buildQueryFieldEntry(List<QueryFieldModel> queryFieldModelList) {
        // Rows are built positionally by index with set, unlike fillQueryFields which uses addRow
        // with a column list.
        TableValueSetter valueSetter = new TableValueSetter();
        int index = 0;
        for (QueryFieldModel queryFieldModel: queryFieldModelList) {
            // Fields without drop-down items store an empty string; otherwise the items are kept
            // as a JSON string in comboitemmap.
            String comboItem = CollectionUtils.isEmpty(queryFieldModel.getComboItemList()) ? "" : JSONObject.toJSONString(queryFieldModel.getComboItemList());
            valueSetter.set("fieldnumber", queryFieldModel.getQueryFieldNumber(), index);
            valueSetter.set("fieldname", queryFieldModel.getFieldName(), index);
            // The alias starts equal to the field number; onFieldAliasChange later checks edits
            // for duplicates and characters.
            valueSetter.set("fieldalias", queryFieldModel.getQueryFieldNumber(), index);
            // Here the description takes the field name, whereas fillQueryFields uses the full
            // field name for the same column.
            valueSetter.set("fielddescription", queryFieldModel.getFieldName(), index);
            valueSetter.set("fullfieldnumber", queryFieldModel.getFullFieldNumber(), index);
            valueSetter.set("fieldvaluetype", queryFieldModel.getValueType(), index);
            valueSetter.set("fieldtype", queryFieldModel.getFieldType(), index);
            // 下拉项信息以json字符串存储
            valueSetter.set("comboitemmap", comboItem, index);
            valueSetter.set("queryentitynumber", queryFieldModel.getEntityNumber(), index);
            valueSetter.set("queryentityname", queryFieldModel.getEntityName(), index);
            index++;
        }
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // Init mode keeps the batch insert from firing propertyChanged for each cell, for instance
        // the fieldalias duplicate check.
        model.beginInit();
        model.batchCreateNewEntryRow("queryentryentity", valueSetter);
        model.endInit();
        this.getView().updateView("queryentryentity");
    }

    /**
     * 右实体对象F7过滤掉主实体及多实体关系分录中已配置的左右实体
     *
     * @param beforeF7SelectEvent F7选择前事件
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Only the right-entity lookup is filtered; any other F7 field keeps its default list.
        String fieldKey = beforeF7SelectEvent.getProperty().getName();
        if (StringUtils.equals(fieldKey, "rightentityobj")) {
            // Gathers ids of the main entity and of every entity on either side of the relation
            // rows, the current row's own right entity included.
            Set<String> entityObjIdSet = Sets.newHashSetWithExpectedSize(16);
            // 主实体字段值
            DynamicObject mainEntityObj = this.getModel().getDataEntity().getDynamicObject("mainentityobj");
            if (mainEntityObj != null) {
                entityObjIdSet.add(mainEntityObj.getString("id"));
            }

            // 左右实体对应实体字段值
            DynamicObjectCollection dynColl = this.getModel().getEntryEntity("relentryentity");
            for (DynamicObject row : dynColl) {
                DynamicObject leftEntityObj = row.getDynamicObject("leftentityobj");
                if (leftEntityObj != null) {
                    entityObjIdSet.add(leftEntityObj.getString("id"));
                }
                DynamicObject rightEntityObj = row.getDynamicObject("rightentityobj");
                if (rightEntityObj != null) {
                    entityObjIdSet.add(rightEntityObj.getString("id"));
                }
            }

            // The not-in filter is only added when at least one id was found, so with no main
            // entity and no rows the full list is shown.
            if (CollectionUtils.isNotEmpty(entityObjIdSet)) {
                QFilter entityObjIdFilter = new QFilter("id", "not in", entityObjIdSet);
                beforeF7SelectEvent.addCustomQFilter(entityObjIdFilter);
            }
        }
    }

    /**
     * 操作执行前处理：关联实体增行校验、删行处理及保存前赋值
     *
     * @param args
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // The cast assumes every operation handled by this form comes from a FormOperate source.
        String operateKey = ((FormOperate) args.getSource()).getOperateKey();
        if (operateKey.equals("rel_newentry")) {
            // 多实体关系分录增行限制
            relEntryNewValidate(args);
        } else if (operateKey.equals("rel_deleteentry")) {
            // May cancel the delete and ask for confirmation instead.
            relEntryDeleteHandle(args);
        } else if ("save".equals(operateKey)) {
            // 保存
            setAppIdAndEntityFieldName();
        }
    }

    /**
     * 给应用和实体字段名赋值
     */
    private void setAppIdAndEntityFieldName() {
        // 所属应用给赋值
        DynamicObject entityObj = this.getModel().getDataEntity().getDynamicObject("mainentityobj");
        DynamicObjectCollection dynColl = this.getModel().getEntryEntity("relentryentity");
        // The full data entity, entries included, is the object written to; the header fields set
        // here are saved with it.
        DynamicObject queryApiConfig = this.getModel().getDataEntity(true);
        if (entityObj != null) {
            // The application is copied from the main entity's bizappid, so it follows whatever
            // main entity is current at save time.
            queryApiConfig.set("bizapp", entityObj.getDynamicObject("bizappid"));
            // 主实体为普通实体时，按关联实体信息是否为空设置配置方式
            String newEntity = entityObj.getString("id");
            MainEntityType mainEntityType = MetadataUtils.getMainEntityType(newEntity);
            // A query entity keeps the type "2" set when it was picked; an ordinary entity gets
            // "0" with no relation rows and "1" with at least one.
            if (!(mainEntityType instanceof QueryEntityType)) {
                if (CollectionUtils.isEmpty(dynColl)) {
                    queryApiConfig.set("queryconfigtype", "0");
                } else {
                    queryApiConfig.set("queryconfigtype", "1");
                }
            }
        }
        Map<String, QueryFieldModel> allQueryFieldInfoMap = getAllQueryFieldInfoMap();
        // 实体字段名给赋值
        dynColl.forEach(dyn -> {
            DynamicObject leftEntityObj = dyn.getDynamicObject("leftentityobj");
            String leftEntityField = dyn.getString("leftentityfield");
            DynamicObject rightEntityObj = dyn.getDynamicObject("rightentityobj");
            String rightEntityField = dyn.getString("rightentityfield");
            if (leftEntityObj != null && rightEntityObj != null) {
                // Full field numbers are built as entity number, dot, field key; for example
                // entity A with field org looks up A.org.
                String leftFullFieldNumber = leftEntityObj.getString("number") + "." + leftEntityField;
                QueryFieldModel leftQueryFieldModel = allQueryFieldInfoMap.get(leftFullFieldNumber);
                // When the lookup finds nothing, the name column keeps its previous text, for
                // example the key copied in by buildEntryValueSetter.
                if (leftQueryFieldModel != null) {
                    dyn.set("leftentityfieldname", leftQueryFieldModel.getFieldName());
                }
                String rightFullFieldNumber = rightEntityObj.getString("number") + "." + rightEntityField;
                QueryFieldModel rightQueryFieldModel = allQueryFieldInfoMap.get(rightFullFieldNumber);
                if (rightQueryFieldModel != null) {
                    dyn.set("rightentityfieldname", rightQueryFieldModel.getFieldName());
                }
            }

        });
    }

    /**
     * 处理删除关联实体规则，如果删除的行包含首行，则确认后清空所有分录
     *
     * @param args 操作动作需要的参数
     */
    private void relEntryDeleteHandle(BeforeDoOperationEventArgs args) {
        DynamicObjectCollection dynColl = this.getModel().getEntryEntity("relentryentity");
        EntryGrid entryGrid = this.getView().getControl("relentryentity");
        int[] selectRows = entryGrid.getSelectRows();
        // Nothing is done for an empty entry or no selection, leaving the platform's own handling
        // in place.
        if (!(dynColl.size() > 0) || selectRows.length <= 0) {
            return;
        }

        // Any selection that includes the first row triggers the confirm; selections without row 0
        // delete normally and afterDoOperation recomputes the schema.
        for (int idx : selectRows) {
            if (idx == 0) {
                this.getView().showConfirm(ResManager.loadKDString("删除首行，将同时删除所有“多实体关系”分录，是否继续？", "QueryApiConfigFormPlugin_2",
                                "hdtc-hrdi-formplugin"), MessageBoxOptions.OKCancel, ConfirmTypes.Default,
                        new ConfirmCallBackListener("rel_deleteentry", this));
                // The platform delete is cancelled so that the rows survive until the user
                // answers; a Yes then clears all entries in confirmCallBack.
                args.setCancel(true);
                return;
            }
        }
    }

    /**
     * 确认对话框回调函数
     *
     * @param messageBoxClosedEvent
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // Two confirm dialogs come back here, told apart by callback id: deleting the first
        // relation row, and changing the main entity.
        super.confirmCallBack(messageBoxClosedEvent);
        if (HRStringUtils.equals(messageBoxClosedEvent.getCallBackId(), "rel_deleteentry")
                && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            // For the delete dialog any answer other than Yes leaves the rows untouched.
            clearAllEntryEntity();
        } else if (HRStringUtils.equals(messageBoxClosedEvent.getCallBackId(), "mainEntityObjChangeConfirmActionId")) {
            // For the main-entity dialog only Cancel restores; any other result clears the entries
            // and rebuilds from the new entity.
            if (messageBoxClosedEvent.getResult() == MessageBoxResult.Cancel) {
                // 如果否：回环到缓存的oldMainEntityObjId
                String oldMainEntityObjId = this.getPageCache().get("oldMainEntityObjId");
                this.getModel().beginInit();
                // The old value is set by id inside init mode so that onMainEntityObjChange does
                // not fire again and show a second confirm.
                this.getModel().setValue("mainentityobj", oldMainEntityObjId);
                this.getModel().endInit();
                this.getView().updateView("mainentityobj");
            } else {
                // Entries must be cleared before doQueryEntityHandle, otherwise the new entity's
                // join rows would be added after stale ones.
                clearAllEntryEntity();
                // 处理json以及相关数据
                doQueryEntityHandle();
            }
        }
    }

    /**
     * 确认或者选择是，清空所有分录
     */
    private void clearAllEntryEntity() {
        // All three entries depend on the relation set, so they are cleared together.
        clearEntryEntity("relentryentity");
        clearEntryEntity("queryentryentity");
        clearEntryEntity("orderentryentity");
        // The condition text is reset as well, along with the entries it may refer to.
        DynamicObjectUtils.setBigText(this.getModel().getDataEntity(), "conditionvalue","");
        // With no relation rows the query cannot cross databases, so kSQL is made selectable again
        // directly.
        this.getView().setEnable(true, "radioksql");
    }

    /**
     * 清空分录
     *
     * @param entryEntityKey 分录key
     */
    private void clearEntryEntity(String entryEntityKey) {
        DynamicObjectCollection dynColl = this.getModel().getEntryEntity(entryEntityKey);
        // Builds the full index list 0..size-1 so that every row is deleted in one call; an empty
        // entry passes an empty array.
        int[] selectRows = new int[dynColl.size()];
        for (int i = 0; i < dynColl.size(); i++) {
            selectRows[i] = i;
        }
        this.getModel().deleteEntryRows(entryEntityKey, selectRows);
    }

    /**
     * 操作执行后处理：新增关联实体行设置默认左实体、保存查询方案、删行后处理查询方式
     *
     * @param afterDoOperationEventArgs 操作后事件参数
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // The new row is the last one, so it is the one that gets the main entity as its left
        // entity.
        if (operateKey.equals("rel_newentry")) {
            DynamicObjectCollection dynColl = this.getModel().getEntryEntity("relentryentity");
            // 设置默认的主实体对象
            if (dynColl.size() > 0) {
                DynamicObject mainEntityObj = this.getModel().getDataEntity().getDynamicObject("mainentityobj");
                // Set on the data object rather than per cell through setValue.
                dynColl.get(dynColl.size() - 1).set("leftentityobj", mainEntityObj);
                this.getModel().beginInit();
                // Writing back the collection in init mode avoids triggering change handlers, and
                // the grid is refreshed afterwards to show the new value.
                this.getModel().setValue("relentryentity", dynColl);
                this.getModel().endInit();
                this.getView().updateView("relentryentity");
            }
        } else if (operateKey.equals("save") && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            // Runs only after save has succeeded, storing the query schema built from the saved
            // data entity.
            queryConfigDomainService.saveQuerySchema(this.getModel().getDataEntity());
        } else if (operateKey.equals("rel_deleteentry")) {
            // After a normal delete the remaining right entities may all share the main route
            // again, so the kSQL radio and schema are re-evaluated.
            querySchemaHandle();
        }
    }

    /**
     * 工具条的新增事件监听
     *
     * @param evt 工具条点击参数
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        // Both toolbar buttons open the same field dialog; only the preselected set and the later
        // callback differ.
        String itemKey = evt.getItemKey();
        // 查询字段分录新增
        if ("btn_queryfield_new".equals(itemKey)) {
            // The item key doubles as the dialog's close action id, so closedCallBack knows which
            // entry to fill.
            showQuerySelectFieldForm(getAllQueryEntityModelList(), getAllQueryFieldTreeNodeMap(), itemKey,
                    initAndGetSelectFullFieldNumberSet("queryentryentity"));
        // 排序分录增行
        } else if ("btn_order_new".equals(itemKey)){
            showQuerySelectFieldForm(getAllQueryEntityModelList(), getAllQueryFieldTreeNodeMap(), itemKey,
                    initAndGetSelectFullFieldNumberSet("orderentryentity"));
        }
    }

    /**
     * 初始化并获取查询字段分录已选择的全字段编号集合
     *
     * @param entryEntity 查询字段分录
     * @return selectQueryFieldList 已选择的全字段编号列表
     */
    protected Set<String> initAndGetSelectFullFieldNumberSet(String entryEntity) {
        // Query and sort fields use separate cache keys and columns; any key other than
        // orderentryentity falls back to the query field key and column.
        String selectFieldKey = "selectQueryFieldSet";
        String fieldName = "fullfieldnumber";
        if (entryEntity.equals("orderentryentity")) {
            selectFieldKey = "selectOrderFieldSet";
            fieldName = "orderfullfieldnumber";
        }
        // A LinkedHashSet keeps the entry's row order, which is also the order of the nodeids
        // string passed to the dialog.
        Set<String> selectQueryFieldSet = Sets.newLinkedHashSetWithExpectedSize(16);
        DynamicObjectCollection entryEntityCollection = this.getModel().getEntryEntity(entryEntity);
        for (DynamicObject entry : entryEntityCollection) {
            selectQueryFieldSet.add(entry.getString(fieldName));
        }
        // 初始化全字段编号集合
        this.getPageCache().put(selectFieldKey, JSONObject.toJSONString(selectQueryFieldSet));
        return selectQueryFieldSet;
    }

    /**
     * 查询字段，点击弹框的确定按钮，把弹框上选中的字段信息构造出来填入分录内
     *
     * @param closedCallBackEvent 弹框返回参数
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // The action id is the toolbar key passed to showQuerySelectFieldForm; other dialogs fall
        // through to the parent handling.
        String actionId = closedCallBackEvent.getActionId();
        if (actionId.equals("btn_queryfield_new")) {
            // The dialog returns a comma-separated string of full field numbers, handed on
            // unchanged.
            fillQueryFields((String) closedCallBackEvent.getReturnData());
        } else if (actionId.equals("btn_order_new")){
            fillOrderFields((String) closedCallBackEvent.getReturnData());
        }
    }

    /**
     * 在单元格单击事件中，为左右实体字段设置下拉项
     *
     * @param evt
     */
    @Override
    public void cellClick(CellClickEvent evt) {
        String fieldKey = evt.getFieldKey();
        // The combo items are reloaded on each click because each row can name a different entity.
        if (HRStringUtils.equals(fieldKey, "leftentityfield")) {
            setFieldComboItems("leftentityobj", fieldKey);
        } else if (HRStringUtils.equals(fieldKey, "rightentityfield")) {
            setFieldComboItems("rightentityobj", fieldKey);
        }
    }

    /**
     * 单元格双击事件与单元格单击事件逻辑相同
     * @param cellClickEvent 单元格双击事件
     */
    @Override
    public void cellDoubleClick(CellClickEvent cellClickEvent) {
        // Delegating means a double click loads the same drop-down as a single click.
        this.cellClick(cellClickEvent);

    }

    /**
     * 查询字段新增弹出树形筛选扩展表单
     *
     */
    private void showQuerySelectFieldForm(List<QueryEntityModel> queryEntityModelList,
                                          Map<String, List<TreeNode>> entityNumberAndQueryFieldListMap,
                                          String actionId, Set<String> selectFullFieldNumberSet) {
        FormShowParameter showParameter = new FormShowParameter();
        // The dialog receives the field trees per entity, the entity list, multi-select enabled
        // and the already chosen nodes.
        showParameter.setFormId("hrdi_queryfieldf7");
        // 将查询字段列表放入到对话框的参数内
        showParameter.getCustomParams().put("queryFieldList",
                JSONObject.toJSONString(entityNumberAndQueryFieldListMap));
        // 将查询实体列表放入到对话框的参数内
        showParameter.getCustomParams().put("queryEntityList",
                JSONObject.toJSONString(queryEntityModelList));
        showParameter.getCustomParams().put("ismulti", "true");
        // Preselected nodes are the current full field numbers joined with commas; an empty set
        // gives an empty string.
        showParameter.getCustomParams().put("nodeids",
                String.join(",", selectFullFieldNumberSet));
        // The close callback reuses the action id, routing the selection back through
        // closedCallBack.
        showParameter.setCloseCallBack(new CloseCallBack(this, actionId));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // Only the sort dialog gets its own caption; the field dialog keeps its default title.
        if ("btn_order_new".equals(actionId)) {
            String caption = ResManager.loadKDString("排序字段选择", "QueryApiConfigFormPlugin_4", "hdtc-hrdi-formplugin");
            showParameter.setCaption(caption);
        }
        this.getView().showForm(showParameter);
    }

    /**
     * 新增关联实体行校验：主实体对象必填，且关联实体行数不超过10条
     *
     * @param args
     */
    private void relEntryNewValidate(BeforeDoOperationEventArgs args) {
        DynamicObject mainEntityObj = this.getModel().getDataEntity().getDynamicObject("mainentityobj");
        // Both checks run on every add, so a missing main entity and a full entry can both be
        // reported in one attempt.
        if (mainEntityObj == null) {
            args.setCancel(true);
            this.getView().showErrorNotification(ResManager.loadKDString("请填写主实体对象。", "QueryApiConfigFormPlugin_0",
                    "hdtc-hrdi-formplugin"));
        }
        DynamicObjectCollection dynColl = this.getModel().getEntryEntity("relentryentity");
        // Rows are counted before adding: with 9 rows the add goes through and makes 10, with 10
        // it is cancelled.
        if (dynColl.size() >= 10) {
            // 页面提示错误，不可增加
            args.setCancel(true);
            this.getView().showErrorNotification(ResManager.loadKDString("每个分录最多只能添加10条实体关系，无法再增加。", "QueryApiConfigFormPlugin_1",
                    "hdtc-hrdi-formplugin"));
        }
    }

    /**
     * 构造排序字段分录值
     *
     * @param selectFullFieldNumbers 选择的查询字段全字段编号，多个时以“,”分隔
     */
    private void fillOrderFields(String selectFullFieldNumbers) {
        if (StringUtils.isEmpty(selectFullFieldNumbers)) {
            return;
        }
        // 获取查询字段列表缓存
        Map<String, QueryFieldModel> allQueryFieldInfoMap = getAllQueryFieldInfoMap();
        // Split on commas; a selection such as A.x,A.y gives two full numbers, each looked up in
        // the field map.
        String[] fullFieldNumbers = selectFullFieldNumbers.split(",");
        // 定义一个表格setter
        TableValueSetter vs = generateTableValueSetter(ORDER_ENTITY_FIELD_LIST);
        // 查询字段已有字段编号集合
        Set<String> selectOrderFieldSet = getSelectFullFieldNumberSet("selectOrderFieldSet");
        // 遍历选择的全字段编号，填充到分录实体
        for (String fullFieldNumber : fullFieldNumbers) {
            QueryFieldModel queryFieldModel = allQueryFieldInfoMap.get(fullFieldNumber);
            // Unknown numbers and complex-typed fields are skipped, so they can neither be added
            // nor counted as selected.
            if (queryFieldModel == null || queryFieldModel.isComplexType()) {
                // 排除复杂类型不作为排序字段
                continue;
            }
            // 如果选择字段选已经存在，不进行新增
            if (!selectOrderFieldSet.contains(fullFieldNumber)) {
                vs.addRow(new Object[]{
                        // 字段编号
                        queryFieldModel.getQueryFieldNumber(),
                        // 字段名称
                        queryFieldModel.getFieldName(),
                        // 字段描述
                        queryFieldModel.getFullFieldName(),
                        // 排序规则
                        "asc",
                        // 全字段编号
                        queryFieldModel.getFullFieldNumber()
                });
            }
        }
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        this.getModel().beginInit();
        // Rows go in through init mode in one batch, after which the grid is refreshed.
        model.batchCreateNewEntryRow("orderentryentity", vs);
        this.getModel().endInit();
        this.getView().updateView("orderentryentity");
        // 删除不存在的排序字段
        deleteNoCheckField(fullFieldNumbers, "orderentryentity", "orderfullfieldnumber");
    }

    /**
     * 构造查询字段分录值
     *
     * @param selectFullFieldNumbers 选择的查询字段全字段编号，多个时以“,”分隔
     */
    private void fillQueryFields(String selectFullFieldNumbers) {
        if (StringUtils.isEmpty(selectFullFieldNumbers)) {
            return;
        }
        // 获取查询字段列表缓存
        Map<String, QueryFieldModel> allQueryFieldInfoMap = getAllQueryFieldInfoMap();
        // Example: rows A.x and A.z exist and the dialog returns A.x,A.y; A.y is added, A.x is
        // skipped as present, and A.z is removed afterwards.
        String[] fullFieldNumbers = selectFullFieldNumbers.split(",");
        // 定义一个表格setter
        TableValueSetter vs = generateTableValueSetter(QUERY_ENTITY_FIELD_LIST);
        // 查询字段已有字段编号集合
        Set<String> selectQueryFieldSet = getSelectFullFieldNumberSet("selectQueryFieldSet");
        // 遍历选择的全字段编号，填充到分录实体
        for (String fullFieldNumber : fullFieldNumbers) {
            QueryFieldModel queryFieldModel = allQueryFieldInfoMap.get(fullFieldNumber);
            if (queryFieldModel == null || queryFieldModel.isComplexType()) {
                // 排除复杂类型不作为查询字段
                continue;
            }
            // 如果选择字段选已经存在，不进行新增
            if (!selectQueryFieldSet.contains(fullFieldNumber)) {
                // Values follow the column order of QUERY_ENTITY_FIELD_LIST; the alias starts
                // equal to the field number.
                vs.addRow(new Object[]{
                        // 参数编号
                        queryFieldModel.getQueryFieldNumber(),
                        // 参数名称
                        queryFieldModel.getFieldName(),
                        // 参数别名
                        queryFieldModel.getQueryFieldNumber(),
                        // 字段描述
                        queryFieldModel.getFullFieldName(),
                        // 全字段编号
                        queryFieldModel.getFullFieldNumber(),
                        // 字段值类型
                        queryFieldModel.getValueType(),
                        // 字段类型
                        queryFieldModel.getFieldType(),
                        // 字段枚举项，以json字符串存储
                        CollectionUtils.isEmpty(queryFieldModel.getComboItemList()) ? ""
                                : JSONObject.toJSONString(queryFieldModel.getComboItemList()),
                        // 字段所属实体
                        queryFieldModel.getEntityNumber(),
                        // 字段所属实体对象名称
                        queryFieldModel.getEntityName()
                });
            }
        }
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        model.beginInit();
        // Batch creation in init mode avoids running the alias check for each new row.
        model.batchCreateNewEntryRow("queryentryentity", vs);
        model.endInit();
        this.getView().updateView("queryentryentity");
        // 删除不存在的查询字段
        deleteNoCheckField(fullFieldNumbers, "queryentryentity", "fullfieldnumber");
    }

    /**
     * 删除分录中不在选择框中选中的分录行
     *
     * @param fullFieldNumbers   选择框中选中的全字段编号集合
     * @param entryEntityKey     删除的分录
     * @param fullFieldNumberName 删除分录中存储全字段编号的字段名称
     */
    private void deleteNoCheckField(String[] fullFieldNumbers, String entryEntityKey, String fullFieldNumberName) {
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(entryEntityKey);
        // A set is built from the array so that each row's test is a constant-time lookup.
        Set<String> fullFieldNumberSet = new HashSet<>(Arrays.asList(fullFieldNumbers));
        List<Integer> needDelIdxList = Lists.newArrayListWithExpectedSize(16);
        for (int i = 0; i < entryEntity.size(); i++) {
            // Any row whose stored full number is not among the returned numbers is queued for
            // deletion.
            if (!fullFieldNumberSet.contains(entryEntity.get(i).getString(fullFieldNumberName))) {
                needDelIdxList.add(i);
            }
        }
        deleteEntryEntityRows(needDelIdxList, entryEntityKey);
    }

    /**
     * 填充表格表格Setter
     *
     * @param entityFieldList 表格实体字段
     * @return 表格setter
     */
    private TableValueSetter generateTableValueSetter(List<String> entityFieldList) {
        // 定义一个表格setter
        TableValueSetter vs = new TableValueSetter();
        // Columns are registered with empty value arrays so that later addRow calls place their
        // values by position in this column order.
        entityFieldList.forEach(entityField -> vs.addField(entityField, new Object[0]));
        return vs;
    }

    /**
     * 按当前行所选实体对象设置实体字段下拉项
     *
     * @param entityObjFieldName 实体对象字段名称
     * @param fieldName 实体字段名称
     */
    private void setFieldComboItems(String entityObjFieldName, String fieldName) {
        // Uses the relation entry's current row, which the cell click has just made current.
        int currentIndex = this.getModel().getEntryCurrentRowIndex("relentryentity");
        DynamicObjectCollection relEntryEntity =
                this.getModel().getDataEntity(true).getDynamicObjectCollection("relentryentity");
        // The row comes from the full data entity, whose entry rows match the grid's indexes.
        DynamicObject relEntryOne = relEntryEntity.get(currentIndex);
        if (!ObjectUtils.isEmpty(relEntryOne)) {
            DynamicObject entityObj = relEntryOne.getDynamicObject(entityObjFieldName);
            if (entityObj != null) {
                // 获取实体字段枚举值
                List<ComboItem> comboItemList = getEntityFieldComboFieldVal(entityObj.getString("number"));
                // The items are set on the column's combo editor, so they reflect the entity of
                // whichever row was clicked last.
                ComboEdit keyFieldEdit = this.getControl(fieldName);
                keyFieldEdit.setComboItems(comboItemList);
            }
        }
    }

    /**
     * 获取实体字段下拉项集合
     *
     * @param entityNumber 实体编码
     * @return 下拉项集合
     */
    public List<ComboItem> getEntityFieldComboFieldVal(String entityNumber) {
        // All items of the entity are read, including its entries and their fields, to build the
        // list below.
        List<EntityItem<?>> allEntityItemList = MetadataUtils.getAllEntityItems(entityNumber);

        if (CollectionUtils.isEmpty(allEntityItemList)) {
            // An entity with no items gives an empty list, so the drop-down has no choices and no
            // id entry.
            return new ArrayList<>();
        }
        List<EntityItem<?>> entityFieldItemList = new ArrayList<>(10);
        // 分录字段集合
        Set<String> entryFieldSet = new HashSet<>(16);
        // Fields and entries are separated in one pass: fields become candidates, and entry
        // children only mark keys to leave out.
        allEntityItemList.forEach(entityItem -> {
            // 判断字段是否是实体字段
            if (entityItem instanceof Field) {
                entityFieldItemList.add(entityItem);
            }
            // 获取实体分录字段列表
            if (entityItem instanceof EntryEntity) {
                ((EntryEntity) entityItem).getItems().forEach(entryItem -> entryFieldSet.add(entryItem.getKey()));
            }
        });
        List<ComboItem> comboItems = Lists.newArrayListWithExpectedSize(allEntityItemList.size());
        // 增加id字段
        ComboItem idItem = new ComboItem();
        idItem.setCaption(new LocaleString("id"));
        idItem.setValue("id");
        comboItems.add(idItem);
        entityFieldItemList.forEach(fieldItem ->  {
            // 分录字段进行跳过，不返回
            if (entryFieldSet.contains(fieldItem.getKey())) {
                return;
            }
            // A field with an empty field name is skipped.
            if (fieldItem instanceof Field && StringUtils.isNotEmpty(((Field) fieldItem).getFieldName())) {
                // A basedata field offers its key.id plus one choice for each single-level
                // reference property. Example: key org with reference properties name and
                // parent.name yields org.id and org.name; parent.name is skipped.
                if (fieldItem instanceof BasedataField) {
                    ComboItem refIdItem = new ComboItem();
                    refIdItem.setCaption(new LocaleString(fieldItem.getKey() + "." + "id"));
                    refIdItem.setValue(fieldItem.getKey() + "." + "id");
                    comboItems.add(refIdItem);
                    ((BasedataField) fieldItem).getRefProps().forEach(refProp -> {
                        // 过滤基础资料里面的多级数据项
                        if (refProp.getName().indexOf(".") > 0) {
                            return;
                        }
                        ComboItem refPropItem = new ComboItem();
                        refPropItem.setCaption(new LocaleString(fieldItem.getKey() + "." + refProp.getName()));
                        refPropItem.setValue(fieldItem.getKey() + "." + refProp.getName());
                        comboItems.add(refPropItem);
                    });
                } else {
                    // Any other field is offered by its key alone, used as both caption and value.
                    ComboItem comboItem = new ComboItem();
                    comboItem.setCaption(new LocaleString(fieldItem.getKey()));
                    comboItem.setValue(fieldItem.getKey());
                    comboItems.add(comboItem);
                }
            }
        });
        // Captions are the raw keys, not localized field names, so the drop-down shows the same
        // text that is stored.
        return comboItems;
    }

}
