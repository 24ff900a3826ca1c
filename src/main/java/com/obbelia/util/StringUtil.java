/*
 * Null-safe string helpers built on Commons Lang: null becomes an empty string, a suffix is
 * appended only to text that is not blank, and the first character is lower-cased.
 */
package com.obbelia.util;

import org.apache.commons.lang3.StringUtils;

/**
 * 字符串工具类
 */
public class StringUtil {

    public static String nullToEmpty(String text) {
        return StringUtils.defaultString(text);
    }

    /**
     * text非空白时拼接suffix，否则返回空字符串
     */
    public static String notBlankThenAdd(String text, String suffix) {
        return StringUtils.isBlank(text) ? "" : text + suffix;
    }

    public static String lowerCaseFirstChar(String text) {
        return StringUtils.uncapitalize(text);
    }
}
