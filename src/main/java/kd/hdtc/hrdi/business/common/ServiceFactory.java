/*
 * Registry of the integration domain services. Each of the four interfaces maps to one
 * implementation created when this class initializes and shared by every caller. getService looks
 * up the exact interface class and casts the instance to it. It returns null for any class not
 * listed, including an implementation class itself.
 */
package kd.hdtc.hrdi.business.common;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

import kd.hdtc.hrdi.business.application.external.IHRQueryConfigDomainService;
import kd.hdtc.hrdi.business.application.external.impl.HRQueryConfigDomainServiceImpl;
import kd.hdtc.hrdi.business.domain.apilink.IAPILinkConfigDomainService;
import kd.hdtc.hrdi.business.domain.apilink.impl.APILinkConfigDomainServiceImpl;
import kd.hdtc.hrdi.business.domain.config.IHRDIBaseConfigDomainService;
import kd.hdtc.hrdi.business.domain.config.impl.HRDIBaseConfigDomainServiceImpl;
import kd.hdtc.hrdi.business.domain.middle.IMidTableConfigDomainService;
import kd.hdtc.hrdi.business.domain.middle.impl.MidTableConfigDomainServiceImpl;

/**
 * 集成服务工厂：按接口取得其实现
 */
public class ServiceFactory {

    private static final Map<Class<?>, Object> SERVICE_MAP = ImmutableMap.of(
        IAPILinkConfigDomainService.class, new APILinkConfigDomainServiceImpl(),
        IHRDIBaseConfigDomainService.class, new HRDIBaseConfigDomainServiceImpl(),
        IMidTableConfigDomainService.class, new MidTableConfigDomainServiceImpl(),
        IHRQueryConfigDomainService.class, new HRQueryConfigDomainServiceImpl());

    public static <T> T getService(Class<T> clazz) {
        return clazz.cast(SERVICE_MAP.get(clazz));
    }
}
