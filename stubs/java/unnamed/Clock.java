/*
 * Library internal of transport-runtime (its wall-clock source), written from SystemClock2 and
 * ProvidedInstanceFactory: the current time in milliseconds.
 */
package unnamed;

public interface Clock {
    long now();
}
