/*
 * Contract for loading API link configurations by id and testing their server endpoint.
 */
package kd.hdtc.hrdi.business.domain.apilink;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * API链接配置领域服务
 */
public interface IAPILinkConfigDomainService {

    DynamicObject queryById(Long id);

    /**
     * 测试连接，成功返回"success"，否则返回失败信息
     */
    String test(Long id);
}
