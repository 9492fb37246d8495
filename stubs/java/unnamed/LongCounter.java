/*
 * Stand-in for gRPC's package-private counter contract that LongAdderCounter implements: add a
 * delta to the count.
 */
package unnamed;

public interface LongCounter {
    void add(long delta);
}
