/*
 * Builds executors from a thread factory, ignoring the trailing int argument. The scheduled
 * executor always runs on a single pool thread. The single-thread executor lets its one thread
 * stop when idle. Both are wrapped so callers cannot reconfigure them.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class ExecutorFactory2 implements ScheduledExecutorProvider {
    @Override
    public final ScheduledExecutorService newScheduledExecutor(int corePoolSize, ThreadFactory factory, int unused) {
        // The pool is created with exactly one core thread whatever corePoolSize is passed, and
        // the unconfigurable wrapper keeps callers from changing that.
        return Executors.unconfigurableScheduledExecutorService(Executors.newScheduledThreadPool(1, factory));
    }

    @Override
    public final ExecutorService newSingleThreadExecutor(ThreadFactory factory, int unused) {
        // The queue is unbounded, so submissions never block or get rejected for capacity; tasks
        // simply wait behind the one worker in order.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(
                1,
                1,
                60,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue(),
                factory
        );

        // With core timeout enabled, the only thread exits after 60 idle seconds and a new one is
        // created on the next task, so an idle executor holds no thread.
        executor.allowCoreThreadTimeOut(true);
        return Executors.unconfigurableExecutorService(executor);
    }
}
