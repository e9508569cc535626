package kd.hdtc.hrdi.business.application.external;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 数据查询配置服务
 */
public interface IHRQueryConfigDomainService {

    /**
     * 按查询配置生成查询实体并注册到元数据
     */
    void saveQuerySchema(DynamicObject config);
}
