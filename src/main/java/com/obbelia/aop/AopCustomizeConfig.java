package com.obbelia.aop;

import org.aspectj.lang.ProceedingJoinPoint;

/**
 * Hooks the logging aspect checks on each call; AbsAopCustomizeConfig provides annotation-based
 * defaults.
 */
public interface AopCustomizeConfig {
    /**
     * ApiLog 注解生效的配置
     * @param pjp
     * @return
     */
    boolean apiLogSupport(ProceedingJoinPoint pjp);

    /**
     * 打印 Param 时，忽略参数类型的判断，默认是不忽略，如果忽略则直接多打印
     * @param clazz
     * @return
     */
    boolean ignoreParamType(Class clazz);

    /**
     * 根据注解和环境配置，来判断是否打印result
     * @param pjp
     * @return
     */
    boolean printResult(ProceedingJoinPoint pjp);
}
