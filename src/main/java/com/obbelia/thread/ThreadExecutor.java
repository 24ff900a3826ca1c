/*
 * Keeps named ThreadPoolExecutor instances in a ConcurrentHashMap and runs Runnable or Callable
 * tasks on them by name. After Spring builds the bean, the init hook registers the
 * default-configuration pool that the nameless overloads use. Registration and destruction
 * synchronize on this object; lookups and submissions do not.
 */
package com.obbelia.thread;

import com.obbelia.exception.ServiceException;
import com.obbelia.function.FBiConsumer;
import com.obbelia.langwrapper.WMap;
import com.obbelia.util.AssertUtil;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 线程执行器
 */
@Component
public class ThreadExecutor {

    private static final Logger log = LoggerFactory.getLogger(ThreadExecutor.class);

    private Map<String, ThreadPoolExecutor> threadPoolsMap = new ConcurrentHashMap<>();

    @PostConstruct
    public void initDefaultPoolExecutor() {
        log.info("初始化默认线程池。。。");
        // False here means a pool with the default name already exists. The ServiceException then
        // aborts the bean's creation.
        if (!addNewPool(getDefaultConf())) {
            throw new ServiceException("初始化默认调度线程池出错！");
        }
        log.info("初始化默认线程池完毕");
    }

    /**
     * The executor is built before the name check, so a taken name returns false and the new
     * executor is not stored.
     */
    public boolean addNewPool(ThreadConfiguration.Configuration configuration) {
        return addNewPool(configuration.getThreadpoolName(), getByConfiguration(configuration));
    }

    public ThreadPoolExecutor getByConfiguration(ThreadConfiguration.Configuration configuration) {
        AssertUtil.notNull(configuration, "配置参数不能为空！");
        // The Integer counts are unboxed, so a null count throws NullPointerException. The
        // defaults give 10 core threads, 320 max and a 60-second keep-alive.
        return new ThreadPoolExecutor(
                configuration.getCoreThreadCount(),
                configuration.getMaxThreadCount(),
                configuration.getKeepAliveTime(),
                configuration.getTimeUnit(),
                configuration.getWorkQueue());
    }

    /**
     * Under the lock, two registrations of the same name cannot both succeed, and an existing pool
     * is never replaced.
     */
    public synchronized boolean addNewPool(String poolName, ThreadPoolExecutor executor) {
        AssertUtil.isFalse(
                StringUtils.isBlank(poolName)
                        || executor == null,
                "配置参数不能为空!"
        );
        if (threadPoolsMap.containsKey(poolName)) {
            log.error("已有同名线程池，名称-{}", poolName);
            return false;
        }
        threadPoolsMap.put(poolName, executor);
        return true;
    }

    public boolean hasPool(String poolName) {
        if (StringUtils.isBlank(poolName)) {
            return false;
        }
        return threadPoolsMap.get(poolName) != null;
    }

    public ThreadConfiguration.Configuration getDefaultConf() {
        return ThreadConfiguration.getDefaultConfiguration();
    }

    public ThreadPoolExecutor getPoolByName(String poolName) {
        AssertUtil.notEmpty(poolName, "线程池名不能为空！");
        return threadPoolsMap.get(poolName);
    }

    public <T extends Runnable> void submit(T t) {
        String threadpoolName = getDefaultConf().getThreadpoolName();
        submit(t, threadpoolName);
    }

    public <T extends Runnable> void submit(T t, String poolName) {
        AssertUtil.isFalse(t == null || StringUtils.isBlank(poolName),
                        "参数不能为空！");
        ThreadPoolExecutor poolByName = getPoolByName(poolName);
        AssertUtil.notNull(poolByName, "获取线程池为空，名称-{}", poolName);
        // The Future returned by submit is dropped, so an exception thrown by the task stays
        // inside it and never reaches the caller.
        poolByName.submit(t);
    }

    public <T extends Callable> Future futureSubmit(T t) {
        String threadpoolName = getDefaultConf().getThreadpoolName();
        return futureSubmit(t, threadpoolName);
    }

    public <T extends Callable> Future futureSubmit(T t, String poolName) {
        AssertUtil.isFalse(t == null || StringUtils.isBlank(poolName),
                        "参数不能为空！");
        ThreadPoolExecutor poolByName = getPoolByName(poolName);
        AssertUtil.notNull(poolByName, "获取线程池为空，名称-{}", poolName);
        // Calling get on this Future blocks until the task finishes and rethrows a task failure
        // wrapped in ExecutionException.
        return poolByName.submit(t);
    }

    public synchronized void destoryPool() {
        WMap.of(threadPoolsMap).consume(new FBiConsumer<String, ThreadPoolExecutor>() {
            @Override
            public void consume(String s, ThreadPoolExecutor threadPoolExecutor) {
                threadPoolExecutor.shutdown();
            }
        });
        // After clearing, submissions fail the not-null check until a pool is registered again.
        threadPoolsMap.clear();
    }

    public synchronized void destoryPool(String poolName) {
        // Runs under the same lock as addNewPool. An unknown name does nothing.
        if (getPoolByName(poolName) != null) {
            getPoolByName(poolName).shutdown();
            threadPoolsMap.remove(poolName);
        }
    }

    public int getQueneSize(String poolName) {
        // For an unknown name, getPoolByName returns null and this line throws
        // NullPointerException.
        return getPoolByName(poolName).getQueue().size();
    }


}
