/*
 * Deletes every key recorded in a group, and the group set itself, with one DEL.
 */
package com.we.core.redis.util;

import com.we.core.redis.IRedisDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Redis工具
 */
public class RedisUtil {

    /**
     * 删除组内记录的所有key及组本身
     */
    public static void removeKeys(IRedisDao dao, String group) {
        // The members are copied into a list so the group name can be appended; the list always
        // holds at least the group, so DEL never gets zero keys.
        List<String> keys = new ArrayList<String>(dao.smembers(group));
        keys.add(group);
        dao.del(keys.toArray(new String[0]));
    }
}
