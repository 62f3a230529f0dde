package com.we.core.web.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 
 * 该方法是否开启cache,未开启的缓存方法在更新时也不更新
 * 
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented
public @interface TFCacheable {

    /**
     * 缓存方法组
     */
    String groupName() default "";

    /**
      * <p>具体用法如下</p>
      * <p>@TFCacheable(cacheTime = {3600})            缓存3600秒</p>
      * <p>@TFCacheable(cacheTime = {3000,5000})            缓存3000秒到5000秒之间</p> 
      * <p>缓存时间(秒)</p>
      */
    int[] cacheTime() default { 0 };

    /**
     * 是否锁同步到缓存>默认开启 
      */
    boolean sync() default true;

    /**
    * <p>该参数只对同步有效，<br>
    * 该字段表示 如果用上面的默认时间的话（没有配置或配置是小于0），会取配置文件的时间{cache.syncWaitTime},否则 ，采用本注解的配置</p>
    * <p>获取同步锁后，等待多少秒后如果还没有获取到数据，放弃等待</p>  
      */
    int syncWaitTime() default 0;

    /**
     * <p>空值缓存时间</p>
     * <p>{cache.nullCacheTime} 和本注解相同</p>
     * <p>如果设置为<=0 则该参数无效 采用cache.nullCacheTime的默认配置</p>
     * <p>单位(秒)</p>
     */
    int nullCacheTime() default 0;

}
