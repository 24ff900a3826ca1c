/*
 * Reads the HTTP request that Spring's RequestContextHolder binds to the current thread, and
 * exposes its locale and headers. Each read needs that binding on the calling thread.
 */
package com.obbelia.spring;

import com.obbelia.util.AssertUtil;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 请求工具类
 *
 */
public class RequestUtil {

    /**
     * 获取HttpServletRequest
     *
     * @return
     */
    public static HttpServletRequest getRequest() {
        ServletRequestAttributes attrs = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        // Null here means no request is bound to this thread, and it is checked before any request
        // is read.
        AssertUtil.notNull(attrs, "当前线程未绑定request上下文");
        return attrs.getRequest();
    }

    /**
     * 获取当前请求的Locale
     * @return
     */
    public static Locale getLocale() {
        return getRequest().getLocale();
    }

    /**
     * 根据key取header
     *
     * @param headerName
     * @return
     */
    public static String getHeader(String headerName) {
        // A blank name returns null without touching the request, so this works even with no bound
        // request.
        if (StringUtils.isBlank(headerName)) {
            return null;
        }
        return getRequest().getHeader(headerName);
    }

}
