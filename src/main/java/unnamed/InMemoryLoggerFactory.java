/*
 * Hands out one LazyLogger per name and caches it in a map; every logger it creates writes into
 * one shared event queue that callers can read back.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public class InMemoryLoggerFactory implements mh6 {
    final Map<String, LazyLogger> loggers = new HashMap();
    final LinkedBlockingQueue<LogEvent> events = new LinkedBlockingQueue();
    boolean disabled = false;

    @Override
    public synchronized LogSink getLogger(String name) {
        LazyLogger logger;
        logger = this.loggers.get(name);
        if (logger == null) {
            // The disabled flag is copied when the logger is created, so disable() affects only
            // loggers created after it.
            logger = new LazyLogger(name, this.events, this.disabled);
            this.loggers.put(name, logger);
        }
        return logger;
    }

    public void clearLoggers() {
        // Dropping the cached loggers means the next getLogger call for a name builds a new
        // logger; queued events are thrown away as well.
        this.loggers.clear();
        this.events.clear();
    }

    public LinkedBlockingQueue<LogEvent> getEventQueue() {
        return this.events;
    }

    public List<LazyLogger> getLoggers() {
        return new ArrayList(this.loggers.values());
    }

    public void disable() {
        this.disabled = true;
    }
}
