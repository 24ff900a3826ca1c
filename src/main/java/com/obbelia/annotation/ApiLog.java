/*
 * Declares a runtime annotation for methods or types; printResult opts into printing results and
 * is off by default.
 */
package com.obbelia.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 控制日志打印的注解
 */
@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiLog {

    boolean printResult() default false;

}
