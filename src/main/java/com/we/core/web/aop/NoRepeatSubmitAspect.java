/*
 * Wraps each method marked @NoRepeatSubmit. It takes a Redis lock keyed by target class, method
 * name and argument JSON, and refuses the call with a ParamException while that lock exists.
 */
package com.we.core.web.aop;

import com.we.core.common.util.ExceptionUtil;
import com.we.core.redis.IRedisDao;
import com.we.core.web.util.CacheUtil;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * @ClassName: NoRepeatSubmitAspect
 * @Description: 防止重复提交拦截器
 */
@Component
@Aspect
@Order(1)
public class NoRepeatSubmitAspect {

    public static final String SUBMIT_LOCK = "1";

    @Autowired
    private IRedisDao redisDao;

    @Around(value = "@annotation(noRepeatSubmit)")
    public Object submitHander(ProceedingJoinPoint pjp, NoRepeatSubmit noRepeatSubmit) throws Throwable {
        // Equal arguments give the same key, so only an identical repeat is refused;
        // submit("A001") and submit("A002") lock separately.
        String lockKey = CacheUtil.createCachedKey(pjp.getTarget().getClass(),
                pjp.getSignature().getName(), pjp.getArgs());
        // key不存在时加锁, lockTime秒后自动失效, 不提前释放
        if (!redisDao.setnx(lockKey, SUBMIT_LOCK, noRepeatSubmit.lockTime())) {
            throw ExceptionUtil.pEx("请勿重复提交");
        }
        // The method runs only when this call created the lock, and its result or exception passes
        // through unchanged.
        return pjp.proceed();
    }
}
