/*
 * Serves methods annotated with TFCacheable from Redis, storing each result as JSON under a key
 * built from the target class, method name and arguments inside the annotation's group.
 * cacheHander resolves cache time, sync wait and null-cache time from the annotation, falling back
 * to CacheConfig. It then returns a cached value deserialized to the method's return type, or null
 * for the null marker. On a miss, proceed runs the target and writes the entry. When sync is on,
 * syncProceed uses the static lockMap so only one caller per key runs the target while the others
 * poll the cache.
 */
package com.we.core.web.aop;

import com.we.core.common.exception.impl.TimeoutException;
import com.we.core.common.util.ExceptionUtil;
import com.we.core.common.util.JsonUtil;
import com.we.core.common.util.Util;
import com.we.core.redis.IRedisDao;
import com.we.core.redis.util.RedisUniUtil;
import com.we.core.web.annotation.TFCacheable;
import com.we.core.web.config.CacheConfig;
import com.we.core.web.util.CacheUtil;

import java.lang.reflect.Method;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * @ClassName: TFCacheableHandleAspect   
 * @Description: 缓存查询拦截器   
 */
@Component
@Aspect
@Order(1)
public class TFCacheableHandleAspect {
	
    @Autowired
	private IRedisDao redisDao;

	/**
	 * Holds a key only while one thread is loading it. Being static and in memory, it coordinates
	 * callers inside one JVM only and is separate from the map in CacheableHandleAspect.
	 */
	public static ConcurrentHashMap<String, String> lockMap = new ConcurrentHashMap<String, String>();
	
    public static final String CACHE_LOCK = "1";
	
	/**
	 * Stored instead of JSON when the target returns null or an empty string, and kept for
	 * nullCacheTime, so repeated misses do not reach the target.
	 */
	public static final String CACHE_DEFAULT_VALUE = "【demo】:net";
	
	@Autowired
	private CacheConfig cacheConfig;

	/**
	 * 
	 * @Description:  切点扫描后方法执行前拦截到这里
	 * @param pjp
	 * @return
	 * @throws Throwable   
	 */
	@Around(value = "@annotation(com.we.core.web.annotation.TFCacheable)")
	@Order(1)
	public Object cacheHander(ProceedingJoinPoint pjp) throws Throwable {
	    	// 请求的参数
            Object[] params = pjp.getArgs();
            // 获取 hander 方法名称
            Signature signature = pjp.getSignature();
            // The settings below prefer the annotation when it is positive. cacheTime uses the
            // annotation array only if its first element is above 0, else
            // CacheConfig.getCacheTime(). syncWaitTime is given in seconds and multiplied by 1000,
            // so 3 becomes 3000 ms. nullCacheTime falls back to the configured value when it is 0
            // or less.
            MethodSignature methodSignature = (MethodSignature) signature;
            // 方法
            Method method = methodSignature.getMethod();
            // hander所在类名
            Class<?> className = pjp.getTarget().getClass();
            //方法名
            String methodName = signature.getName();
            //返回类型
            Class<?> returnType = methodSignature.getReturnType();
            //缓存key
            String cacheKey = CacheUtil.createCachedKey(className, methodName, params);
            // 获取注解
            TFCacheable tfCacheable = method.getAnnotation(TFCacheable.class);
            //缓存组名
            String groupName = tfCacheable.groupName();
            //缓存时间
            int[] cacheTime = tfCacheable.cacheTime()!=null && tfCacheable.cacheTime()[0]>0?tfCacheable.cacheTime():cacheConfig.getCacheTime();
            //是否同步到缓存
            boolean sync = tfCacheable.sync();
            //同步等待时间单位由秒变为毫秒
            int syncWaitTime = tfCacheable.syncWaitTime()<=0?Integer.parseInt(cacheConfig.getSyncWaitTime())*1000:tfCacheable.syncWaitTime()*1000;
            //空值缓存时间
            int nullCacheTime = tfCacheable.nullCacheTime()<=0?Integer.parseInt(cacheConfig.getNullCacheTime()):tfCacheable.nullCacheTime();
            
            //尝试从缓存中获取
            String resultStr = RedisUniUtil.get(redisDao, groupName, cacheKey);
            //缓存有的情况
            if (!Util.isEmpty(resultStr)) {
                if(CACHE_DEFAULT_VALUE.equals(resultStr)){
                    return null;
                }else{
                    // The JSON is read back using the method's declared return Class, which
                    // carries no generic type arguments.
                    return JsonUtil.fromJson(resultStr,returnType);
                }
            }else{
              //不同步到缓存  直接返回
                if (!sync) {
                    // Without sync, concurrent misses on the same key each run the target and each
                    // write the entry.
                    return proceed(pjp,cacheKey,groupName,cacheTime,nullCacheTime);
                }
                return syncProceed(pjp,returnType,cacheKey,groupName,cacheTime,syncWaitTime,nullCacheTime);
            }
	}
	
