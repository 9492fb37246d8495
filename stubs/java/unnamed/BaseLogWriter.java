/*
 * Library internal of Firebase Realtime Database (its default logger), written from its subclass
 * AndroidLogWriter and the Logger2 contract: a message is written when its level is at least the minimum
 * level and, where a list of tags is given, its tag is on the list (errors always); the subclass formats
 * it and hands it to the log of its level.
 */
package unnamed;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class BaseLogWriter implements Logger2 {
    private final Set<String> enabledTags;
    private final Logger2.LogLevel minLevel;

    public BaseLogWriter(Logger2.LogLevel level, List<String> tags) {
        this.minLevel = level;
        this.enabledTags = tags == null ? null : new HashSet<>(tags);
    }

    protected abstract String format(Logger2.LogLevel level, String tag, String msg, long time);

    protected abstract void logDebug(String tag, String msg);

    protected abstract void logError(String tag, String msg);

    protected abstract void logInfo(String tag, String msg);

    protected abstract void logWarning(String tag, String msg);

    protected boolean shouldLog(Logger2.LogLevel level, String tag) {
        return level != Logger2.LogLevel.NONE && level.ordinal() >= minLevel.ordinal()
                && (enabledTags == null || level == Logger2.LogLevel.ERROR || enabledTags.contains(tag));
    }

    @Override
    public void log(Logger2.LogLevel level, String tag, String msg, long nanos) {
        if (!shouldLog(level, tag)) {
            return;
        }
        String text = format(level, tag, msg, nanos);
        switch (level) {
            case ERROR:
                logError(tag, text);
                break;
            case WARN:
                logWarning(tag, text);
                break;
            case INFO:
                logInfo(tag, text);
                break;
            case DEBUG:
                logDebug(tag, text);
                break;
            default:
                throw new IllegalStateException("Should not reach here!");
        }
    }

    @Override
    public Logger2.LogLevel getLevel() {
        return minLevel;
    }
}
