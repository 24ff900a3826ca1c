/*
 * Logs through one SLF4J logger. Each message pattern is first passed to a CustomizeContext bean
 * when Spring holds one, and SLF4J then fills the {} placeholders from the arguments.
 */
package com.obbelia.util;

import com.obbelia.spring.CustomizeContext;
import com.obbelia.spring.SpringContextUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.helpers.MessageFormatter;

/**
 * 日志工具类，spring上下文中有CustomizeContext时，日志加上定制前缀
 */
public class LogUtil {
    private static final Logger log = LoggerFactory.getLogger(LogUtil.class);

    public static void info(String message, Object... args) {
        log.info(customize(message), args);
    }

    public static void warn(String message, Object... args) {
        log.warn(customize(message), args);
    }

    public static void error(String message, Object... args) {
        log.error(customize(message), args);
    }

    public static void error(Throwable e, String message, Object... args) {
        // The throwable goes in its own parameter so that SLF4J prints its stack trace, which is
        // why the message is formatted here with MessageFormatter instead of by the logger.
        log.error(MessageFormatter.arrayFormat(customize(message), args).getMessage(), e);
    }

    private static String customize(String message) {
        // Null when the context is missing or closed or has no such bean, so logging falls back to
        // the unchanged message.
        CustomizeContext customizeContext = SpringContextUtil.getBean(CustomizeContext.class);
        return customizeContext == null ? message : customizeContext.customizeLogPattern(message);
    }
}
