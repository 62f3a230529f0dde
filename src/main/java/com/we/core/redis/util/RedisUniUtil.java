/*
 * Stores cached values with an expiry and records each key in a group set, so RedisUtil.removeKeys
 * can later delete the whole group at once.
 */
package com.we.core.redis.util;

import com.we.core.redis.IRedisDao;

/**
 * 按组记录key的缓存读写
 */
public class RedisUniUtil {

    /**
     * 写入key并在seconds秒后过期, 同时把key记入组(以组名为key的集合), 以便按组清除
     */
    public static void setWithExpire(IRedisDao dao, String group, String key, String value, int seconds) {
        dao.setex(key, seconds, value);
        // This call gives the group set no expiry, so the set can still list keys that have
        // already expired; deleting those later does nothing.
        dao.sadd(group, key);
    }

    /**
     * 读取key, 不存在或已过期时为null
     */
    public static String get(IRedisDao dao, String group, String key) {
        return dao.get(key);
    }
}
