/*
 * Serializes objects to JSON with one shared Jackson mapper and turns a failure into a
 * ServiceException that names the object.
 */
package com.obbelia.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.obbelia.exception.ServiceException;

/**
 * json工具类
 */
public class JsonUtil {
    /**
     * A configured ObjectMapper can be shared across threads, so one static instance serves all
     * calls.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    public static String toString(Object object) {
        try {
            return OBJECT_MAPPER.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            throw new ServiceException(e, "对象转json失败！-{}", object);
        }
    }
}
