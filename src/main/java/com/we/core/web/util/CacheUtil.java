/*
 * Builds the Redis keys for method results. It also lets a caller poll the cache while another
 * caller is still loading the value.
 */
package com.we.core.web.util;

import com.we.core.common.util.JsonUtil;
import com.we.core.common.util.Util;
import com.we.core.redis.IRedisDao;
import com.we.core.redis.util.RedisUniUtil;

/**
 * 缓存工具
 */
public class CacheUtil {

    /**
     * 等待缓存时每次读取的间隔(毫秒)
     */
    private static final long LINE_UP_INTERVAL = 50;

    /**
     * 由类名、方法名和参数的JSON生成缓存key
     */
    public static String createCachedKey(Class<?> clazz, String methodName, Object[] args) {
        // Calls whose argument arrays have equal JSON share a key; in CacheTest, find("a") and
        // find("b") differ only after the colon.
        return clazz.getName() + "." + methodName + ":" + JsonUtil.toJson(args);
    }

    /**
     * current为空时每隔一小段时间再读一次缓存, 直到读到或等满waitMillis毫秒, 返回最后读到的值
     */
    public static String lineUp(IRedisDao dao, String group, String key, long waitMillis, String current)
            throws InterruptedException {
        long end = System.currentTimeMillis() + waitMillis;
        // Null and the empty string both count as not found. A non-empty current is returned at
        // once. Otherwise, with waitMillis 1000, there are about 20 reads 50 ms apart, and the
        // last sleep can end up to 50 ms past the deadline.
        while (Util.isEmpty(current) && System.currentTimeMillis() < end) {
            Thread.sleep(LINE_UP_INTERVAL);
            current = RedisUniUtil.get(dao, group, key);
        }
        return current;
    }
}
