/*
 * A thread with its own looper and a handler made by createHandler on that thread. onThreadStart
 * runs on the thread before the looper, onThreadStop after it has quit. startWithHandler starts the
 * thread and returns its handler once it is ready; stopThread quits the looper.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

public abstract class BaseHandlerThread<H extends Handler> extends Thread {

    protected volatile H handler;
    protected volatile boolean isStarted;
    private final Object readyLock = new Object();
    private boolean ready;
    private Looper looper;

    public BaseHandlerThread(@NonNull String name) {
        super(name);
    }

    @NonNull
    protected abstract H createHandler();

    protected void onThreadStart() {
    }

    protected void onThreadStop() {
    }

    /**
     * Called on the thread for a message that carries no command of the subclass's own.
     */
    protected void processMessage() {
    }

    @Override
    public synchronized void start() {
        isStarted = true;
        super.start();
    }

    @Override
    public void run() {
        Looper.prepare();
        synchronized (readyLock) {
            looper = Looper.myLooper();
            handler = createHandler();
        }
        try {
            onThreadStart();
        } finally {
            synchronized (readyLock) {
                ready = true;
                readyLock.notifyAll();
            }
        }
        Looper.loop();
        onThreadStop();
    }

    /**
     * Blocks until the thread has made its handler and run onThreadStart.
     */
    public void waitUntilReady() {
        synchronized (readyLock) {
            while (!ready) {
                try {
                    readyLock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    @NonNull
    public H startWithHandler() {
        start();
        waitUntilReady();
        return handler;
    }

    public H getHandler() {
        return handler;
    }

    /**
     * Quits the looper once the messages already due are handled; onThreadStop then runs on the
     * thread and the thread ends.
     */
    public void stopThread() {
        synchronized (readyLock) {
            if (looper != null) {
                looper.quitSafely();
            }
        }
    }

    public void shutdown() {
        stopThread();
    }
}
