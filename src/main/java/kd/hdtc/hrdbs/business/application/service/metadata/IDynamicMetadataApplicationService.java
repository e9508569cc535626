package kd.hdtc.hrdbs.business.application.service.metadata;

import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;

/**
 * 动态元数据应用服务
 */
public interface IDynamicMetadataApplicationService {

    /**
     * 按参数生成实体元数据，并记录生成日志
     */
    void generate(MetadataGenParam param);
}
