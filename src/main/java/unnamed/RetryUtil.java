package unnamed;

public final class RetryUtil {
    public static <TInput, TResult, TException extends Throwable> TResult applyRepeatedly(int i, TInput tinput, ThrowingFunction<TInput, TResult, TException> function, InputUpdater<TInput, TResult> updater) throws TException {
        if (i < 1) {
            return (TResult) function.apply(tinput);
        } else {
            do {
                TResult tresult = (TResult) function.apply(tinput);
                tinput = updater.nextInput(tinput, tresult);
                if (tinput == null || (i = i - 1) < 1) {
                    return tresult;
                }
            } while (true);

        }
    }
}
