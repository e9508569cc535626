/*
 * Exercises the API link configuration list and its network-check form through view objects. It
 * covers permission gating of list operations, the visible columns and filters, the testconn
 * operation, and the ping and telnet checks. Reachable ports come from a live loopback server
 * socket, while closedPort supplies a port that was just released, so connections to it are
 * refused.
 */
package kd.hdtc.hrdi.formplugin.web.apilink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.IListColumn;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class APILinkJobsTest {

    private static ListView openList() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hrdi_apilinkconfig");
        return (ListView) FormView.open(parameter);
    }

    /**
     * Creates one record of the given entity, sets two string fields and persists it; the returned
     * object carries the pk used to select rows.
     */
    private static DynamicObject save(String entity, String key1, String value1, String key2, String value2) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        obj.set(key1, value1);
        obj.set(key2, value2);
        SaveServiceHelper.save(new DynamicObject[] {obj});
        return obj;
    }

    /**
     * Port 0 lets the OS pick a free loopback port; the socket closes on return, leaving that port
     * unbound, so connecting is refused unless something else claims it.
     */
    private static int closedPort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    /**
     * Saves a config with this address, selects it and runs networkcheck; the check form comes
     * back as the list's child view.
     */
    private static FormView openCheckForm(String ip, int port) {
        ListView list = openList();
        list.selectRows(save("hrdi_apilinkconfig", "server_ip", ip, "server_port", String.valueOf(port)).getPkValue());
        list.invokeOperation("networkcheck");
        return list.getChildView();
    }

    @Test
    public void onlyAdminsRunTheCheckedListOperations() {
        RequestContext.get().setCurrUserId(11L);
        ListView list = openList();
        for (String operation : new String[] {"new", "modify", "delete", "disable", "enable"}) {
            // Each of the five operations returns null and adds one notification, five in all;
            // index 2 is the third one, delete.
            assertNull(list.invokeOperation(operation));
        }
        assertEquals("error:请联系管理员，您没有“API链接配置”的“删除”权限。", list.getNotifications().get(2));
        assertEquals(5, list.getNotifications().size());
        assertNotNull(list.invokeOperation("refresh"));

        // Once the user is an admin, delete runs and adds no notification, so the count stays at
        // five.
        PermissionServiceHelper.addAdminUser(11L);
        assertNotNull(list.invokeOperation("delete"));
        assertEquals(5, list.getNotifications().size());
    }

    @Test
    public void listHidesTheConfigColumnsAndFilters() {
        ListView list = openList();
        List<String> columns = list.getListColumns().stream().map(IListColumn::getListFieldKey).collect(Collectors.toList());
        // Only these four columns remain, in this order, and the scheme filters mirror them
        // exactly.
        assertEquals(List.of("number", "name", "server_ip", "server_port"), columns);
        assertEquals(columns, list.getSchemeFilterColumns().stream().map(FilterColumn::getFieldName).collect(Collectors.toList()));
        List<String> common = list.getCommonFilterColumns().stream().map(FilterColumn::getFieldName).collect(Collectors.toList());
        assertFalse(common.contains("enable"));
        assertTrue(common.contains("issyspreset"));
    }

    @Test
    public void testconnNeedsOneRowAndReportsTheConnection() throws IOException {
        ListView list = openList();
        // No selection and then two rows give different errors: testconn needs exactly one
        // selected row.
        list.invokeOperation("testconn");
        assertEquals("error:请选择要执行的数据。", list.getNotifications().get(0));
        list.selectRows(1L, 2L);
        list.invokeOperation("testconn");
        assertEquals("error:请选择要测试的数据。", list.getNotifications().get(1));

        // While this server socket is open, its port accepts connections, so the saved config
        // tests successfully.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            DynamicObject open = save("hrdi_apilinkconfig", "server_ip", "127.0.0.1", "server_port", String.valueOf(server.getLocalPort()));
            list.selectRows(open.getPkValue());
            list.invokeOperation("testconn");
            assertEquals("success:测试成功", list.getNotifications().get(2));
            assertTrue(list.getRows().contains(open));
        }
        // closedPort is called after the server above has closed, so this port refuses connections
        // and the error starts with the exception message.
        DynamicObject closed = save("hrdi_apilinkconfig", "server_ip", "127.0.0.1", "server_port", String.valueOf(closedPort()));
        list.selectRows(closed.getPkValue());
        list.invokeOperation("testconn");
        assertTrue(list.getNotifications().get(3).startsWith("error:Connection refused"));
        assertTrue(list.getRows().contains(closed));
    }

    @Test
    public void networkcheckOpensTheCheckFormOnTheRecord() {
        FormView check = openCheckForm("127.0.0.1", 8080);
        FormShowParameter shown = check.getFormShowParameter();
        assertEquals("hrdi_networkcheck", shown.getFormId());
        assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());
        // The record id travels as a Long custom parameter, and the saved ip and port show on the
        // form as strings.
        assertTrue(shown.getCustomParam("id") instanceof Long);
        assertEquals("127.0.0.1", check.getModel().getValue("server_ip"));
        assertEquals("8080", check.getModel().getValue("server_port"));
    }

    @Test
    public void checkPingWritesItsCostOrRefusesAnEmptyAddress() {
        FormView check = openCheckForm("127.0.0.1", 0);
        check.invokeOperation("check_ping");
        String result = (String) check.getModel().getValue("check_result");
        // Cost line and reachability line are joined by CRLF; \d+ lets the millisecond cost vary.
        assertTrue(result, result.matches("ping耗时：\\d+ms。\r\n127.0.0.1 reachable"));

        check.getModel().setValue("server_ip", "");
        check.invokeOperation("check_ping");
        assertEquals(List.of("error:ip或域名为空"), check.getNotifications());
    }

    @Test
    public void checkTelnetReportsSuccessFailureAndItsReason() throws IOException {
        FormView check;
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            check = openCheckForm("127.0.0.1", server.getLocalPort());
            check.invokeOperation("check_telnet");
            // Telnet success text ends with CRLF and has no reason line.
            assertTrue(((String) check.getModel().getValue("check_result")).matches("Telnet成功，耗时：\\d+ms。\r\n"));
        }
        check.getModel().setValue("server_port", String.valueOf(closedPort()));
        check.invokeOperation("check_telnet");
        String result = (String) check.getModel().getValue("check_result");
        // Without the show-exception setting, the reason is the exception's simple class name.
        assertTrue(result, result.matches("Telnet连接失败，耗时：\\d+ms。\r\n失败原因：ConnectException。"));

        // A base config is.show.exception.info with value 1 switches the reason to the exception
        // message.
        DynamicObject showException = save("hrdi_baseconfig", "number", "is.show.exception.info", "value", "1");
        try {
            check.invokeOperation("check_telnet");
            result = (String) check.getModel().getValue("check_result");
            assertTrue(result, result.endsWith("失败原因：Connection refused。"));
        } finally {
            showException.set("value", "0");
        }

        // Port 0 is rejected as invalid for telnet, whereas ping above accepted it.
        check.getModel().setValue("server_port", "0");
        check.invokeOperation("check_telnet");
        assertEquals(List.of("error:网络端口不合法"), check.getNotifications());
    }
}
