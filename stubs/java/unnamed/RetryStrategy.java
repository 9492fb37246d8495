/*
 * Stand-in for the throttling rule type that ThrottlePolicy implements (its source is not in the
 * tree): the four questions ThrottlePolicy answers.
 */
package unnamed;

public interface RetryStrategy {
    boolean shouldThrottle(long spaceRemaining, long bufferSize);

    long getDelayMillis();

    float getBackoffFactor();

    boolean isSlowPeriod(long timeLapsed);
}
