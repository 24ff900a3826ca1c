/*
 * Enumerates the two sort keywords, each holding its lowercase text in key.
 */
package com.obbelia.constant;

/**
 * 排序关键字
 */
public enum SortKeywordEnum {

    ASC("asc"),

    DESC("desc");

    private String key;

    SortKeywordEnum(String key) {
        this.key = key;
    }
}
