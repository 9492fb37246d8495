/*
 * Library internal of Play services basement: the constructor tag SingleThreadExecutorFactory takes
 * (InstanceHolder hands in null). It carries nothing.
 */
package unnamed;

final class ExecutorProviderHolder {
    private ExecutorProviderHolder() {
    }
}
