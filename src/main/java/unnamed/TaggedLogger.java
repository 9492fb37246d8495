/*
 * Wraps a Logger2 so that every record carries a fixed tag, an optional prefix and the current
 * time in milliseconds. Messages pass through formatMessage, and a throwable's stack trace is
 * appended after a newline.
 */
package unnamed;

import java.io.PrintWriter;
import java.io.StringWriter;

public class TaggedLogger {
    private final String tag;
    private final Logger2 logger;
    private final String prefix;
    
    public TaggedLogger(Logger2 logger, String tag) {
        this(logger, tag, null);
    }
    
    public TaggedLogger(Logger2 logger, String tag, String prefix) {
        this.logger = logger;
        this.tag    = tag;
        this.prefix = prefix;
    }
    
    private static String stackTraceToString(Throwable throwable) {
        StringWriter strW = new StringWriter();
        
        throwable.printStackTrace(new PrintWriter(strW));
        
        return strW.toString();
    }
    
    private long timestamp() {
        return System.currentTimeMillis();
    }
    
    /**
     * String.format runs only when arguments are given, so a bare message containing a percent
     * sign passes through unchanged. With prefix "db", the message "x" becomes "db - x".
     */
    private String formatMessage(String message, Object... args) {
        if (args.length > 0)
            message = String.format(message, args);
        
        return (prefix != null) ? (prefix + " - " + message) : message;
    }
    
    public void debug(String message, Throwable throwable, Object... args) {
        // Only debug checks the level; the formatting and stack-trace work is skipped when debug
        // is off.
        if (isDebugEnabled()) {
            message = formatMessage(message, args);
            
            if (throwable != null)
                message += "\n" + stackTraceToString(throwable);
            
            logger.log(Logger2.LogLevel.DEBUG, tag, message, timestamp());
        }
    }
    
    public void debug(String message, Object... args) {
        this.debug(message, null, args);
    }
    
    /**
     * throwable must not be null here, because its stack trace is always appended.
     */
    public void error(String message, Throwable throwable) {
        message = formatMessage(message) + "\n" + stackTraceToString(throwable);
        
        logger.log(Logger2.LogLevel.ERROR, tag, message, timestamp());
    }
    
    public void info(String message) {
        message = formatMessage(message);
        
        logger.log(Logger2.LogLevel.INFO, tag, message, timestamp());
    }
    
    public boolean isDebugEnabled() {
        // Debug is on when the logger's level is declared at or before DEBUG in Logger2.LogLevel.
        return logger.getLevel().ordinal() <= Logger2.LogLevel.DEBUG.ordinal();
    }
    
    public void warn(String message) {
        this.warn(message, null);
    }
    
    public void warn(String message, Throwable throwable) {
        message = formatMessage(message);
        
        if (throwable != null)
            message += "\n" + stackTraceToString(throwable);
        
        logger.log(Logger2.LogLevel.WARN, tag, message, timestamp());
    }
}
