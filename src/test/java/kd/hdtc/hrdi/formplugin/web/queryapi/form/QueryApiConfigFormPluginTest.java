/*
 * Drives the query API configuration form step by step: choosing a main entity, building relation
 * rows between entities, the three-step wizard and its checks, the field picker, alias rules, and
 * saving, editing and copying configs. The static block makes route hrb share hr, so B counts as
 * A's database while C does not. That difference decides whether radioksql stays enabled. Helpers
 * open the form, add a relation row, run the picker by checking or unchecking tree nodes, and read
 * one column of an entry.
 */
package kd.hdtc.hrdi.formplugin.web.queryapi.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeView;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.service.complexobj.util.DBConfigUtil;

public class QueryApiConfigFormPluginTest {
    private static final String A = "hrdi_qtesta";
    private static final String B = "hrdi_qtestb";
    private static final String C = "hrdi_qtestc";

    static {
        // B的路由与A同库，C在另一个库
        DBConfigUtil.setDBConfigSharingId("hrb", "hr");
    }

    private static FormView open(boolean copy) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hrdi_queryapiconfig");
        parameter.setCustomParam("iscopy", copy);
        return FormView.open(parameter);
    }

    /** 主实体A，一行关联右实体 */
    private static FormView openWithRelation(String rightEntity) {
        // The main entity must be set first; rel_newentry fails with an error without one.
        FormView view = open(false);
        view.getModel().setValue("mainentityobj", A);
        view.invokeOperation("rel_newentry");
        // Row 0 is the only relation row, and its left entity is filled from the main entity.
        view.getModel().setValue("rightentityobj", rightEntity, 0);
        return view;
    }

    /** 打开字段选择，勾选/取消勾选（前缀-）后确定 */
    private static FormView pick(FormView view, String toolbar, String item, String... ids) {
        // The toolbar item opens the picker as the child view; ids prefixed with - are unchecked
        // and the others are checked by id alone.
        view.itemClick(toolbar, item);
        FormView picker = view.getChildView();
        TreeView tree = picker.getControl("treeview");
        for (String id : ids) {
            if (id.startsWith("-")) {
                tree.uncheckNode(id.substring(1));
            } else {
                // A bare TreeNode carrying only an id is enough for checkNodes here.
                tree.checkNodes(List.of(new TreeNode(null, id, null)));
            }
        }
        // btnok hands the checked ids back to this form and closes the picker, which is returned
        // for inspection.
        picker.click("btnok");
        return picker;
    }

    private static List<String> column(FormView view, String entry, String field) {
        return view.getModel().getEntryEntity(entry).stream().map(row -> row.getString(field)).collect(Collectors.toList());
    }

    private static String last(FormView view) {
        List<String> notifications = view.getNotifications();
        // Latest notification; get(-1) throws if there is none.
        return notifications.get(notifications.size() - 1);
    }

    @Test
    public void mainEntityPickAndChange() {
        FormView view = open(false);
        view.getModel().setValue("queryconfignumber", "q1");
        view.getModel().setValue("mainentityobj", A);
        // Picking A sets config type 1 and clears the number typed earlier.
        assertEquals("1", view.getModel().getValue("queryconfigtype"));
        assertEquals("", view.getModel().getValue("queryconfignumber"));
        view.invokeOperation("rel_newentry");
        view.getModel().setValue("conditionvalue", "a=1");
        view.getModel().setValue("mainentityobj", B);
        // Changing the main entity once relations exist asks for confirmation, since relations and
        // related settings would be cleared.
        assertEquals("修改主实体对象将导致“多实体关系”分录及相关配置被清空。是否继续？", view.getConfirmMessage());
        // Cancel keeps A and the relation row; the Yes below switches to B and empties both.
        view.answerConfirm(MessageBoxResult.Cancel);
        assertEquals(A, view.getModel().getDataEntity().getString("mainentityobj.id"));
        assertEquals(1, view.getModel().getEntryEntity("relentryentity").size());
        view.getModel().setValue("mainentityobj", B);
        view.answerConfirm(MessageBoxResult.Yes);
        assertEquals(B, view.getModel().getDataEntity().getString("mainentityobj.id"));
        assertTrue(view.getModel().getEntryEntity("relentryentity").isEmpty());
        assertEquals("", view.getModel().getValue("conditionvalue"));
    }

    @Test
    public void relationRowsLimitCrossDbComboF7AndDelete() {
        FormView view = open(false);
        view.invokeOperation("rel_newentry");
        assertEquals("error:请填写主实体对象。", last(view));
        view = openWithRelation(B);
        assertEquals(A, view.getModel().getEntryEntity("relentryentity").get(0).getString("leftentityobj.id"));
        // With B on the right, A and B share a database, so radioksql stays enabled.
        assertTrue(view.isEnabled("radioksql"));
        view.getModel().setValue("rightentityfield", "id", 0);
        // Switching the right entity to C clears its field, forces schema ALGO and disables
        // radioksql.
        view.getModel().setValue("rightentityobj", C, 0);
        assertEquals("", view.getModel().getValue("rightentityfield"));
        assertEquals("ALGO", view.getModel().getValue("queryschema"));
        assertFalse(view.isEnabled("radioksql"));
        view.cellClick("relentryentity", "leftentityfield", 0);
        List<String> items = ((ComboEdit) view.getControl("leftentityfield")).getComboItems().stream()
                .map(ComboItem::getValue).collect(Collectors.toList());
        // The left field combo lists A's fields, including org sub-fields, in this order.
        assertEquals(Arrays.asList("id", "number", "name", "org.id", "org.number", "org.name", "status"), items);
        // The first F7 filter is a not-in list holding both A and C, the row's current right
        // entity.
        QFilter filter = view.f7Select("rightentityobj").get(0);
        assertEquals("not in", filter.getCP());
        assertTrue(((Collection<?>) filter.getValue()).containsAll(Arrays.asList(A, C)));
        // Ten more calls: the first nine reach the 10-row limit and the last one fails.
        for (int i = 1; i < 11; i++) {
            view.invokeOperation("rel_newentry");
        }
        assertEquals("error:每个分录最多只能添加10条实体关系，无法再增加。", last(view));
        assertEquals(10, view.getModel().getEntryEntity("relentryentity").size());
        EntryGrid grid = view.getControl("relentryentity");
        grid.selectRows(1);
        // Deleting a row other than the first removes only that row.
        view.invokeOperation("rel_deleteentry");
        assertEquals(9, view.getModel().getEntryEntity("relentryentity").size());
        grid.selectRows(0);
        view.invokeOperation("rel_deleteentry");
        // Deleting row 0 asks to clear every relation row, and Yes empties the entry.
        assertEquals("删除首行，将同时删除所有“多实体关系”分录，是否继续？", view.getConfirmMessage());
        view.answerConfirm(MessageBoxResult.Yes);
        assertTrue(view.getModel().getEntryEntity("relentryentity").isEmpty());
    }

    @Test
    public void wizardChecksStepsAndDropsUnrelatedRows() {
        FormView view = open(false);
        // Without a main entity btnnext stays on step 0 and shows a tip.
        view.click("btnnext");
        assertEquals("tip:请填写主实体对象。", last(view));
        assertEquals("0", view.getPageCache().get("wizardTabIndex"));
        view = openWithRelation(B);
        view.click("btnnext");
        assertTrue(view.isVisible("wizardstep1") && !view.isVisible("wizardstep0"));
        view.click("btnnext");
        // Step 1 needs at least one query field before the wizard moves on.
        assertEquals("tip:请配置查询字段。", last(view));
        pick(view, "queryfieldtoolbarap", "btn_queryfield_new", A + ".name", B + ".name");
        view.getModel().setValue("addorderfield", true);
        view.click("btnnext");
        // With addorderfield on, the order entry must also be non-empty, so the step stays at 1.
        assertEquals("tip:当“添加排序字段”为“是”时，“排序字段”分录不能为空。", last(view));
        assertEquals("1", view.getPageCache().get("wizardTabIndex"));
        pick(view, "orderfieldtoolbarap", "btn_order_new", B + ".name");
        view.click("btnnext");
        assertEquals("2", view.getPageCache().get("wizardTabIndex"));
        view.click("btnprev");
        view.click("btnprev");
        // Back on step 0, switching row 0's right entity from B to C and moving forward drops B's
        // query and order rows while A's stay.
        view.getModel().setValue("rightentityobj", C, 0);
        view.click("btnnext");
        assertEquals(List.of(A + ".name"), column(view, "queryentryentity", "fullfieldnumber"));
        assertTrue(view.getModel().getEntryEntity("orderentryentity").isEmpty());
    }

    @Test
    public void pickerTicksRowsFillsAndPrunes() {
        FormView view = openWithRelation(B);
        view.click("btnnext");
        // A.company produces no row; rows keep the checked order, and aliases join entity and
        // field with an underscore.
        pick(view, "queryfieldtoolbarap", "btn_queryfield_new", A + ".name", A + ".company", B + ".name");
        assertEquals(List.of(A + ".name", B + ".name"), column(view, "queryentryentity", "fullfieldnumber"));
        assertEquals(List.of(A + "_name", B + "_name"), column(view, "queryentryentity", "fieldalias"));
        // Unchecking A.name removes its row and adds A.number at the end, while B.name keeps its
        // place.
        FormView picker = pick(view, "queryfieldtoolbarap", "btn_queryfield_new", "-" + A + ".name", A + ".number");
        // The tree holds two roots, one per entity, A and B.
        assertEquals(2, ((TreeView) picker.getControl("treeview")).getNodes().size());
        assertTrue(picker.isClosed());
        assertEquals(List.of(B + ".name", A + ".number"), column(view, "queryentryentity", "fullfieldnumber"));
        // The order picker has its own caption, and new order rows default to asc.
        picker = pick(view, "orderfieldtoolbarap", "btn_order_new", A + ".status");
        assertEquals("排序字段选择", picker.getFormShowParameter().getCaption());
        assertEquals(List.of("asc"), column(view, "orderentryentity", "orderrule"));
        // Reopening with nothing changed pre-checks A.status, the existing order row.
        picker = pick(view, "orderfieldtoolbarap", "btn_order_new");
        assertEquals(List.of(A + ".status"), ((TreeView) picker.getControl("treeview")).getCheckedNodeIds());
    }

    @Test
    public void aliasClashSpecialCharsAndGetMethod() {
        FormView view = openWithRelation(B);
        view.click("btnnext");
        pick(view, "queryfieldtoolbarap", "btn_queryfield_new", A + ".name", A + ".number", A + ".status");
        // The status field's combo items are stored on row 2 as a JSON array of caption and value
        // pairs.
        assertEquals("[{\"caption\":{\"zh_CN\":\"在职\"},\"value\":\"1\"},{\"caption\":{\"zh_CN\":\"离职\"},\"value\":\"0\"}]",
                column(view, "queryentryentity", "comboitemmap").get(2));
        view.cellClick("queryentryentity", "fieldalias", 1);
        // An alias equal to another row's is rejected with a tip, and the previous alias A_number
        // comes back.
        view.getModel().setValue("fieldalias", A + "_name");
        assertEquals("tip:请修改参数别名，避免与其他参数重复。", last(view));
        assertEquals(A + "_number", view.getModel().getValue("fieldalias"));
        // An alias containing Chinese characters draws the special-character tip.
        view.getModel().setValue("fieldalias", "编号");
        assertEquals("tip:查询字段参数别名“编号”不能包含中文或除下划线外的特殊符号，请修正。", last(view));
        view.getModel().createNewEntryRow("requestentryentity");
        view.getModel().setValue("mulvalue", "1", 0);
        // Setting requestmethod to 0 resets the request row's mulvalue from 1 to 0.
        view.getModel().setValue("requestmethod", "0");
        assertEquals(List.of("0"), column(view, "requestentryentity", "mulvalue"));
    }

    /** 主实体A关联右实体，保存后的主键 */
    private static Object save(String number, String rightEntity) {
        FormView view = openWithRelation(rightEntity);
        view.getModel().setValue("queryconfignumber", number);
        // ispublishapi 1 marks the saved config as published, which the copy test expects to be
        // reset.
        view.getModel().setValue("ispublishapi", "1");
        view.click("btnnext");
        pick(view, "queryfieldtoolbarap", "btn_queryfield_new", A + ".name", rightEntity + ".name");
        view.click("btnupdate");
        return view.getModel().getDataEntity().getPkValue();
    }

    private static FormView openSaved(Object pk, boolean copy) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hrdi_queryapiconfig");
        // A copy opens with setCopyPkId rather than setPkId, so it loads the source's data as a
        // new record.
        if (copy) {
            parameter.setCopyPkId(pk);
        } else {
            parameter.setPkId(pk);
        }
        parameter.setCustomParam("iscopy", copy);
        return FormView.open(parameter);
    }

    @Test
    public void saveRegistersSchemaThatANewConfigPicks() {
        FormView view = openWithRelation(B);
        // The config number becomes an entity number: a later form can pick hrdi_qtestq as its
        // main entity.
        view.getModel().setValue("queryconfignumber", "hrdi_qtestq");
        view.getModel().setValue("leftentityfield", "org.id", 0);
        view.getModel().setValue("rightentityfield", "id", 0);
        view.click("btnnext");
        pick(view, "queryfieldtoolbarap", "btn_queryfield_new", A + ".name", B + ".name");
        view.cellClick("queryentryentity", "fieldalias", 1);
        view.getModel().setValue("fieldalias", "org_name");
        view.click("btnupdate");
        DynamicObject config = view.getModel().getDataEntity();
        // Saving fills the business app and config type and stores the left field's caption path,
        // 组织.id, beside the key org.id.
        assertEquals("hrdi", config.getString("bizapp.number"));
        assertEquals("1", config.getString("queryconfigtype"));
        DynamicObject relRow = config.getDynamicObjectCollection("relentryentity").get(0);
        assertEquals("组织.id", relRow.getString("leftentityfieldname"));
        assertEquals("id", relRow.getString("rightentityfieldname"));

        FormView other = open(false);
        other.getModel().setValue("mainentityobj", "hrdi_qtestq");
        // Choosing the saved config as main entity gives type 2, copies its number and rebuilds
        // its relation row.
        assertEquals("2", other.getModel().getValue("queryconfigtype"));
        assertEquals("hrdi_qtestq", other.getModel().getValue("queryconfignumber"));
        relRow = other.getModel().getEntryEntity("relentryentity").get(0);
        assertEquals(List.of(A, "org.id", "=", B, "id"), Arrays.asList(relRow.getString("leftentityobj.id"),
                relRow.getString("leftentityfield"), relRow.getString("logicalrel"), relRow.getString("rightentityobj.id"),
                relRow.getString("rightentityfield")));
        other.click("btnnext");
        // Aliases are rebuilt from the picked fields rather than the saved org_name, and they stay
        // the same after going back and forward.
        assertEquals(List.of(A + "_name", B + "_name"), column(other, "queryentryentity", "fieldalias"));
        other.click("btnprev");
        other.click("btnnext");
        assertEquals(List.of(A + "_name", B + "_name"), column(other, "queryentryentity", "fieldalias"));
    }

    @Test
    public void editOpensSavedConfig() {
        Object pk = save("hrdi_qteste", C);
        FormView edit = openSaved(pk, false);
        assertEquals("hrdi_qteste", edit.getModel().getValue("queryconfignumber"));
        // Edit mode loads relation and query rows from the saved record; with C on the right, the
        // schema is ALGO and radioksql is disabled.
        assertEquals(List.of(C), column(edit, "relentryentity", "rightentityobj.id"));
        assertEquals(List.of(A + ".name", C + ".name"), column(edit, "queryentryentity", "fullfieldnumber"));
        assertEquals("ALGO", edit.getModel().getValue("queryschema"));
        assertFalse(edit.isEnabled("radioksql"));
        edit.click("btnupdate");
        // Saving in edit mode keeps the same pk.
        assertEquals(pk, edit.getModel().getDataEntity().getPkValue());
        // A config saved with B instead reopens with radioksql enabled.
        assertTrue(openSaved(save("hrdi_qtestf", B), false).isEnabled("radioksql"));
    }

    @Test
    public void copyOfSavedConfigIsANewUnpublishedRecord() {
        Object pk = save("hrdi_qtestc1", C);
        FormView copy = openSaved(pk, true);
        // The copy clears the number and the publish flag but keeps relations and query fields.
        assertEquals("", copy.getModel().getValue("queryconfignumber"));
        assertEquals("0", copy.getModel().getValue("ispublishapi"));
        assertEquals(List.of(C), column(copy, "relentryentity", "rightentityobj.id"));
        assertEquals(List.of(A + ".name", C + ".name"), column(copy, "queryentryentity", "fullfieldnumber"));
        assertFalse(copy.isEnabled("radioksql"));
        copy.click("btnupdate");
        // Saving without a number fails with a required-field error and registers no entity.
        assertEquals("error:请填写“编码”。", last(copy));
        assertNull(EntityMetadataCache.getDataEntityType(""));
        copy.getModel().setValue("queryconfignumber", "hrdi_qtestc2");
        copy.click("btnupdate");
        // With a number the copy saves under a new pk, and the source keeps its number and
        // published flag.
        assertFalse(pk.equals(copy.getModel().getDataEntity().getPkValue()));
        DynamicObject original = BusinessDataServiceHelper.loadSingle(pk, "hrdi_queryapiconfig");
        assertEquals("hrdi_qtestc1", original.getString("queryconfignumber"));
        assertEquals("1", original.getString("ispublishapi"));
    }
}
