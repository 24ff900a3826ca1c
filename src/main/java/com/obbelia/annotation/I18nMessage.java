package com.obbelia.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 国际化消息的注解
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface I18nMessage {
    //中文
    String[] zh() default {""};

    //英文
    String[] en() default {""};

    //日文
    String[] ja() default {""};

}
