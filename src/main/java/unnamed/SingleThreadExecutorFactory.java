/*
 * Supplies executors that run tasks one at a time on a single thread made by the given
 * ThreadFactory, queuing any others.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class SingleThreadExecutorFactory implements ExecutorProvider {
    SingleThreadExecutorFactory(ExecutorProviderHolder holder) {}

    public static final ExecutorService createSingleThreadExecutor(int i, ThreadFactory threadFactory, int i2) {
        // Core and maximum size are both 1 and the queue is unbounded, so tasks run in order of
        // submission; allowCoreThreadTimeOut lets the idle thread end after 60 seconds.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue(), threadFactory);
        executor.allowCoreThreadTimeOut(true);
        // The wrapper hides the ThreadPoolExecutor, so callers cannot change its pool settings.
        return Executors.unconfigurableExecutorService(executor);
    }

    @Override
    public final ExecutorService createExecutor(ThreadFactory threadFactory, int priority) {
        return createSingleThreadExecutor(1, threadFactory, 1);
    }
}
