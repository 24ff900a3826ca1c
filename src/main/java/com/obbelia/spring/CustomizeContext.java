/*
 * Keeps a request number and a task number for each thread and puts whichever are set in front of
 * log text. As a Spring component it is one shared instance, and the ThreadLocal fields keep each
 * thread's values apart. Pair each set with its remove, since a pooled thread otherwise keeps its
 * old value.
 */
package com.obbelia.spring;

import com.obbelia.exception.ServiceException;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Component
public class CustomizeContext {

    private ThreadLocal<String> requestSeqThreadLocal = new ThreadLocal<>();

    public ThreadLocal<String> getRequestSeqThreadLocal() {
        return requestSeqThreadLocal;
    }

    private ThreadLocal<String> taskSeqThreadLocal = new ThreadLocal<>();

    public ThreadLocal<String> getTaskSeqThreadLocal() {
        return taskSeqThreadLocal;
    }

    /**
     * 定制日志前缀
     *
     * @return
     */
    public String customizeLogPattern(String pattern) {
        // Null or blank input becomes empty, so with no numbers set the result is an empty string.
        pattern = StringUtils.isBlank(pattern) ? "" : pattern;
        String requestSeq = requestSeqThreadLocal.get();
        if (StringUtils.isNotBlank(requestSeq)) {
            pattern = "请求号-【" + requestSeq + "】，" + pattern;
        }
        String taskSeq = taskSeqThreadLocal.get();
        if (StringUtils.isNotBlank(taskSeq)) {
            // Added after the request prefix, so the task prefix comes first. For example, pattern
            // "x", request "R1" and task "T1" give "任务号-【T1】，请求号-【R1】，x".
            pattern = "任务号-【" + taskSeq + "】，" + pattern;
        }
        return pattern;
    }

    public void setRequestSeq(String requestSeq) {
        if (StringUtils.isBlank(requestSeq)) {
            throw new ServiceException("请求序号不能为空！");
        }
        requestSeqThreadLocal.set(requestSeq);
    }

    public void removeRequestSeq() {
        requestSeqThreadLocal.remove();
    }

    public void setTaskSeq(String taskSeq) {
        if (StringUtils.isBlank(taskSeq)) {
            throw new ServiceException("任务号不能为空！");
        }
        taskSeqThreadLocal.set(taskSeq);
    }

    public void removeTaskSeq() {
        taskSeqThreadLocal.remove();
    }

}
