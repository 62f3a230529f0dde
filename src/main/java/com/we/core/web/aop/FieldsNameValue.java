/*
 * Turns a data source value written in an annotation into a name for the intercepted call. A
 * #{...} value is looked up first as a parameter name and then as a field of the same name on the
 * arguments, in order. Any other value is returned as it is.
 */
package com.we.core.web.aop;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.nutz.lang.Mirror;

/**
 * 解析注解中按参数取值的写法
 */
public class FieldsNameValue {

    /**
     * 数据源名: 原样返回; 写作 #{name} 时取方法参数name的值,
     * 没有该参数时取第一个有name字段的参数的该字段值
     */
    public static String dsValue(String value, JoinPoint jp) {
        if (!value.startsWith("#{") || !value.endsWith("}")) {
            return value;
        }
        // For "#{db}" this gives db.
        String name = value.substring(2, value.length() - 1);
        Object[] args = jp.getArgs();
        String[] names = ((MethodSignature) jp.getSignature()).getParameterNames();
        for (int i = 0; i < names.length; i++) {
            if (name.equals(names[i])) {
                return toString(args[i]);
            }
        }
        // No parameter has that name, so each argument is searched for a field of that name.
        // DataSourceTest's byField(User) resolves "#{name}" to user.name this way.
        for (Object arg : args) {
            Mirror<Object> mirror = Mirror.me(arg);
            if (mirror == null) {
                continue;
            }
            try {
                return toString(mirror.getValue(arg, mirror.getField(name)));
            } catch (NoSuchFieldException e) {
                // 该参数没有此字段
            }
        }
        // Neither a parameter nor any argument's field matched.
        return null;
    }

    private static String toString(Object obj) {
        return obj == null ? null : obj.toString();
    }
}
