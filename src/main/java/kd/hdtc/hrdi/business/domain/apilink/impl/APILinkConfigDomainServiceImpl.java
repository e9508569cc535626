/*
 * Loads API link configurations and tests one with a TCP connect to its stored server address and
 * port.
 */
package kd.hdtc.hrdi.business.domain.apilink.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hdtc.hrdbs.common.util.ConvertUtils;
import kd.hdtc.hrdbs.common.util.network.CheckBean;
import kd.hdtc.hrdbs.common.util.network.CheckNetWorkUtil;
import kd.hdtc.hrdbs.common.util.network.CheckResult;
import kd.hdtc.hrdi.business.domain.apilink.IAPILinkConfigDomainService;

public class APILinkConfigDomainServiceImpl implements IAPILinkConfigDomainService {

    @Override
    public DynamicObject queryById(Long id) {
        return BusinessDataServiceHelper.loadSingle(id, "hrdi_apilinkconfig");
    }

    @Override
    public String test(Long id) {
        DynamicObject apiLink = queryById(id);
        // The port is stored as text and converted with ConvertUtils.toInt, so a blank port
        // becomes 0. The connect gives up after 5000 ms.
        CheckResult result = CheckNetWorkUtil.telnet(new CheckBean(apiLink.getString("server_ip"),
            ConvertUtils.toInt(apiLink.getString("server_port")), 5000));
        return result.isSuccess() ? "success" : result.getMsg();
    }
}
