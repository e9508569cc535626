// Stand-in for the host platform: the columns of a list, before they are created.
package kd.bos.form.events;

import java.util.List;

import kd.bos.list.IListColumn;

public class BeforeCreateListColumnsArgs {
    private final List<IListColumn> listColumns;

    public BeforeCreateListColumnsArgs(List<IListColumn> listColumns) { this.listColumns = listColumns; }
    public List<IListColumn> getListColumns() { return listColumns; }
}
