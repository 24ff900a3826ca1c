/*
 * Holds the static thread-pool defaults and the Configuration value type that carries them. One
 * constructor fills the plain pool settings that ThreadExecutor reads; the other fills only the
 * scheduled name and thread count that ScheduledExecutor reads, and each leaves the other group
 * null. Both default Configuration objects are public, static and mutable, so setters called on
 * them change what later default lookups see.
 */
package com.obbelia.thread;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 线程配置
 */
public class ThreadConfiguration {

    public static String defaultThreadpoolName = "default_threadpool";

    private static int defaultCoreThreadCount = 10;

    private static int defaultMaxThreadCount = 320;

    /**
     * Paired with timeUnit: threads above the core count exit after 60 seconds idle.
     */
    private static Long keepAliveTime = 60L;

    private static TimeUnit timeUnit = TimeUnit.SECONDS;

    private static int defaultAppendCoreThreadCount = 50;

    private static int defaultAppendMaxThreadCount = 150;

    /**
     * A LinkedBlockingQueue built without a capacity accepts every offer, so an executor on it
     * queues extra tasks instead of starting threads beyond the core count of 10. This single
     * queue object goes to every executor built from DEFAULT_CONFIG.
     */
    private static BlockingQueue<Runnable> defaultWorkQueue = new LinkedBlockingQueue<>();

    /**
     * Static fields initialize in textual order, so this must stay below the fields it reads.
     * Moved above them, it would capture null and zero values.
     */
    public static Configuration DEFAULT_CONFIG =
            new Configuration(defaultThreadpoolName,
                    defaultCoreThreadCount,
                    defaultMaxThreadCount,
                    keepAliveTime,
                    timeUnit,
                    defaultWorkQueue
            );

    public static Configuration getDefaultConfiguration() {
        return DEFAULT_CONFIG;
    }

    public static String defaultScheduledThreadpoolName = "default_schedule_threadpool";

    private static int defaultScheduledThreadCount = 50;

    /**
     * The same ordering rule applies: the name and the count of 50 are declared just above.
     */
    public static Configuration DEFAULT_SCHEDULED_CONFIG =
            new Configuration(defaultScheduledThreadpoolName, defaultScheduledThreadCount);

    public static Configuration getDefaultScheduledConfiguration() {
        return DEFAULT_SCHEDULED_CONFIG;
    }

    public static class Configuration {

        /**
         * Scheduled form: only the name and thread count are set.
         */
        public Configuration(String scheduledThreadpoolName, Integer scheduledThreadCount) {
            this.scheduledThreadpoolName = scheduledThreadpoolName;
            this.scheduledThreadCount = scheduledThreadCount;
        }

        /**
         * Plain pool form: the scheduled name and count stay null.
         */
        public Configuration(String threadpoolName, Integer coreThreadCount, Integer maxThreadCount, Long keepAliveTime, TimeUnit timeUnit, BlockingQueue<Runnable> workQueue) {
            this.threadpoolName = threadpoolName;
            this.coreThreadCount = coreThreadCount;
            this.maxThreadCount = maxThreadCount;
            this.keepAliveTime = keepAliveTime;
            this.timeUnit = timeUnit;
            this.workQueue = workQueue;
        }

        /**
         * Read by ThreadExecutor. These are null in configurations made with the two-argument
         * constructor, and the ThreadPoolExecutor constructor then throws NullPointerException
         * when it unboxes the counts.
         */
        private String threadpoolName;

        private Integer coreThreadCount;

        private Integer maxThreadCount;

        private Long keepAliveTime;

        private TimeUnit timeUnit;

        private BlockingQueue<Runnable> workQueue;

        /**
         * Read by ScheduledExecutor. A null count here fails when it is unboxed to build the
         * scheduled executor.
         */
        private String scheduledThreadpoolName;

        private Integer scheduledThreadCount;

        public String getThreadpoolName() {
            return threadpoolName;
        }

        public void setThreadpoolName(String threadpoolName) {
            this.threadpoolName = threadpoolName;
        }

        public Integer getCoreThreadCount() {
            return coreThreadCount;
        }

        public void setCoreThreadCount(Integer coreThreadCount) {
            this.coreThreadCount = coreThreadCount;
        }

        public Integer getMaxThreadCount() {
            return maxThreadCount;
        }

        public void setMaxThreadCount(Integer maxThreadCount) {
            this.maxThreadCount = maxThreadCount;
        }

        public Long getKeepAliveTime() {
            return keepAliveTime;
        }

        public void setKeepAliveTime(Long keepAliveTime) {
            this.keepAliveTime = keepAliveTime;
        }

        public TimeUnit getTimeUnit() {
            return timeUnit;
        }

        public void setTimeUnit(TimeUnit timeUnit) {
            this.timeUnit = timeUnit;
        }

        public BlockingQueue<Runnable> getWorkQueue() {
            return workQueue;
        }

        public void setWorkQueue(BlockingQueue<Runnable> workQueue) {
            this.workQueue = workQueue;
        }

        public String getScheduledThreadpoolName() {
            return scheduledThreadpoolName;
        }

        public void setScheduledThreadpoolName(String scheduledThreadpoolName) {
            this.scheduledThreadpoolName = scheduledThreadpoolName;
        }

        public Integer getScheduledThreadCount() {
            return scheduledThreadCount;
        }

        public void setScheduledThreadCount(Integer scheduledThreadCount) {
            this.scheduledThreadCount = scheduledThreadCount;
        }

    }
}
