/*
 * Each call returns a new ExecutorWrapper around its own single-thread executor.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Factory class to create {@link Executor}
 */
abstract class ExecutorFactory {
    static Executor createExecutor() {
        return new ExecutorWrapper(Executors.newSingleThreadExecutor());
    }
}
