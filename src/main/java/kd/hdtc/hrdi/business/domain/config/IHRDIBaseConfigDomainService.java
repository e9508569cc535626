package kd.hdtc.hrdi.business.domain.config;

/**
 * 基础配置领域服务
 */
public interface IHRDIBaseConfigDomainService {

    /**
     * 按编码取配置值，无此配置时返回null
     */
    String queryBaseConfigValueByNumber(String number);
}
