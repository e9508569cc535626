/*
 * Maps a service interface to one shared implementation created when the class loads; getService
 * returns null for an interface not in the map.
 */
package kd.hdtc.hrdbs.business.common;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicMetadataApplicationService;
import kd.hdtc.hrdbs.business.application.service.metadata.impl.DynamicMetadataApplicationServiceImpl;

/**
 * 基础服务工厂：按接口取得其实现
 */
public class ServiceFactory {

    private static final Map<Class<?>, Object> SERVICE_MAP = ImmutableMap.of(
        IDynamicMetadataApplicationService.class, new DynamicMetadataApplicationServiceImpl());

    public static <T> T getService(Class<T> clazz) {
        return clazz.cast(SERVICE_MAP.get(clazz));
    }
}
