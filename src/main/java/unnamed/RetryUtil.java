/*
 * Calls a function, then asks a retry strategy for a new input, repeating up to a given number of
 * attempts. The last result is returned either when the strategy returns null or when the attempts
 * run out.
 */
package unnamed;

public final class RetryUtil {
    public static <TInput, TResult, TException extends Throwable> TResult applyRepeatedly(int i, TInput tinput, com.google.android.datatransport.runtime.retries.Function<TInput, TResult, TException> function, com.google.android.datatransport.runtime.retries.RetryStrategy<TInput, TResult> updater) throws TException {
        // A count below 1 still runs the function once and never consults the strategy.
        if (i < 1) {
            return function.apply(tinput);
        } else {
            do {
                TResult tresult = function.apply(tinput);
                tinput = updater.shouldRetry(tinput, tresult);
                // With a count of 3, the function runs at most three times, with counts 2, 1 and 0
                // after each call; a null input from the strategy stops it early.
                if (tinput == null || (i = i - 1) < 1) {
                    return tresult;
                }
            } while (true);

        }
    }
}
