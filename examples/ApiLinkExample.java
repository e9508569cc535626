/*
 * Runs the host side of an API link check against a local listener. It saves an API link
 * configuration pointing at a free loopback port and selects that row in the list. It invokes
 * testconn and networkcheck, then runs check_ping and check_telnet in the opened check form,
 * printing each check_result and all notifications.
 */
import java.net.InetAddress;
import java.net.ServerSocket;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Does the host's part: saves an API link to a port this example listens on, tests it from the
 * list, opens the network check form and runs both checks there.
 */
public class ApiLinkExample {
    public static void main(String[] args) throws Exception {
        RequestContext.get().setCurrUserId(1L);
        // Port 0 lets the system pick a free port. Nothing calls accept, yet a connect still
        // completes while the pending connection waits in the backlog of 50.
        try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            DynamicObject apiLink = BusinessDataServiceHelper.newDynamicObject("hrdi_apilinkconfig");
            apiLink.set("number", "local");
            apiLink.set("server_ip", server.getInetAddress().getHostAddress());
            apiLink.set("server_port", String.valueOf(server.getLocalPort()));
            SaveServiceHelper.save(new DynamicObject[] {apiLink});

            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId("hrdi_apilinkconfig");
            ListView list = (ListView) FormView.open(parameter);
            list.selectRows(apiLink.getPkValue());
            list.invokeOperation("testconn");
            list.invokeOperation("networkcheck");
            list.getNotifications().forEach(System.out::println);

            // The form opened by networkcheck is read back as the list's child view, and both
            // checks below run on that same view.
            FormView check = list.getChildView();
            for (String operation : new String[] {"check_ping", "check_telnet"}) {
                check.invokeOperation(operation);
                System.out.println(operation + ": " + check.getModel().getValue("check_result"));
            }
            check.getNotifications().forEach(System.out::println);
        }
    }
}
