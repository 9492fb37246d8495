/*
 * Logging contract: log takes level, tag, message and nanos; getLevel returns one.
 */
package unnamed;

public interface Logger2 {
	void log(LogLevel level, String tag, String msg, long nanos);
	LogLevel getLevel();
	enum LogLevel {DEBUG, INFO, WARN, ERROR, NONE}
}
