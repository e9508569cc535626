/*
 * Reads base configuration values by number, loading only the value field.
 */
package kd.hdtc.hrdi.business.domain.config.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hdtc.hrdi.business.domain.config.IHRDIBaseConfigDomainService;

public class HRDIBaseConfigDomainServiceImpl implements IHRDIBaseConfigDomainService {

    @Override
    public String queryBaseConfigValueByNumber(String number) {
        DynamicObject[] configs = BusinessDataServiceHelper.load("hrdi_baseconfig", "value",
            new QFilter[] {new QFilter("number", "=", number)});
        // If several rows share the number, the first row returned is used.
        return configs.length == 0 ? null : configs[0].getString("value");
    }
}
