/*
 * Keeps named ScheduledThreadPoolExecutor instances in a ConcurrentHashMap and schedules Runnables
 * on them by name. After Spring builds the bean, the init hook registers a pool from the default
 * scheduled configuration, so the overloads without a pool name work from then on. Each schedule
 * method checks its arguments, looks the pool up by name and hands the task to that executor.
 * Registration and both destroy methods synchronize on this object, while lookups read the map
 * without the lock.
 */
package com.obbelia.thread;

import com.obbelia.exception.ServiceException;
import com.obbelia.function.FBiConsumer;
import com.obbelia.langwrapper.WMap;
import com.obbelia.util.AssertUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ScheduledExecutor {

    private static final Logger log = LoggerFactory.getLogger(ThreadExecutor.class);

    /**
     * Maps a pool name to its executor. ConcurrentHashMap.get throws on a null key, which is why
     * callers check the name first.
     */
    private Map<String, ScheduledThreadPoolExecutor> threadPoolsMap = new ConcurrentHashMap<>();

    /**
     * Runs once after injection, when the map is still empty. A false result ends in
     * ServiceException, which aborts the bean's creation.
     */
    @PostConstruct
    public void initDefaultScheduledPoolExecutor() {
        log.info("初始化默认调度线程池。。。");
        if (!addNewPool(getDefaultConf())) {
            throw new ServiceException("初始化默认调度线程池出错！");
        }
        log.info("初始化默认调度线程池完毕");
    }

    /**
     * The executor is built before the name is checked, so if the name is already taken this
     * returns false and the new executor is not stored.
     */
    public boolean addNewPool(ThreadConfiguration.Configuration configuration) {
        return addNewPool(configuration.getScheduledThreadpoolName(), getByConfiguration(configuration));
    }

    public ScheduledThreadPoolExecutor getByConfiguration(ThreadConfiguration.Configuration configuration) {
        AssertUtil.notNull(configuration, "配置参数不能为空！");
        // The Integer count is unboxed here, so a null count throws NullPointerException. The
        // default gives a core size of 50.
        return new ScheduledThreadPoolExecutor(configuration.getScheduledThreadCount());
    }

    /**
     * Synchronized so that the containsKey check and the put cannot interleave with another
     * registration or a destroy. An existing pool is never replaced.
     */
    public synchronized boolean addNewPool(String poolName, ScheduledThreadPoolExecutor executor) {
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
        return ThreadConfiguration.getDefaultScheduledConfiguration();
    }

    public ScheduledThreadPoolExecutor getPoolByName(String poolName) {
        AssertUtil.notEmpty(poolName, "线程池名不能为空！");
        return threadPoolsMap.get(poolName);
    }

    public <T extends Runnable> ScheduledFuture schedule(Long initialDelay, TimeUnit unit, T t) {
        AssertUtil.isFalse(
                t == null
                        || initialDelay == null
                        || unit == null,
                "参数不能为空！");
        // The pool name is read from the mutable default scheduled configuration on every call, so
        // setting a new name on it redirects later calls.
        return schedule(getDefaultConf().getScheduledThreadpoolName(), initialDelay, unit, t);
    }

    public <T extends Runnable> ScheduledFuture schedule(String poolName, Long initialDelay, TimeUnit unit, T t) {
        AssertUtil.isFalse(t == null
                || initialDelay == null
                || unit == null
                || StringUtils.isBlank(poolName),
                "参数不能为空！");
        ScheduledThreadPoolExecutor poolByName = getPoolByName(poolName);
        AssertUtil.notNull(poolByName, "获取线程池为空，名称-{}", poolName);
        return poolByName.schedule(t, initialDelay, unit);
    }

    public <T extends Runnable> ScheduledFuture scheduleAtFixedRate(Long initialDelay, Long period, TimeUnit unit, T t) {
        AssertUtil.isFalse(
                t == null
                        || initialDelay == null
                        || period == null
                        || unit == null,
                "参数不能为空！");
        return scheduleAtFixedRate(getDefaultConf().getScheduledThreadpoolName(), initialDelay, period, unit, t);
    }

    public <T extends Runnable> ScheduledFuture scheduleAtFixedRate(String poolName, Long initialDelay, Long period, TimeUnit unit, T t) {
        AssertUtil.isFalse(
                t == null
                        || initialDelay == null
                        || period == null
                        || unit == null
                        || StringUtils.isBlank(poolName),
                "参数不能为空！");
        ScheduledThreadPoolExecutor poolByName = getPoolByName(poolName);
        AssertUtil.notNull(poolByName, "获取线程池为空，名称-{}", poolName);
        // Start times are fixed from the first run. With initialDelay 1, period 5 in seconds and a
        // task that takes 2 seconds, runs start at 1, 6 and 11. If a run throws, later runs are
        // not scheduled.
        return poolByName.scheduleAtFixedRate(t, initialDelay, period, unit);
    }

    public <T extends Runnable> ScheduledFuture scheduleWithFixedDelay(Long initialDelay, Long period, TimeUnit unit, T t) {
        AssertUtil.isFalse(
                t == null
                        || initialDelay == null
                        || period == null
                        || unit == null,
                "参数不能为空！");
        return scheduleWithFixedDelay(getDefaultConf().getScheduledThreadpoolName(), initialDelay, period, unit, t);
    }

    public <T extends Runnable> ScheduledFuture scheduleWithFixedDelay(String poolName, Long initialDelay, Long period, TimeUnit unit, T t) {
        AssertUtil.isFalse(
                t == null
                        || initialDelay == null
                        || period == null
                        || unit == null
                        || StringUtils.isBlank(poolName),
                "参数不能为空！");
        ScheduledThreadPoolExecutor poolByName = getPoolByName(poolName);
        AssertUtil.notNull(poolByName, "获取线程池为空，名称-{}", poolName);
        // The period counts from the end of one run to the start of the next. With the same 1, 5
        // and a 2-second task, runs start at 1, 8 and 15.
        return poolByName.scheduleWithFixedDelay(t, initialDelay, period, unit);
    }

    /**
     * shutdown refuses new tasks and does not wait. Once the map is cleared, every later schedule
     * call fails the not-null check until a pool is added again.
     */
    public synchronized void destoryPool() {
        WMap.of(threadPoolsMap).consume(new FBiConsumer<String, ScheduledThreadPoolExecutor>() {
            @Override
            public void consume(String s, ScheduledThreadPoolExecutor scheduledThreadPoolExecutor) {
                scheduledThreadPoolExecutor.shutdown();
            }
        });
        threadPoolsMap.clear();
    }

    /**
     * Both lookups and the removal run under the lock that addNewPool also takes. An unknown name
     * does nothing, and a blank one hits the notEmpty assertion.
     */
    public synchronized void destoryPool(String poolName) {
        if (getPoolByName(poolName) != null) {
            getPoolByName(poolName).shutdown();
            threadPoolsMap.remove(poolName);
        }
    }


}
