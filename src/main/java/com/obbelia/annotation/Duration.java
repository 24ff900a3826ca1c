/*
 * Declares a runtime method annotation with a printParam flag that defaults to true.
 */
package com.obbelia.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 统计方法执行时长的注解
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Duration {

    boolean printParam() default true;

}
