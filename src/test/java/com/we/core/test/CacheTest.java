/*
 * Integration tests of the caching annotations against the Redis and Spring context from
 * test-context.xml. CachedService counts its real executions in RUNS, and each test compares RUNS
 * with the number of calls to tell cache hits from method runs. Before each test the groups test
 * and user~keys are deleted and RUNS is reset, so no earlier entry can be hit. Keys are rebuilt
 * with CacheUtil.createCachedKey so TTLs and stored values can be read directly.
 */
package com.we.core.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.we.core.common.exception.impl.TimeoutException;
import com.we.core.redis.IRedisDao;
import com.we.core.redis.util.RedisUtil;
import com.we.core.web.annotation.TFCacheEvict;
import com.we.core.web.annotation.TFCacheable;
import com.we.core.web.aop.CacheableHandleAspect;
import com.we.core.web.util.CacheUtil;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Component;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringRunner;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * @TFCacheable、@TFCacheEvict 和 @Cacheable 的缓存, 用真实的 Redis
 */
@RunWith(SpringRunner.class)
@ContextConfiguration("classpath:test-context.xml")
public class CacheTest {

    @Component
    public static class CachedService {
        static final AtomicInteger RUNS = new AtomicInteger();
        /**
         * The test thread writes this and slow reads it on a pool thread, hence volatile.
         */
        static volatile long sleepMillis;

        @TFCacheable(groupName = "test")
        public User find(String name) {
            RUNS.incrementAndGet();
            return "none".equals(name) ? null : new User(name, "杭州");
        }

        @TFCacheable(groupName = "test", cacheTime = { 100, 200 }, nullCacheTime = 5)
        public String ranged(String name) {
            return "none".equals(name) ? "" : name;
        }

        @TFCacheable(groupName = "test", syncWaitTime = 1)
        public User slow(String name) throws InterruptedException {
            RUNS.incrementAndGet();
            Thread.sleep(sleepMillis);
            return new User(name, "杭州");
        }

        @TFCacheEvict(groupName = "test")
        public int update(boolean fail) {
            if (fail) {
                throw new IllegalStateException("更新失败");
            }
            return 1;
        }

        @Cacheable("user")
        public String user(String name) {
            RUNS.incrementAndGet();
            return "none".equals(name) ? null : name;
        }
    }

    @Autowired
    private CachedService service;

    @Autowired
    private IRedisDao redisDao;

    @Autowired
    private JedisPool jedisPool;

    @Before
    public void clear() {
        RedisUtil.removeKeys(redisDao, "test");
        RedisUtil.removeKeys(redisDao, "user~keys");
        CachedService.RUNS.set(0);
    }

    /**
     * Rebuilds the key the aspects are expected to use for a CachedService method and its
     * arguments.
     */
    private String key(String method, Object... args) {
        return CacheUtil.createCachedKey(CachedService.class, method, args);
    }

    @Test
    public void tfCacheableCachesByArgumentsAndRemembersNull() {
        service.find("a");
        User cached = service.find("a");
        // The second call with the same argument is a hit: RUNS stays at one, and the result comes
        // back as a User with its nested address filled in.
        assertEquals(1, CachedService.RUNS.get());
        assertEquals("a", cached.name);
        assertEquals("杭州", cached.address.city);
        service.find("b");
        assertEquals(2, CachedService.RUNS.get());
        // A null result is cached too: the two calls for none add only one run, making three.
        assertNull(service.find("none"));
        assertNull(service.find("none"));
        assertEquals(3, CachedService.RUNS.get());
    }

    @Test
    public void tfCacheableAnnotationTimesOverrideSettings() {
        service.ranged("a");
        service.ranged("none");
        try (Jedis jedis = jedisPool.getResource()) {
            long ttl = jedis.ttl(key("ranged", "a"));
            // cacheTime {100, 200} is expected to give a TTL in that range; the lower bound of 99
            // allows one second to pass before ttl is read.
            assertTrue("ttl " + ttl, ttl >= 99 && ttl <= 200);
            long nullTtl = jedis.ttl(key("ranged", "none"));
            // ranged returns an empty string for none, and that result gets the 5-second
            // nullCacheTime instead.
            assertTrue("ttl " + nullTtl, nullTtl > 0 && nullTtl <= 5);
        }
    }

    @Test
    public void syncCallerWaitsForLoaderOrTimesOut() throws Exception {
        CachedService.sleepMillis = 500;
        CompletableFuture<User> loader = CompletableFuture.supplyAsync(() -> slow("a"));
        // The 100 ms head start lets the loader thread enter slow first. This call then waits for
        // the loader's result instead of running the method, so RUNS stays at 1.
        Thread.sleep(100);
        assertEquals("a", service.slow("a").name);
        assertEquals("a", loader.get().name);
        assertEquals(1, CachedService.RUNS.get());

        CachedService.sleepMillis = 1500;
        loader = CompletableFuture.supplyAsync(() -> slow("b"));
        Thread.sleep(100);
        try {
            // Loading now takes 1.5 s, longer than syncWaitTime of 1 s, so the waiting call is
            // expected to time out without running the method.
            service.slow("b");
            fail();
        } catch (TimeoutException e) {
            assertEquals("访问超时，请重试", e.getMessage());
        }
        // Waits for the loader so its run is counted before RUNS is checked: one run for a and one
        // for b.
        loader.get();
        assertEquals(2, CachedService.RUNS.get());
    }

    /**
     * Wraps the checked InterruptedException, which a Supplier lambda cannot throw.
     */
    private User slow(String name) {
        try {
            return service.slow(name);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void tfCacheEvictClearsGroupOnlyAfterSuccess() {
        service.find("a");
        try {
            service.update(true);
            fail();
        } catch (IllegalStateException e) {
            // 方法失败, 缓存保留
        }
        // The failed update left the cached value for a in place, so no new run happens.
        service.find("a");
        assertEquals(1, CachedService.RUNS.get());
        // The return value passes through the evict advice. After the update succeeds, the group
        // is cleared and find runs again.
        assertEquals(1, service.update(false));
        service.find("a");
        assertEquals(2, CachedService.RUNS.get());
    }

    @Test
    public void cacheableGuardRemembersNullAndMarksResult() {
        assertNull(service.user("none"));
        // Spring's @Cacheable also caches the null result here: one run for two calls.
        assertNull(service.user("none"));
        assertEquals(1, CachedService.RUNS.get());
        assertEquals("a", service.user("a"));
        // The key for user("a") is expected to hold the CACHE_STATUS_VALUE marker rather than the
        // result.
        assertEquals(CacheableHandleAspect.CACHE_STATUS_VALUE, redisDao.get(key("user", "a")));
    }
}
