/*
 * Static conversions between nanoseconds, microseconds, milliseconds and seconds; the integer
 * variants divide with truncation toward zero and multiply without overflow checks.
 */
package unnamed;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class TimeUtil {

    public static String nanosToMillisString(long delay) {
        double millis = delay / (double) TimeUnit.MILLISECONDS.toNanos(1);
        return String.format(Locale.ENGLISH, "", millis);
    }

    /**
     * Truncates toward zero: 1999 becomes 1 and -1999 becomes -1.
     */
    public static int intMillisToSeconds(int duration) {
        return duration / 1000;
    }

    public static int millisToWholeSeconds(long millis) {
        return (int)(millis / 1000);
    }

    public static long longSecondsToMillis(long seconds) {
        return seconds * 1000;
    }

    public static double nanosToMillisDouble(long nanoTime) {
        return nanoTime / 1e6;
    }

    /**
     * Uses int arithmetic, so inputs above 2,147,483 seconds overflow; secondsToMillis does the
     * same with a long.
     */
    public static int intSecondsToMillis(int seconds) {
        return seconds * 1000;
    }

    public static long secondsToMillis(long duration) {
        return 1000L * duration;
    }

    public static long millisToNanos(long i) {
        return i * 1000000;
    }

    public static long microsToNanos(long micros) {
        return micros * 1000;
    }

    public static double intMillisToSecondsDouble(int millis) {
        return millis / 1000.0;
    }

    public static double millisToSecondsDouble(long millis) {
        return millis / 1000.0;
    }

    /**
     * Divides as a long and then casts, so results beyond the int range wrap.
     */
    public static int nanosToWholeMillis(long nanos) {
        return (int) (nanos / 1000000L);
    }

    public static double nanosToSeconds(long nanos) {
        return nanos / 1e9;
    }

    /**
     * The cast drops the fraction, so 1.5e-9 seconds gives 1 nanosecond.
     */
    public static long secondsToNanos(double timeInSeconds) {
        return (long)(timeInSeconds * 1e9);
    }

    public static long microsToMillis(long micros) {
        return micros / 1000;
    }

    public static long millisToMicros(long millis) {
        return millis * 1000;
    }
}
