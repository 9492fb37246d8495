/*
 * Library internal of transport-runtime (its package-private executor that logs what a task throws),
 * written from ExecutorFactory: runs each task on the wrapped executor; an exception a task throws is
 * logged and does not end the worker thread.
 */
package unnamed;

import android.util.Log;

import java.util.concurrent.Executor;

final class ExecutorWrapper implements Executor {
    private final Executor delegate;

    ExecutorWrapper(Executor delegate) {
        this.delegate = delegate;
    }

    @Override
    public void execute(Runnable command) {
        delegate.execute(() -> {
            try {
                command.run();
            } catch (Exception e) {
                Log.e("TransportRuntime.Executor", "Background execution failure.", e);
            }
        });
    }
}
