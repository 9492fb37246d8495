/*
 * A RetryStrategy with a fixed one-second delay, a one-second limit for slow periods and a 0.2
 * backoff factor.
 */
package unnamed;

public class ThrottlePolicy implements RetryStrategy {
  public final long threshold;

  public ThrottlePolicy(long ask) {
    this.threshold = ask;
  }

  @Override
  public boolean shouldThrottle(long spaceRemaining, long bufferSize) {
    return ((spaceRemaining > threshold) || (bufferSize > 1000));
  }

  @Override
  public long getDelayMillis() {
    return 1000;
  }

  @Override
  public float getBackoffFactor() {
    return 0.2f;
  }

  @Override
  public boolean isSlowPeriod(long timeLapsed) {
    return timeLapsed > 1000;
  }
}
