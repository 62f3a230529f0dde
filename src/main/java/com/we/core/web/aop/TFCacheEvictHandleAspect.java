/*
 * Runs a method annotated with TFCacheEvict and then deletes the Redis keys of the group named in
 * the annotation through RedisUtil.removeKeys. Eviction happens only after the method returns
 * normally. If proceed throws, the exception propagates and the group's keys are left in place.
 */
package com.we.core.web.aop;

import com.we.core.redis.IRedisDao;
import com.we.core.redis.util.RedisUtil;
import com.we.core.web.annotation.TFCacheEvict;

import java.lang.reflect.Method;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * @ClassName: TFCacheEvictHandleAspect   
 * @Description: 缓存删除拦截器   
 */
@Component
@Aspect
@Order(1)
public class TFCacheEvictHandleAspect {
	
    @Autowired
	private IRedisDao redisDao;
    
	@Around(value = "@annotation(com.we.core.web.annotation.TFCacheEvict)")
    @Order(1)
    public Object cacheHander(ProceedingJoinPoint pjp) throws Throwable {
	    Signature signature = pjp.getSignature();
	    MethodSignature methodSignature = (MethodSignature)signature;
	    Method method = methodSignature.getMethod();
	    TFCacheEvict tfCacheEvict = method.getAnnotation(TFCacheEvict.class);
	    String groupName = tfCacheEvict.groupName();
	    //先执行方法
	    Object result = pjp.proceed();
	    //再删除缓存
	    RedisUtil.removeKeys(redisDao, groupName);        
	    // The method's own result is returned unchanged after the keys are removed.
	    return result;
    }
}
