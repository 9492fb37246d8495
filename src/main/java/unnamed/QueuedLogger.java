package unnamed;

import java.util.Queue;

public class QueuedLogger implements LogSink {

    LazyLogger context;
    String name;
    Queue<LogEvent> queue;

    public QueuedLogger(LazyLogger context, Queue<LogEvent> eventStream) {
        this.context = context;
        this.name = context.getName();
        this.queue = eventStream;
    }

    private void logWithoutPayload(LogLevel level, String message, Object[] args, Throwable caught) {
        log(level, null, message, args, caught);
    }

    private void log(LogLevel level, PayloadMarker marker, String message, Object[] args, Throwable caught) {
        LogEvent event = new LogEvent();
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
        logWithoutPayload(LogLevel.ERROR, message, null, null);
    }

    @Override
    public void error(String message, Throwable caught) {
        logWithoutPayload(LogLevel.ERROR, message, null, caught);
    }

    @Override
    public void warn(String message) {
        logWithoutPayload(LogLevel.TRACE, message, null, null);
    }

    @Override
    public void debug(String message, Object payload) {
        logWithoutPayload(LogLevel.WARN, message, new Object[] {payload}, null);
    }

    @Override
    public void log(String message, Object payload1, Object payload2) {
        logWithoutPayload(LogLevel.WARN, message, new Object[] {payload1, payload2}, null);
    }

    @Override
    public void info(String message) {
        logWithoutPayload(LogLevel.INFO, message, null, null);
    }

    @Override
    public void verbose(String message) {
        logWithoutPayload(LogLevel.WARN, message, null, null);
    }
}
