/*
 * Implements IRedisDao over a Jedis pool supplied by the caller. Each method borrows a connection
 * in try-with-resources, so closing the Jedis hands it back to the pool even when the command
 * throws. No connection is kept between calls, so one instance can be shared by many threads.
 */
package com.we.core.redis;

import java.util.Set;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.params.SetParams;

/**
 * 基于Jedis连接池的IRedisDao实现, 连接池由调用方提供
 */
public class RedisDao implements IRedisDao {

    private final JedisPool jedisPool;

    public RedisDao(JedisPool jedisPool) {
        this.jedisPool = jedisPool;
    }

    @Override
    public String get(String key) {
        try (Jedis jedis = jedisPool.getResource()) {
            return jedis.get(key);
        }
    }

    @Override
    public void setex(String key, int seconds, String value) {
        try (Jedis jedis = jedisPool.getResource()) {
            jedis.setex(key, seconds, value);
        }
    }

    @Override
    public boolean setnx(String key, String value, int seconds) {
        try (Jedis jedis = jedisPool.getResource()) {
            // A single SET with NX and EX writes the value and its expiry in one command, so the
            // key can never exist without an expiry. Redis replies OK only when the key was absent
            // and null otherwise, and "OK".equals(null) is false.
            return "OK".equals(jedis.set(key, value, SetParams.setParams().nx().ex(seconds)));
        }
    }

    @Override
    public void sadd(String key, String... members) {
        try (Jedis jedis = jedisPool.getResource()) {
            jedis.sadd(key, members);
        }
    }

    @Override
    public Set<String> smembers(String key) {
        try (Jedis jedis = jedisPool.getResource()) {
            return jedis.smembers(key);
        }
    }

    @Override
    public void del(String... keys) {
        try (Jedis jedis = jedisPool.getResource()) {
            jedis.del(keys);
        }
    }
}
