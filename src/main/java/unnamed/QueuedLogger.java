/*
 * Records logging calls as SubstituteLoggingEvent objects on a queue supplied by the caller
 * instead of writing them out. Each event carries the call time, the level, the SubstituteLogger
 * given at construction and its name read once in the constructor, the message, any arguments and
 * throwable, and the calling thread's name.
 */
package unnamed;

import org.slf4j.Marker;
import org.slf4j.event.Level;
import org.slf4j.event.SubstituteLoggingEvent;
import org.slf4j.helpers.SubstituteLogger;

import java.util.Queue;

public class QueuedLogger implements LogSink {

    SubstituteLogger context;
    String name;
    Queue<SubstituteLoggingEvent> queue;

    public QueuedLogger(SubstituteLogger context, Queue<SubstituteLoggingEvent> eventStream) {
        this.context = context;
        this.name = context.getName();
        this.queue = eventStream;
    }

    private void logWithoutPayload(Level level, String message, Object[] args, Throwable caught) {
        log(level, null, message, args, caught);
    }

    /**
     * Every public method reaches this method through logWithoutPayload, which always passes a
     * null marker.
     */
    private void log(Level level, Marker marker, String message, Object[] args, Throwable caught) {
        SubstituteLoggingEvent event = new SubstituteLoggingEvent();
        event.setTimeStamp(System.currentTimeMillis());
        event.setLevel(level);
        event.setLogger(context);
        event.setLoggerName(name);
        event.setMessage(message);
        event.setArgumentArray(args);
        event.setThrowable(caught);
        event.setThreadName(Thread.currentThread().getName());
        queue.add(event);
    }

    @Override
    public void trace(String message) {
        logWithoutPayload(Level.TRACE, message, null, null);
    }

    @Override
    public void error(String message, Throwable caught) {
        logWithoutPayload(Level.ERROR, message, null, caught);
    }

    @Override
    public void warn(String message) {
        logWithoutPayload(Level.WARN, message, null, null);
    }

    /**
     * A single payload becomes a one-element argument array, and log passes its two payloads as a
     * two-element array; trace, warn, info and verbose pass none.
     */
    @Override
    public void debug(String message, Object payload) {
        logWithoutPayload(Level.DEBUG, message, new Object[] {payload}, null);
    }

    @Override
    public void log(String message, Object payload1, Object payload2) {
        // log and verbose are recorded at WARN level, the same as warn.
        logWithoutPayload(Level.WARN, message, new Object[] {payload1, payload2}, null);
    }

    @Override
    public void info(String message) {
        logWithoutPayload(Level.INFO, message, null, null);
    }

    @Override
    public void verbose(String message) {
        logWithoutPayload(Level.WARN, message, null, null);
    }
}
