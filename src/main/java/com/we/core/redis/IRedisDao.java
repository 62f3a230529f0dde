/*
 * Lists the Redis operations the library needs: string reads and expiring writes, sets that group
 * keys, and deletes. Note that setex takes seconds before the value while setnx takes them after
 * it.
 */
package com.we.core.redis;

import java.util.Set;

/**
 * Redis访问接口
 */
public interface IRedisDao {

    String get(String key);

    /**
     * 写入并在seconds秒后过期
     */
    void setex(String key, int seconds, String value);

    /**
     * key不存在时写入并在seconds秒后过期
     * @return 是否写入
     */
    boolean setnx(String key, String value, int seconds);

    void sadd(String key, String... members);

    Set<String> smembers(String key);

    void del(String... keys);
}
