/*
 * Checks the ThreadExecutor and ScheduledExecutor beans from one context. Tasks run on the default
 * pool or on a pool added by name, a duplicate name is refused, and an unknown pool name raises
 * ServiceException.
 */
package com.obbelia.thread;

import com.obbelia.exception.ServiceException;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

class ExecutorTest {

    private final AnnotationConfigApplicationContext context =
            new AnnotationConfigApplicationContext(ThreadExecutor.class, ScheduledExecutor.class);

    @Test
    void threadPools() throws Exception {
        ThreadExecutor executor = context.getBean(ThreadExecutor.class);
        // Counts two: one task on the default pool and one on the named pool added below.
        CountDownLatch latch = new CountDownLatch(2);
        executor.submit(latch::countDown);
        assertThat(executor.futureSubmit((Callable<Integer>) () -> 42).get(5, TimeUnit.SECONDS)).isEqualTo(42);

        // Arguments are the name, one core and one maximum thread, a sixty-second keep-alive and
        // an unbounded queue.
        ThreadConfiguration.Configuration conf = new ThreadConfiguration.Configuration("test_pool", 1, 1, 60L,
                TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        assertThat(executor.addNewPool(conf)).isTrue();
        // Adding a pool under a name that already exists returns false.
        assertThat(executor.addNewPool(conf)).isFalse();
        executor.submit(latch::countDown, "test_pool");
        assertThat(latch.await(5, TimeUnit.SECONDS)).isTrue();
        assertThatThrownBy(() -> executor.submit(latch::countDown, "no_pool")).isInstanceOf(ServiceException.class)
                .hasMessage("获取线程池为空，名称-no_pool");
    }

    @Test
    void scheduledPools() throws Exception {
        ScheduledExecutor executor = context.getBean(ScheduledExecutor.class);
        CountDownLatch once = new CountDownLatch(1);
        executor.schedule(10L, TimeUnit.MILLISECONDS, once::countDown);
        CountDownLatch repeated = new CountDownLatch(3);
        // No initial delay and a 10 ms period. Waiting for three runs shows the task repeats, and
        // cancel(false) stops it without interrupting a run in progress.
        ScheduledFuture future = executor.scheduleAtFixedRate(0L, 10L, TimeUnit.MILLISECONDS, repeated::countDown);
        assertThat(once.await(5, TimeUnit.SECONDS)).isTrue();
        assertThat(repeated.await(5, TimeUnit.SECONDS)).isTrue();
        future.cancel(false);
        // As with ThreadExecutor, a missing named pool makes scheduling fail.
        assertThatThrownBy(() -> executor.schedule("no_pool", 1L, TimeUnit.SECONDS, once::countDown))
                .isInstanceOf(ServiceException.class);
    }
}
