/*
 * Logging target with one method per level, plus a generic log that takes a message, a level
 * object and a stamp.
 */
package unnamed;

public interface LogSink {
    void debug(String message, Object arg);
    void error(String message, Throwable cause);
    void info(String message);
    void log(String message, Object level, Object stamp);
    void trace(String message);
    void verbose(String message);
    void warn(String message);
}