	private Object syncProceed(ProceedingJoinPoint pjp,Class<?> returnType,String cacheKey,String groupName,int[] cacheTime,int syncWaitTime,int nullCacheTime) throws Throwable{
	        boolean lock = false;
	        Object resultObj=null;
	        String resultStr=null;
	        try {
	            //尝试加锁  lockMap中不存在该key时加锁成功
	            lock = !CACHE_LOCK.equals(lockMap.putIfAbsent(cacheKey, CACHE_LOCK));
	            //正常加了锁后
	            if (lock) {
	                // The lock holder loads the value itself and writes it to Redis before the
	                // finally block frees the key.
	                return proceed(pjp,cacheKey,groupName,cacheTime,nullCacheTime);
	            }
	            //从缓存中获取
	            resultStr = RedisUniUtil.get(redisDao, groupName, cacheKey);
	            //线程等待再次从缓存中获取 等待时间为毫秒
	            resultStr = CacheUtil.lineUp(redisDao, groupName, cacheKey, syncWaitTime, resultStr);
	            //缓存中为空值标记时返回空
	            if (CACHE_DEFAULT_VALUE.equals(resultStr)) {
	                return null;
	            }
	            // A waiter that still finds nothing after lineUp gives up with TimeoutException
	            // instead of running the target itself.
	            if(Util.isEmpty(resultStr)){
	                throw new TimeoutException("访问超时，请重试");
	            }else {
	                resultObj = JsonUtil.fromJson(resultStr,returnType);
	            }
	        } finally {
	            // Only the inserting thread removes the key, so an exception from the target still
	            // frees it for later callers.
	            if (lock) {
	                lockMap.remove(cacheKey);
	            }
	        }
	        return resultObj;
	}
	
    private Object proceed(ProceedingJoinPoint pjp, String cacheKey,String groupName,int[] cacheTime,int nullCacheTime)
            throws Throwable {
        Object resultObj = pjp.proceed();
        // Null and empty-string results share the marker and nullCacheTime. Any other result is
        // stored as JSON for a time chosen by getCacheTime.
        if (resultObj == null || "".equals(resultObj)) {
            RedisUniUtil.setWithExpire(redisDao, groupName, cacheKey, CACHE_DEFAULT_VALUE, nullCacheTime);
        }else{
            RedisUniUtil.setWithExpire(redisDao, groupName, cacheKey, JsonUtil.toJson(resultObj), getCacheTime(cacheTime));
        }
        return resultObj;
	}
    

    /**
      * 获取配置时间
      * @param cacheTime 假如只有一个值的话就直接用了，如果有两个值则随机取一个值返回
      * @return
     */
    private int getCacheTime(int[] cacheTime) {
        // A single value is used as is. With {3000,5000}, nextInt(2000) gives 0..1999, and adding
        // min yields 3000..4999 seconds.
        if (cacheTime.length==1) {
            return cacheTime[0];
        }
        // Only the first two elements are read. In the range form max must exceed min, because
        // Random.nextInt throws IllegalArgumentException for a bound of zero or less.
        int min = cacheTime[0];
        int max = cacheTime[1];
        int cacheTimeInt = new Random().nextInt(max - min);
        cacheTimeInt += min;
        // This positivity check covers only the range form; a single value is returned as is, even
        // if it is 0 or negative.
        if (cacheTimeInt <= 0) {
            throw ExceptionUtil.bEx("没有配置默认缓存时间，请在配置！");
        }
        return cacheTimeInt;
    }
}
