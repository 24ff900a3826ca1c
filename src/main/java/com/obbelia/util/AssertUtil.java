/*
 * Guard checks that throw ServiceException with a formatted message when a condition fails;
 * notEmpty, notNull and isTrue all reduce to isFalse, which throws when its flag is true.
 */
package com.obbelia.util;

import com.obbelia.exception.ServiceException;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 断言工具类，断言失败时抛出ServiceException
 */
public class AssertUtil {

    public static void notEmpty(Object value, String message, Object... args) {
        // ObjectUtils.isEmpty treats null and empty strings, arrays, collections and maps as
        // empty.
        isFalse(ObjectUtils.isEmpty(value), message, args);
    }

    public static void notNull(Object value, String message, Object... args) {
        isFalse(value == null, message, args);
    }

    public static void isTrue(boolean value, String message, Object... args) {
        isFalse(!value, message, args);
    }

    public static void isFalse(boolean value, String message, Object... args) {
        if (value) {
            throw new ServiceException(message, args);
        }
    }
}
