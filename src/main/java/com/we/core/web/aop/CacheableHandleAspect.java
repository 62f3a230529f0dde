/*
 * Intercepts methods carrying Spring's Cacheable annotation and keeps a Redis entry per call key
 * that only records whether the last run returned something. cacheHander builds a group name and a
 * key from the target class, method name and arguments, then reads Redis. The null marker
 * short-circuits to null, while any other state leads to proceed, which runs the target and
 * rewrites the entry. When nothing is cached and sync is set, syncProceed uses the static lockMap
 * so that one thread per key runs the target while the others wait on the cache. Order 1 puts this
 * aspect outside DynamicDataSourceAspect, which has order 2.
 */
package com.we.core.web.aop;

import com.we.core.common.util.Util;
import com.we.core.redis.IRedisDao;
import com.we.core.redis.util.RedisUniUtil;
import com.we.core.web.config.CacheConfig;
import com.we.core.web.util.CacheUtil;

import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * @ClassName: CacheableHandleAspect @Description: 缓存组件AOP
 */
@Component
@Aspect
@Order(1)
public class CacheableHandleAspect {
    
    @Autowired
    private IRedisDao redisDao;
    
    /**
     * Marker written when the target returned null or an empty string. While the entry lives,
     * reading it back makes every path return null without running the target.
     */
    public static final String CACHE_DEFAULT_VALUE = "【demo】:net";
    public static final String CACHE_STATUS_VALUE = "1";
    
    public static final String CACHE_LOCK = "1";
    
    /**
     * In-memory table of keys whose target call is in flight. A key is present only while its
     * holder runs proceed in syncProceed, and it is removed in the finally block.
     */
    public static ConcurrentHashMap<String, String> lockMap = new ConcurrentHashMap<String, String>();
    
    @Autowired
    private CacheConfig cacheConfig;
    
    @Around(value = "@annotation(org.springframework.cache.annotation.Cacheable)")
    @Order(1)
    public Object cacheHander(ProceedingJoinPoint pjp)
            throws Throwable {
        //参数
        Object[] params = pjp.getArgs();
        Signature signature = pjp.getSignature();
        MethodSignature methodSignature = (MethodSignature)signature;
        Method method = methodSignature.getMethod();
        Class<?> className = pjp.getTarget().getClass();
        String methodName = signature.getName();
        // 获取注解
        Cacheable cacheable = method.getAnnotation(Cacheable.class);
        // Example: value {"user"} gives "user~keys", while no value or an empty first entry gives
        // "default_key~keys".
        String groupName = (Util.isEmpty(cacheable.value())
                || Util.isEmpty(cacheable.value()[0]) ? "default_key"
                : cacheable.value()[0]) + "~keys";
        String cacheKey = CacheUtil.createCachedKey(className, methodName,
                params);
        // Both settings come from CacheConfig as strings, so a non-numeric value makes parseInt
        // throw NumberFormatException before Redis is touched.
        int nullCacheTime = Integer.parseInt(cacheConfig.getNullCacheTime());
        int syncWaitTime = Integer.parseInt(cacheConfig.getSyncWaitTime());
        boolean sync = cacheable.sync();
        
        //尝试从缓存中获取
        String resultStr = RedisUniUtil.get(redisDao, groupName, cacheKey);
        //缓存有的情况
        if (!Util.isEmpty(resultStr)) {
            if (CACHE_DEFAULT_VALUE.equals(resultStr)) {
                return null;
            }
            // A stored value other than the marker does not skip the call: proceed still runs the
            // target and rewrites the entry.
            return proceed(pjp,groupName,cacheKey,nullCacheTime,resultStr);
        }
        
        // 不同步到缓存
        if (!sync) {
            return proceed(pjp,groupName,cacheKey,nullCacheTime,"");
        }
        return syncProceed(pjp,groupName,cacheKey,syncWaitTime,nullCacheTime);
    }
    
    private Object syncProceed(final ProceedingJoinPoint pjp,final String groupName,
            final String cacheKey, final int syncWaitTime,final int nullCacheTime)
            throws Throwable {
        boolean lock = false;
        String resultStr;
        try {
            //尝试加锁  lockMap中不存在该key时加锁成功
            lock = !CACHE_LOCK.equals(lockMap
                    .putIfAbsent(cacheKey, CACHE_LOCK));
            //正常加了锁后
            if (lock) {
                return proceed(pjp,groupName,cacheKey,nullCacheTime,"");
            }
            //从缓存中获取
            resultStr = RedisUniUtil.get(redisDao, groupName, cacheKey);
            //线程等待再次从缓存中获取
            resultStr = CacheUtil.lineUp(redisDao, groupName, cacheKey,
                    syncWaitTime, resultStr);
            //缓存中为空值标记时返回空
            if (CACHE_DEFAULT_VALUE.equals(resultStr)) {
                return null;
            }
        } finally {
            // Only the thread that inserted the key removes it, so a waiter never frees a lock it
            // does not own, and an exception from the target still releases the key.
            if (lock) {
                lockMap.remove(cacheKey);
            }
        }
        // After the wait, a caller that found no marker runs the target here, outside the lock.
        return proceed(pjp,groupName,cacheKey,nullCacheTime,resultStr);
    }
    
    private Object proceed(final ProceedingJoinPoint pjp, 
            final String groupName,final String cacheKey, final int nullCacheTime
            ,String resultStr)
            throws Throwable {
        if (CACHE_DEFAULT_VALUE.equals(resultStr)) {
            return null;
        }
        Object resultObj = pjp.proceed();
        // The entry never holds the result itself. A non-empty result stores CACHE_STATUS_VALUE
        // and an empty one stores the marker, both with nullCacheTime as expiry.
        if (resultObj != null && !"".equals(resultObj)) {
            RedisUniUtil.setWithExpire(redisDao, groupName, cacheKey,
                    CACHE_STATUS_VALUE, nullCacheTime);
        }else{
            RedisUniUtil.setWithExpire(redisDao, groupName, cacheKey,
                    CACHE_DEFAULT_VALUE, nullCacheTime);
        }
        return resultObj;
    }
}
