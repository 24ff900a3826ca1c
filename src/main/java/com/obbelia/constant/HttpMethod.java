/*
 * HTTP request methods, with helpers that compare a constant's name to a string in all upper or
 * all lower case.
 */
package com.obbelia.constant;

import org.apache.commons.lang3.StringUtils;

public enum HttpMethod {
    GET,
    HEAD,
    POST,
    PUT,
    PATCH,
    DELETE,
    OPTIONS,
    TRACE;

    /**
     * 与小写形式相等
     * @param target 目标值
     * @return 相等返回true
     */
    public boolean lowercaseEquals(String target){
        if(StringUtils.isBlank(target)){
            return false;
        }
        return this.toString().toLowerCase().equals(target);
    }

    /**
     * 与原大写形式或小写形式相等
     * @param target 目标值
     * @return 相等返回true
     */
    public boolean nocaseEquals(String target){
        if(StringUtils.isBlank(target)){
            return false;
        }
        // Mixed case fails: GET matches "GET" and "get" but not "Get"; blank input returns false.
        return this.toString().equals(target) || lowercaseEquals(target);
    }
}
