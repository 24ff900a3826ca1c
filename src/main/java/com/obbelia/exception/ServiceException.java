/*
 * Unchecked business exception whose message is built by filling each {} placeholder, in order,
 * from the given arguments.
 */
package com.obbelia.exception;

import org.slf4j.helpers.MessageFormatter;

/**
 * 业务异常，消息中的{}按顺序由参数填充
 */
public class ServiceException extends RuntimeException {

    public ServiceException(String message, Object... args) {
        super(MessageFormatter.arrayFormat(message, args).getMessage());
    }

    /**
     * Formats the message the same way and also keeps the underlying exception as the cause.
     */
    public ServiceException(Throwable cause, String message, Object... args) {
        super(MessageFormatter.arrayFormat(message, args).getMessage(), cause);
    }
}
