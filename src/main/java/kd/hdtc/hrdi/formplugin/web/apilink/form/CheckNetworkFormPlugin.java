/*
 * Backs a network-check form for one API link record, whose id arrives as the "id" custom
 * parameter. Before binding, the record is loaded and its server address and port are copied into
 * `server_ip` and `server_port`. After a `check_ping` or `check_telnet` operation, the current
 * field values are parsed and validated, then passed to `CheckNetWorkUtil`. The formatted outcome
 * is written to `check_result`. How much error detail a failure shows depends on the base
 * configuration value `is.show.exception.info`.
 */
package kd.hdtc.hrdi.formplugin.web.apilink.form;

import java.util.EventObject;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.hdtc.hrdbs.common.exception.HDTCBizException;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.common.util.network.CheckBean;
import kd.hdtc.hrdbs.common.util.network.CheckNetWorkUtil;
import kd.hdtc.hrdbs.common.util.network.CheckResult;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.apilink.IAPILinkConfigDomainService;
import kd.hdtc.hrdi.business.domain.config.IHRDIBaseConfigDomainService;

public class CheckNetworkFormPlugin extends HDTCDataBaseEdit {
    private final IAPILinkConfigDomainService domainService = ServiceFactory.getService(IAPILinkConfigDomainService.class);
    /**
     * The message templates are loaded once per plugin instance; each `%s` is filled with either
     * the elapsed time or the failure text.
     */
    private final String PING_COST = ResManager.loadKDString("ping耗时：%sms。", "CheckNetWorkThread_0", "hdtc-hrdi-formplugin");
    private final String TELNET_SUCCESS = ResManager.loadKDString("Telnet成功，耗时：%sms。", "CheckNetWorkThread_1", "hdtc-hrdi-formplugin");
    private final String TELNET_FAIL = ResManager.loadKDString("Telnet连接失败，耗时：%sms。", "CheckNetWorkThread_2", "hdtc-hrdi-formplugin");
    private final String FAIL_TIP = ResManager.loadKDString("失败原因：%s。", "CheckNetWorkThread_3", "hdtc-hrdi-formplugin");
    private final String IP_ERROR = ResManager.loadKDString("ip或域名为空", "CheckNetWorkThread_4", "hdtc-hrdi-formplugin");
    private final String PORT_ERROR = ResManager.loadKDString("网络端口不合法", "CheckNetWorkThread_5", "hdtc-hrdi-formplugin");
    private final IHRDIBaseConfigDomainService baseConfigDomainService = ServiceFactory.getService(IHRDIBaseConfigDomainService.class);


    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);
        // The list plugin sets this parameter to a `Long` primary key, which matches this cast.
        Long apiLinkId = (Long) this.getView().getFormShowParameter().getCustomParam("id");
        DynamicObject apiLinkDyn = domainService.queryById(apiLinkId);
        //回填服务器地址和端口
        this.getModel().setValue("server_ip", apiLinkDyn.getString("server_ip"));
        this.getModel().setValue("server_port", apiLinkDyn.getString("server_port"));

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        //检测网络连通性:实现页面点击按钮后，校验连通性
        if("check_ping".equals(operateKey) || "check_telnet".equals(operateKey)) {
            handleCommand(args);
        }
    }

    private void handleCommand(AfterDoOperationEventArgs args) {
        // Values are read from the model, not from the record, so any edits made after binding are
        // used.
        String ip = (String) this.getModel().getValue("server_ip");
        String portStr = (String) this.getModel().getValue("server_port");
        // 端口为空或非数字时按0处理，由参数校验给出提示
        int port = StringUtils.isEmpty(portStr) || !portStr.matches("\\d{1,5}") ? 0 : Integer.parseInt(portStr);
        String operateKey = args.getOperateKey();
        // paramCheck throws before any network call, so an empty ip, or a telnet port outside 1
        // to 65535, never reaches networkCheck.
        paramCheck(ip, port, operateKey);
        networkCheck(ip, port, operateKey);
    }

    public void networkCheck(String ip, int port,String operateKey) {
        String resultMsg = null;
        if ("check_ping".equals(operateKey)) {
            CheckResult result = CheckNetWorkUtil.ping(new CheckBean(ip, 5000));
            // Ping passes the same template as both the success and the failure tip, so a failed
            // ping still starts with its elapsed time and then adds the failure-reason line.
            resultMsg = getResultMsg(result,PING_COST,PING_COST);
        } else if ("check_telnet".equals(operateKey)) {

            // Unlike ping, telnet also passes the validated port.
            CheckResult result = CheckNetWorkUtil.telnet(new CheckBean(ip, port, 5000));
            resultMsg = getResultMsg(result, TELNET_SUCCESS, TELNET_FAIL);
        }
        // `resultMsg` stays null only for keys other than the two checks, and `afterDoOperation`
        // never routes such keys here.
        this.getView().getModel().setValue("check_result", resultMsg);
    }

    private String getResultMsg(CheckResult result, String successTip, String failTip) {
        String resultMsg;
        if (result.isSuccess()) {
            String successMsg = result.getMsg();
            if (StringUtils.isEmpty(successMsg)) {
                successMsg = "";
            }
            // `Locale.ROOT` keeps the number formatting independent of the user's locale. A null
            // or empty result message becomes "", so the second line is blank rather than "null".
            resultMsg = String.format(Locale.ROOT, successTip, result.getTimespan()) + "\r\n" + successMsg;
        } else {
            String errorMsg = result.getMsg();
            // When exception display is off and an exception was captured, only the exception's
            // simple class name replaces the message. Without an exception, the raw message is
            // kept either way.
            if (!isShowExceptionInfo() && result.getException() != null) {
                errorMsg = result.getException().fillInStackTrace().getClass().getSimpleName();
            }

            resultMsg = String.format(Locale.ROOT, failTip, result.getTimespan()) + "\r\n" + String.format(Locale.ROOT, FAIL_TIP, errorMsg);
        }

        return resultMsg;
    }

    private boolean isShowExceptionInfo() {
        String showException = baseConfigDomainService.queryBaseConfigValueByNumber("is.show.exception.info");
        // Only the exact value "1" enables detailed exception text; null, empty or any other value
        // hides it.
        return StringUtils.equals("1", showException);
    }

    private void paramCheck(String ip, int port, String operateKey) {
        // Ping needs only an address; its port is parsed but never checked or used.
        if ("check_ping".equals(operateKey)) {
            if (StringUtils.isEmpty(ip)) {
                throw new HDTCBizException(IP_ERROR);
            }
        } else if ("check_telnet".equals(operateKey)) {
            if (StringUtils.isEmpty(ip)) {
                throw new HDTCBizException(IP_ERROR);
            }
            // A port outside 1 to 65535 is rejected here.
            if (port <= 0 || port > 65535) {
                throw new HDTCBizException(PORT_ERROR);
            }
        }
    }
}
