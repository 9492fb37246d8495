/*
 * Shares one session handler among concurrent requests for the same name, counting active users.
 * serve creates the handler on first use, handles the request on the given socket, and always
 * releases afterwards. When the count falls to zero the handler is shut down and dropped, so a
 * later request builds a new one. File-completion events from the handler go to a dispatcher that
 * hops to the main thread and passes them to every registered callback.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

final class SharedSession {
    private final AtomicInteger refCount = new AtomicInteger(0);
    private final List<FileCallback> listeners = new CopyOnWriteArrayList<>();
    private final FileCallback listener;
    private final String name;
    private final SessionConfig config;
    private volatile SessionHandler delegate;

    public SharedSession(String str, SessionConfig sessionConfig) {
        Checks.checkNotNull(str);
        this.name = str;
        Checks.checkNotNull(sessionConfig);
        this.config = sessionConfig;
        // The dispatcher wraps the same list object, so callbacks added to listeners later still
        // receive events.
        this.listener = new MainThreadDispatcher(str, this.listeners);
    }

    public int getRefCount() {
        return this.refCount.get();
    }

    private SessionHandler createDelegate() throws SessionException {
        SessionSource source = new SessionSource(this.name, this.config.sourceSettings, this.config.requestSettings);
        // The handler reads from a source built from the name and source/request settings and
        // writes to local storage at the config's target for this name.
        SessionHandler handler = new SessionHandler(source, new LocalStorage(this.config.targetFor(this.name), this.config.storageSettings));
        handler.setListener(this.listener);
        return handler;
    }

    private synchronized void ensureDelegate() throws SessionException {
        // Synchronized so two first requests cannot each build a handler; if creation throws, the
        // count is not incremented and serve exits before its try.
        this.delegate = this.delegate == null ? createDelegate() : this.delegate;
        this.refCount.incrementAndGet();
    }

    public void serve(ClientRequest request, Socket socket) throws SessionException, IOException {
        ensureDelegate();
        try {
            this.delegate.handle(request, socket);
        } finally {
            // The release in finally balances the increment from ensureDelegate even when handle
            // throws.
            release();
        }
    }

    private synchronized void release() {
        // Synchronized with ensureDelegate, so a request cannot pick up a handler between the
        // count reaching zero and its shutdown.
        if (this.refCount.decrementAndGet() <= 0) {
            this.delegate.shutdown();
            this.delegate = null;
        }
    }

    private static final class MainThreadDispatcher extends Handler implements FileCallback {
        private final List<FileCallback> listeners;
        private final String name;

        public MainThreadDispatcher(String str, List<FileCallback> list) {
            // Bound to the main looper, so handleMessage always runs on the main thread whichever
            // thread reports completion.
            super(Looper.getMainLooper());
            this.name = str;
            this.listeners = list;
        }

        @Override
        public void handleMessage(Message message) {
            // Iterating a copy-on-write list walks a snapshot, so callbacks may be added or
            // removed during dispatch.
            for (FileCallback fileCallback : this.listeners) {
                // Listeners receive the dispatcher's own name, not the name passed to
                // onFileCompleted.
                fileCallback.onFileCompleted((File) message.obj, this.name, message.arg1);
            }
        }

        @Override
        public void onFileCompleted(File file, String str, int i) {
            // The file and integer travel in the message's obj and arg1 fields, which
            // handleMessage reads back on the main thread.
            Message obtainMessage = obtainMessage();
            obtainMessage.arg1 = i;
            obtainMessage.obj = file;
            sendMessage(obtainMessage);
        }
    }
}
