/*
 * Tests the middle-table feature end to end through form and list views. It covers regenerating a
 * table from its config via the create-log list, the default-value dialog for each field kind, the
 * create-log hyperlink, and the revision-log list with its permission check. createLogList saves a
 * config with six fields and opens its create-log list. generate grants user 21 view permission on
 * hrdi_midtableconfig and runs redo, so the middle table exists before any dialog opens on it.
 */
package kd.hdtc.hrdi.formplugin.web.middle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class MidTableJobsTest {

    private static FormView open(String formId, Object... params) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        // params are read in key/value pairs, with even positions cast to String keys; an odd
        // count makes params[i + 1] throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < params.length; i += 2) {
            parameter.setCustomParam((String) params[i], params[i + 1]);
        }
        return FormView.open(parameter);
    }

    /** Saves a mid table config with one field a type and opens its create log list. */
    private static ListView createLogList(String number) {
        DynamicObject config = BusinessDataServiceHelper.newDynamicObject("hrdi_midtableconfig");
        config.set("number", number);
        config.set("name", "中间表");
        DynamicObjectCollection rows = config.getDynamicObjectCollection("fieldentry");
        // Each pair is a type suffix and a max length: text allows 5 and mulilangtext 3, the
        // limits the length tests check; the rest use 0.
        String[][] fields = {{"text", "5"}, {"largetext", "0"}, {"mulilangtext", "3"}, {"combo", "0"}, {"date", "0"}, {"datetime", "0"}};
        for (String[] field : fields) {
            DynamicObject row = new DynamicObject("fieldentry");
            row.set("fieldnumber", "f_" + field[0]);
            row.set("fieldname", "字段" + field[0]);
            row.set("fieldtype", field[0]);
            row.set("maxlength", Integer.valueOf(field[1]));
            // Only the combo field gets items, a JSON object mapping the values M and F to their
            // captions.
            row.set("comboitems", "combo".equals(field[0]) ? "{\"M\":\"男\",\"F\":\"女\"}" : "");
            rows.add(row);
        }
        SaveServiceHelper.save(new DynamicObject[] {config});
        // templateId carries the saved config's pk into the create-log list.
        return (ListView) open("hrdi_midcreatelog", "templateId", config.getPkValue());
    }

    private static void generate(String number) {
        RequestContext.get().setCurrUserId(21L);
        PermissionServiceHelper.grantViewPermission(21L, "hrdi", "hrdi_midtableconfig");
        createLogList(number).invokeOperation("redo");
    }

    @Test
    public void redoRegeneratesTheMidTableForUsersWithViewPermission() {
        RequestContext.get().setCurrUserId(22L);
        ListView list = createLogList("mid_noperm");
        // Without view permission redo does nothing visible: no entity metadata appears and no
        // notification is shown.
        list.invokeOperation("redo");
        assertNull(EntityMetadataCache.getDataEntityType("mid_noperm"));
        assertTrue(list.getNotifications().isEmpty());

        PermissionServiceHelper.grantViewPermission(22L, "hrdi", "hrdi_midtableconfig");
        list.invokeOperation("redo");
        // The generated entity's fields follow the fieldentry rows in order, with their f_
        // numbers.
        assertEquals(List.of("f_text", "f_largetext", "f_mulilangtext", "f_combo", "f_date", "f_datetime"),
            List.copyOf(EntityMetadataCache.getDataEntityType("mid_noperm").getAllFields().keySet()));
        assertEquals(List.of("success:正在生成中间表，请刷新查看生成状态。"), list.getNotifications());
        DynamicObject log = list.getRows().stream().filter(row -> "mid_noperm".equals(row.getString("entitynumber"))).findFirst().get();
        // The regenerated log row is expected to hold status 1 and operate type REDO.
        assertEquals("1", log.getString("status"));
        assertEquals("REDO", log.getString("operatetype"));
    }

    @Test
    public void defaultValueShowsOnlyTheFieldsEditorAndChecksItsLength() {
        generate("mid_text");
        FormView dialog = open("hrdi_middefaultvalue", "entityNumber", "mid_text", "fieldNumber", "f_text");
        // Only the editor matching the field's type is visible, and its caption is the field name.
        assertTrue(dialog.isVisible("textprop"));
        assertFalse(dialog.isVisible("comboprop"));
        assertEquals("字段text", ((FieldEdit) dialog.getControl("textprop")).getCaption().getLocaleValue());

        dialog.getModel().setValue("textprop", "abcdef");
        dialog.invokeOperation("btnok");
        // abcdef has 6 characters against a maximum of 5, so a tip appears and the dialog stays
        // open; abcde then passes and is returned.
        assertEquals(List.of("tip:输入长度超长，最大长度：5。"), dialog.getNotifications());
        assertFalse(dialog.isClosed());
        dialog.getModel().setValue("textprop", "abcde");
        dialog.invokeOperation("btnok");
        assertEquals("abcde", dialog.getReturnData());
        assertTrue(dialog.isClosed());
    }

    @Test
    public void multiLanguageDefaultValueChecksEveryLanguage() {
        generate("mid_lang");
        FormView dialog = open("hrdi_middefaultvalue", "entityNumber", "mid_lang", "fieldNumber", "f_mulilangtext");
        OrmLocaleValue value = new OrmLocaleValue();
        // Every language is checked: the zh_CN text has 2 characters and passes, but long has 4
        // against a maximum of 3.
        value.put("zh_CN", "中文");
        value.put("en_US", "long");
        dialog.getModel().setValue("mulilangtextprop", value);
        dialog.invokeOperation("btnok");
        assertEquals(List.of("tip:输入长度超长，最大长度：3。"), dialog.getNotifications());
        value.put("en_US", "en");
        dialog.invokeOperation("btnok");
        // Once every language fits, only the zh_CN text is returned.
        assertEquals("中文", dialog.getReturnData());
    }

    @Test
    public void defaultValueFormatsDatesAndReadsComboAndLargeText() throws Exception {
        generate("mid_kinds");
        // One instant serves all cases: the date field keeps only yyyy-MM-dd, while datetime keeps
        // the time down to seconds.
        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-03-04 05:06:07");
        String[][] cases = {{"f_date", "dateprop", "2026-03-04"}, {"f_datetime", "datetimeprop", "2026-03-04 05:06:07"},
            {"f_largetext", "largetextprop", "大文本"}};
        for (String[] c : cases) {
            FormView dialog = open("hrdi_middefaultvalue", "entityNumber", "mid_kinds", "fieldNumber", c[0]);
            dialog.getModel().setValue(c[1], c[1].startsWith("date") ? date : "大文本");
            dialog.invokeOperation("btnok");
            assertEquals(c[2], dialog.getReturnData());
        }
        FormView combo = open("hrdi_middefaultvalue", "entityNumber", "mid_kinds", "fieldNumber", "f_combo");
        // Combo items come from the field's comboitems JSON, in its order, M then F.
        List<String> items = ((ComboEdit) combo.getControl("comboprop")).getComboItems().stream()
            .map(item -> item.getValue() + item.getCaption().getLocaleValue()).collect(Collectors.toList());
        assertEquals(List.of("M男", "F女"), items);

        // Without fieldNumber the dialog shows an error notification instead of an editor.
        FormView empty = open("hrdi_middefaultvalue", "entityNumber", "mid_kinds");
        assertEquals(List.of("error:无法设置默认值，因为实体对象或字段标识为空。"), empty.getNotifications());
    }

    @Test
    public void createLogHyperlinkOpensTheLogDetail() {
        ListView list = createLogList("mid_link");
        // Clicking row 42 opens hrdi_intlogdetail modally with that id and log_type 3.
        list.hyperLinkClick(42L);
        FormShowParameter shown = list.getShownForms().get(0);
        assertEquals("hrdi_intlogdetail", shown.getFormId());
        assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());
        assertEquals(42L, shown.getCustomParam("id"));
        assertEquals("3", shown.getCustomParam("log_type"));
    }

    @Test
    public void logListNeedsViewPermissionAndOpensDetails() {
        RequestContext.get().setCurrUserId(23L);
        Object[] params = {"tab", "1", "caption", "员工", "appId", "hrdi", "formId", "hrdi_midtableconfig"};
        FormView refused = open("hrdi_midlog", params);
        // Without permission the list refuses to open, and the cancel message embeds the caption
        // parameter.
        assertEquals("暂无基础资料“员工”的查看权限。", refused.getCancelMessage());

        PermissionServiceHelper.grantViewPermission(23L, "hrdi", "hrdi_midtableconfig");
        ListView list = (ListView) open("hrdi_midlog", params);
        assertNull(list.getCancelMessage());
        // The list caption is the caption parameter followed by a fixed suffix.
        assertEquals("员工修订日志", list.getFormShowParameter().getCaption());
        list.selectRows(7L);
        list.invokeOperation("viewdetails");
        FormShowParameter shown = list.getShownForms().get(0);
        assertEquals("hrdi_midlogdetail", shown.getFormId());
        assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());
        // viewdetails passes the selected pk as pkid and forwards caption, appId and formId.
        assertEquals(List.of(7L, "员工", "hrdi", "hrdi_midtableconfig"), List.of(shown.getCustomParam("pkid"),
            shown.getCustomParam("caption"), shown.getCustomParam("appId"), shown.getCustomParam("formId")));

        // customLogDetailFormId overrides which detail form viewdetails opens.
        list.getFormShowParameter().setCustomParam("customLogDetailFormId", "hrdi_intlogdetail");
        list.invokeOperation("viewdetails");
        assertEquals("hrdi_intlogdetail", list.getShownForms().get(1).getFormId());
    }
}
