package unnamed;

import android.util.Log;

import java.util.List;

/**
 * The implementation of {@link BaseLogWriter} for Android platforms. Logging to the arbitrary output is performed via
 * {@link Log} class methods.
 */
public class AndroidLogWriter extends BaseLogWriter {

    public AndroidLogWriter(final Logger2.LogLevel level, final List<String> tags) {
        super(level, tags);
    }

    @Override
    protected String format(final Logger2.LogLevel level, final String tag, final String msg, final long time) {
         return msg;
    }

    @Override
    protected void logDebug(final String tag, final String msg) {
        Log.d(tag, msg);
    }

    @Override
    protected void logError(final String tag, final String msg) {
        Log.e(tag, msg);
    }

    @Override
    protected void logInfo(final String tag, final String msg) {
        Log.i(tag, msg);
    }

    @Override
    protected void logWarning(final String tag, final String msg) {
        Log.w(tag, msg);
    }
}
