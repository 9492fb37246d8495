/*
 * Library internal of transport-runtime (its monotonic clock), written from ElapsedRealtimeClock and
 * the runtime factories: milliseconds since boot.
 */
package unnamed;

public interface Clock2 {
    long elapsedRealtime();
}
