// Stand-in for the host platform: a list view: its columns, filters, rows and selected rows.
package kd.bos.mvc.list;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.property.EntryProp;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.IListColumn;
import kd.bos.list.ListColumn;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ListView extends FormView {
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private final List<FilterColumn> commonFilterColumns = new ArrayList<>();
    private final List<FilterColumn> schemeFilterColumns = new ArrayList<>();
    private final List<IListColumn> listColumns = new ArrayList<>();
    private final List<DynamicObject> rows = new ArrayList<>();

    public ListView(FormShowParameter parameter, JSONObject form) { super(parameter, form); }

    @Override
    protected void initList() {
        getModel().getEntityType().getProperties().stream().filter(prop -> !(prop instanceof EntryProp)).forEach(prop -> {
            commonFilterColumns.add(new FilterColumn(prop.getName()));
            schemeFilterColumns.add(new FilterColumn(prop.getName()));
            listColumns.add(new ListColumn(prop.getName()));
        });
        FilterContainerInitArgs filterArgs = new FilterContainerInitArgs(commonFilterColumns, schemeFilterColumns);
        fire(plugin -> ((AbstractListPlugin) plugin).filterContainerInit(filterArgs));
        BeforeCreateListColumnsArgs columnArgs = new BeforeCreateListColumnsArgs(listColumns);
        fire(plugin -> ((AbstractListPlugin) plugin).beforeCreateListColumns(columnArgs));
        refresh();
    }

    private void refresh() {
        rows.clear();
        // Loads every stored record of the form's entity with no filter at all, whereas the host's
        // list view applies the user's filter and scheme conditions and pages its rows.
        rows.addAll(Arrays.asList(BusinessDataServiceHelper.load(parameter.getFormId(), "", new QFilter[0])));
    }

    @Override
    protected List<Object> doOperation(String type, String entryKey) {
        if ("refresh".equals(type)) {
            refresh();
        }
        List<Object> pks = super.doOperation(type, entryKey);
        selectedRows.forEach(row -> pks.add(row.getPrimaryKeyValue()));
        return pks;
    }

    public void selectRows(Object... pks) {
        selectedRows.clear();
        Arrays.stream(pks).forEach(pk -> selectedRows.add(new ListSelectedRow(pk)));
    }

    public ListSelectedRowCollection getSelectedRows() { return selectedRows; }

    public void hyperLinkClick(Object pk) {
        HyperLinkClickArgs args = new HyperLinkClickArgs(new BillListHyperLinkClickEvent(this, new ListSelectedRow(pk)));
        fire(plugin -> ((AbstractListPlugin) plugin).billListHyperLinkClick(args));
    }

    public List<FilterColumn> getCommonFilterColumns() { return commonFilterColumns; }
    public List<FilterColumn> getSchemeFilterColumns() { return schemeFilterColumns; }

    public List<IListColumn> getListColumns() { return listColumns; }
    public List<DynamicObject> getRows() { return rows; }
}
