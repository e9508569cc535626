package kd.hdtc.hrdi.business.domain.middle;

import java.util.Map;
import java.util.Set;

import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;

/**
 * 中间表配置领域服务
 */
public interface IMidTableConfigDomainService {

    /**
     * 按配置id构建中间表生成参数
     */
    Map<Long, MetadataGenParam> batchBuildGenParam(Set<Long> ids);
}
