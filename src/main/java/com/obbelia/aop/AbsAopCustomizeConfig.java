/*
 * Supplies the annotation-driven decisions of AopCustomizeConfig and leaves only the environment
 * fallback, printResultByEnv, to subclasses. Both apiLogSupport and printResult get the
 * intercepted Method through signature, then look for ApiLog on the method first and on its
 * declaring class second.
 */
package com.obbelia.aop;

import com.obbelia.annotation.ApiLog;

import java.lang.reflect.Method;

import org.apache.commons.lang3.reflect.MethodUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.aop.aspectj.MethodInvocationProceedingJoinPoint;

public abstract class AbsAopCustomizeConfig implements AopCustomizeConfig {

    @Override
    public boolean apiLogSupport(ProceedingJoinPoint pjp) {
        MethodSignature signature = signature(pjp);
        Method method = signature.getMethod();

        // searchSupers is false, so only this method's own annotation counts, not one on a method
        // it overrides.
        ApiLog methodAnnotation = MethodUtils.getAnnotation(method, ApiLog.class, false, true);
        if (methodAnnotation != null) {
            return true;
        }
        ApiLog classAnnotation = method.getDeclaringClass().getAnnotation(ApiLog.class);
        return classAnnotation != null;
    }

    @Override
    public boolean ignoreParamType(Class clazz) {
        return false;
    }

    @Override
    public boolean printResult(ProceedingJoinPoint pjp) {
        MethodSignature signature = signature(pjp);
        Method method = signature.getMethod();

        ApiLog methodAnnotation = MethodUtils.getAnnotation(method, ApiLog.class, false, true);
        // A method-level ApiLog wins outright: when its printResult is false the class annotation
        // is never read, so class printResult=true with a bare method @ApiLog falls through to
        // printResultByEnv.
        if (methodAnnotation != null) {
            if (methodAnnotation.printResult()) {
                return true;
            }
            return printResultByEnv();
        }
        ApiLog classAnnotation = method.getDeclaringClass().getAnnotation(ApiLog.class);

        if (classAnnotation != null && classAnnotation.printResult()) {
            return true;
        }
        return printResultByEnv();
    }

    protected abstract boolean printResultByEnv();

    /**
     * Throws ClassCastException unless the join point is Spring's
     * MethodInvocationProceedingJoinPoint.
     */
    protected MethodSignature signature(ProceedingJoinPoint pjp) {
        MethodInvocationProceedingJoinPoint mpjp = (MethodInvocationProceedingJoinPoint)pjp;
        return (MethodSignature)mpjp.getSignature();
    }
}
