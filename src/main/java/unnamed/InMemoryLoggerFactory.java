/*
 * Hands out one SubstituteLogger per name and caches it in a map; every logger it creates writes into
 * one shared event queue that callers can read back.
 */
package unnamed;

import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;
import org.slf4j.event.SubstituteLoggingEvent;
import org.slf4j.helpers.SubstituteLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public class InMemoryLoggerFactory implements ILoggerFactory {
    final Map<String, SubstituteLogger> loggers = new HashMap();
    final LinkedBlockingQueue<SubstituteLoggingEvent> events = new LinkedBlockingQueue();
    boolean disabled = false;

    @Override
    public synchronized Logger getLogger(String name) {
        SubstituteLogger logger;
        logger = this.loggers.get(name);
        if (logger == null) {
            // The disabled flag is copied when the logger is created, so disable() affects only
            // loggers created after it.
            logger = new SubstituteLogger(name, this.events, this.disabled);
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

    public LinkedBlockingQueue<SubstituteLoggingEvent> getEventQueue() {
        return this.events;
    }

    public List<SubstituteLogger> getLoggers() {
        return new ArrayList(this.loggers.values());
    }

    public void disable() {
        this.disabled = true;
    }
}
