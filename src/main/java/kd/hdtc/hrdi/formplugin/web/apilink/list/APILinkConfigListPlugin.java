/*
 * Drives the API link configuration list. The constructor adds four field keys to the inherited
 * `HIDE_FIELD_SET`, which later removes matching scheme filter columns and list columns. After an
 * operation runs, "testconn" tests the selected link through the domain service, and
 * "networkcheck" opens the `hrdi_networkcheck` form in a modal window with the selected id. Both
 * actions require exactly one selected row, checked by `validateBeforeTest`, and otherwise show an
 * error.
 */
package kd.hdtc.hrdi.formplugin.web.apilink.list;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.list.IListColumn;
import kd.bos.mvc.list.ListView;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.apilink.IAPILinkConfigDomainService;
import kd.hdtc.hrdi.formplugin.web.common.list.CommonListPlugin;

public class APILinkConfigListPlugin extends CommonListPlugin {
    private final IAPILinkConfigDomainService domainService = ServiceFactory.getService(IAPILinkConfigDomainService.class);
    private final String SELECT_DATA_TIP = ResManager.loadKDString("请选择要执行的数据。", "APILinkConfigListPlugin_0", "hdtc-hrdi-formplugin");
    private final String SELECT_DATA_ONE_TIP = ResManager.loadKDString("请选择要测试的数据。", "APILinkConfigListPlugin_1", "hdtc-hrdi-formplugin");
    private final String SUCCESS_TIP = ResManager.loadKDString("测试成功", "APILinkConfigListPlugin_2", "hdtc-hrdi-formplugin");

    /**
     * The keys must be in the set before `filterContainerInit` and `beforeCreateListColumns` read
     * it.
     */
    public APILinkConfigListPlugin() {
        HIDE_FIELD_SET.add("enable");
        HIDE_FIELD_SET.add("issyspreset");
        HIDE_FIELD_SET.add("description");
        HIDE_FIELD_SET.add("index");
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        switch (operateKey) {
            case "testconn":
                doTest();
                break;
            //检测网络连通性:实现列表点击按钮后，打开一个新页面，在页面中实现校验连通性
            case "networkcheck":
                showNetworkCheckPage();
                break;
            default:
                break;
        }
    }

    private void showNetworkCheckPage() {
        List<Long> selectedPkIdList = getSelectedPkId();
        String msg = validateBeforeTest(selectedPkIdList);
        if (StringUtils.isNotEmpty(msg)) {
            this.getView().showErrorNotification(msg);
            return;
        }

        FormShowParameter parameters = new FormShowParameter();
        parameters.getOpenStyle().setShowType(ShowType.Modal);
        parameters.setFormId("hrdi_networkcheck");
        // The id is passed as a `Long`, which the network-check form reads back under the key
        // "id".
        parameters.setCustomParam("id", selectedPkIdList.get(0));
        parameters.setHasRight(true);
        this.getView().showForm(parameters);

    }

    private void doTest() {
        List<Long> selectedPkIdList = getSelectedPkId();
        String msg = validateBeforeTest(selectedPkIdList);
        if (StringUtils.isNotEmpty(msg)) {
            this.getView().showErrorNotification(msg);
            return;
        }
        String result = domainService.test(selectedPkIdList.get(0));
        // Only the literal "success" counts as a pass. Any other returned string is shown to the
        // user as the error text.
        if ("success".equals(result)) {
            this.getView().showSuccessNotification(SUCCESS_TIP);
        } else {
            this.getView().showErrorNotification(result);
        }
        // The list is refreshed after either outcome, so a status change written by the test
        // becomes visible.
        this.getView().invokeOperation("refresh");
    }

    /**
     * Returns null only when exactly one row is selected. No rows gives the "select data" tip; for
     * example, three rows gives the "select one to test" tip.
     */
    private String validateBeforeTest(List<Long> selectedPkIdList) {
        if (CollectionUtils.isEmpty(selectedPkIdList)) {
            return SELECT_DATA_TIP;
        }
        if (selectedPkIdList.size() > 1) {
            return SELECT_DATA_ONE_TIP;
        }
        return null;
    }

    private List<Long> getSelectedPkId() {
        ListSelectedRowCollection selectedRowCollection = ((ListView) this.getView()).getSelectedRows();
        // Each row's primary key is cast to `Long`, in the order of the selected-row collection.
        return selectedRowCollection.stream().map(row -> (Long) row.getPrimaryKeyValue()).collect(Collectors.toList());
    }


    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        List<FilterColumn> fastFilterList = args.getCommonFilterColumns();
        // The quick filter drops only "enable", while the scheme filter below drops every key in
        // the hidden set.
        fastFilterList.removeIf(column -> "enable".equals(column.getFieldName()));

        List<FilterColumn> schemeFilterColumnList = args.getSchemeFilterColumns();
        schemeFilterColumnList.removeIf(column -> HIDE_FIELD_SET.contains(column.getFieldName()));
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        List<IListColumn> listColumnList = args.getListColumns();
        // List columns are matched by their list field key against the same hidden set.
        listColumnList.removeIf(column -> HIDE_FIELD_SET.contains(column.getListFieldKey()));
    }
}
