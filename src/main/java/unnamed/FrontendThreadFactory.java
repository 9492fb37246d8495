/*
 * Wraps the JDK default thread factory and gives every thread it creates one fixed name; all other
 * thread settings come from the default factory.
 */
package unnamed;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

final class FrontendThreadFactory implements ThreadFactory {
    private final ThreadFactory delegate;

    FrontendThreadFactory(ClientHolder client) {
        this.delegate = Executors.defaultThreadFactory();
    }

    @Override
    public final Thread newThread(Runnable r) {
        Thread thread = this.delegate.newThread(r);
        thread.setName("ScionFrontendApi");
        return thread;
    }
}
