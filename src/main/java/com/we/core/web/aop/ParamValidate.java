/*
 * Validates the arguments of an intercepted call with the default Bean Validation validator and
 * turns any violation into an exception from ExceptionUtil.pEx. process first checks parameter
 * constraints declared on the method through Hibernate's ValidatorImpl. It then drops arguments
 * marked NotValid and null ones, gathers the rest together with every POJO or collection reachable
 * through their fields, and validates each object on its own. errorHandler is the single place
 * that raises the error, so the first failing stage stops the rest.
 */
package com.we.core.web.aop;

import com.we.core.common.util.CollectionUtil;
import com.we.core.common.util.ConvertUtil;
import com.we.core.common.util.ExceptionUtil;
import com.we.core.common.util.Util;
import com.we.core.web.annotation.NotValid;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;
import javax.validation.ValidatorFactory;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.reflect.MethodSignature;
import org.hibernate.validator.internal.engine.ValidatorImpl;
import org.nutz.lang.Mirror;

/**
 * 参数校验
 */
public class ParamValidate  {
    
    /**
     * Built once in the static block and shared by all instances. process casts it to
     * ValidatorImpl, so the default provider has to be Hibernate Validator, or the cast throws
     * ClassCastException.
     */
    private static Validator validator;
    
    static {
        ValidatorFactory factory = Validation.buildDefaultValidatorFactory();
        validator = factory.getValidator();
    }
    
 
    public void process(JoinPoint jp) throws Throwable {
       // 取参数
        Object[] args = jp.getArgs();
        if (Util.isEmpty(args)) {
            return;
        }
        Signature signature = jp.getSignature();
        MethodSignature methodSignature = (MethodSignature) signature;
        Method method = methodSignature.getMethod();
        Annotation[][] parameterAnnotations = method
                .getParameterAnnotations();
        //参数下标
        int index = 0;
        //2.对入参进行验证
        ValidatorImpl v = (ValidatorImpl) validator;
        // validateParameters checks the constraints declared on the parameters of method against
        // args, with jp.getThis() as the object the method is called on.
        Set<ConstraintViolation<Object>> errors = v
                .validateParameters(jp.getThis(),
                        method, args);
        errorHandler(errors);
        //3.对入参属性进行验证  --得递归排除不需要验证的东西
        List<Object> needValids = list4NeedValid(args, parameterAnnotations,
                index);
        // Arguments marked NotValid, and null ones, were dropped; if none are left there is nothing
        // to check.
        if(Util.isEmpty(needValids)){
            return;
        }
        //取属性
        List<Object> subAttris = list(needValids, Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()));
        // Each collected object, top-level arguments included, is validated separately, and the
        // loop stops at the first object that has a violation.
        for (Object needValid : subAttris) {
            errorHandler(validator.validate(needValid));
        }
    }
    
    /**
     * Returns the given objects plus, recursively, every field value that is a POJO or a
     * collection. A value already in seen is not descended into again, so cycles end.
     */
    private List<Object> list(List<Object> objects, Set<Object> seen){
        List<Object> result = CollectionUtil.list();
        result.addAll(objects);
        for (Object object : objects) {
            Mirror<Object> o  = Mirror.me(object);
            Field[] fields = o.getFields();
            //取属性
            for (Field field : fields) {
                Object value = o.getValue(object,field);
                Mirror<Object> f = Mirror.me(value);
                if(Util.isEmpty(f)){
                    continue;
                }
                // seen.add returns false for an object already visited by identity, which both
                // stops descent and keeps it from being added again. An identity set is used so
                // that equals overrides cannot merge distinct objects.
                if((f.isPojo() || f.isColl()) && seen.add(value)){
                    result.addAll(list(CollectionUtil.list(value), seen));
                }
            }
        }
        return result;
    }
    
    private void validEmpty(List<Object> needValids){
        //非空验证
        for (Object e : needValids) {
            String errorMsg = "参数不允许为空";
            if (Mirror.me(e).isInt()) {
                long value = ConvertUtil.obj2long(e);
                if (value < 0) {
                    throw ExceptionUtil.pEx(errorMsg);
                }
            }else{
                ExceptionUtil.checkEmpty(e, errorMsg);
            }
        }
    }
    
    private List<Object> list4NeedValid(Object[] args,
            Annotation[][] parameterAnnotations, int index) {
        List<Object> needValids = CollectionUtil.list();
        // index walks parameterAnnotations in step with args, so the i-th argument is judged by
        // the annotations of the i-th parameter.
        for (Object arg : args) {
            if (needValid(parameterAnnotations[index++]) && arg != null) {
                needValids.add(arg);
            }
        }
        return needValids;
    }
    
    /**
     * Returns false only when a NotValid annotation is present; a parameter with no annotations,
     * or with only other ones, is validated.
     */
    private boolean needValid(Annotation[] annotations) {
        if (Util.isEmpty(annotations)) {
            return true;
        }
        for (Annotation annotation : annotations) {
            if (annotation instanceof NotValid) {
                return false;
            }
        }
        return true;
    }
    
    private Set<ConstraintViolation<Object>> valid(Object obj) throws Throwable{
        if (Util.isEmpty(obj)) {
            return null;
        }
        Set<ConstraintViolation<Object>> errors = validator
                .validate(obj);
        return errors;
    }
    
    public void errorHandler(Set<ConstraintViolation<Object>> errors) {
        if (Util.isEmpty(errors)) {
            return;
        }
        // Example: a single violation with path age and message too small gives the text
        // 校验错误:age_too small; and several violations are joined in the set's iteration order.
        StringBuilder sb = new StringBuilder("校验错误:");
        for (ConstraintViolation<Object> constraintViolation : errors) {
            sb.append(constraintViolation.getPropertyPath()).append("_")
                    .append(constraintViolation.getMessage()).append(";");
        }
        throw ExceptionUtil.pEx(sb.toString());
    }
}
