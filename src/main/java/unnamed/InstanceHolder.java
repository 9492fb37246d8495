/*
 * Holds the process-wide ExecutorProvider, which starts as a SingleThreadExecutorFactory; the
 * field is volatile, so every thread reads the latest value written.
 */
package unnamed;

public final class InstanceHolder {
    private static final ExecutorProvider defaultInstance = new SingleThreadExecutorFactory(null);
    private static volatile ExecutorProvider instance = defaultInstance;

    public static ExecutorProvider getInstance() {
        return instance;
    }
}
