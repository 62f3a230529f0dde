/*
 * Sets and clears the data source type held by DataSourceContextHolder around calls to methods
 * whose class or method carries DataSource. Before advice reads the annotation value, passes it
 * with the join point through FieldsNameValue.dsValue, and stores the result. After advice clears
 * it whether the call returned or threw. Order 2 places this aspect inside the order-1 caching
 * aspects.
 */
package com.we.core.web.aop;

import com.we.core.db.ds.DataSource;
import com.we.core.db.ds.DataSourceContextHolder;

import java.lang.reflect.Method;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

// 切面处理
@Component
@Aspect
@Order(2)
public class DynamicDataSourceAspect {
    
    ///< 切类
    @Before("@within(com.we.core.db.ds.DataSource)")
    public void beforeClass(JoinPoint jp) {
        // The annotation is read from the runtime class of the target object.
        DataSource ds = jp.getTarget().getClass()
                .getAnnotation(DataSource.class);
        if (null != ds) { // 有该注解
            String value = ds.value();
            value = FieldsNameValue.dsValue(value, jp);
            DataSourceContextHolder.setDataSourceType(value);
        }
    }
    
    @After("@within(com.we.core.db.ds.DataSource)")
    public void afterClass(JoinPoint jp) {
        DataSourceContextHolder.clearDataSourceType();
    }
    
    ///<切方法
    @Before("@annotation(com.we.core.db.ds.DataSource)")
    public void beforeMethod(JoinPoint jp) {
        String methodName = jp.getSignature().getName();
        // getMethods lists only public methods, inherited ones included, and every same-named
        // method carrying the annotation sets the type in turn.
        Method[] methods = jp.getTarget().getClass().getMethods();
        for (Method method : methods) {
            if (method.getName().equals(methodName)) {
                DataSource ds = method.getAnnotation(DataSource.class);
                // 同名重载方法可能没有该注解
                if (null == ds) {
                    continue;
                }
                String value = ds.value();
                value = FieldsNameValue.dsValue(value, jp);
                DataSourceContextHolder.setDataSourceType(value);
            }
        }
    }
    
    @After("@annotation(com.we.core.db.ds.DataSource)")
    public void afterMethod(JoinPoint jp) {
        DataSourceContextHolder.clearDataSourceType();
    }
}
