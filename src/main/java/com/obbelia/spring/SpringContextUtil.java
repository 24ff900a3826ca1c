/*
 * Keeps the Spring application context in a static field so that code outside the container can
 * look up beans. Spring fills the field when it creates this component, and lookups made before
 * then return null.
 */
package com.obbelia.spring;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 保存spring上下文，供非bean类获取bean
 */
@Component
public class SpringContextUtil implements ApplicationContextAware {

    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        SpringContextUtil.applicationContext = applicationContext;
    }

    public static ApplicationContext getApplicationContext() {
        return applicationContext;
    }

    /**
     * 无上下文（或上下文已关闭）、无此bean时返回null
     */
    public static <T> T getBean(Class<T> clazz) {
        if (applicationContext == null) {
            return null;
        }
        try {
            return applicationContext.getBean(clazz);
        } catch (BeansException | IllegalStateException e) {
            return null;
        }
    }
}
