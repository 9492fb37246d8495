/*
 * Library internal of Play services basement (its executor factory), written from its implementation
 * ExecutorFactory2. The name ExecutorFactory stands in the tree for a different class (transport-runtime's
 * executor module), so this one joins under its own name.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

interface ScheduledExecutorProvider {
    ScheduledExecutorService newScheduledExecutor(int corePoolSize, ThreadFactory factory, int priority);

    ExecutorService newSingleThreadExecutor(ThreadFactory factory, int priority);
}
