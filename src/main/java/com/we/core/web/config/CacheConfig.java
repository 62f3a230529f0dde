/*
 * Holds cache settings that Spring injects from the cache.* properties; when a property is unset,
 * 3600, 3 and 60 seconds are used.
 */
package com.we.core.web.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 缓存配置, 未配置时取默认值
 */
@Component
public class CacheConfig {

    /**
     * 缓存时间(秒): 一个值, 或 最小值,最大值
     */
    @Value("${cache.cacheTime:3600}")
    private int[] cacheTime;

    /**
     * 同步等待时间(秒)
     */
    @Value("${cache.syncWaitTime:3}")
    private String syncWaitTime;

    /**
     * 空值缓存时间(秒)
     */
    @Value("${cache.nullCacheTime:60}")
    private String nullCacheTime;

    /**
     * Spring splits a comma-separated value, so cache.cacheTime=100,200 gives {100, 200} and the
     * default gives {3600}; the array itself is returned, not a copy.
     */
    public int[] getCacheTime() {
        return cacheTime;
    }

    public String getSyncWaitTime() {
        return syncWaitTime;
    }

    public String getNullCacheTime() {
        return nullCacheTime;
    }
}
