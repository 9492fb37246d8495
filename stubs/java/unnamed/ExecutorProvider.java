/*
 * Library internal of Play services basement (its pool-executor factory), written from its callers
 * SingleThreadExecutorFactory and InstanceHolder: makes the executor service for a thread factory.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;

public interface ExecutorProvider {
    ExecutorService createExecutor(ThreadFactory threadFactory, int priority);
}
