/*
 * A single shared Sink with a private constructor and no behavior of its own.
 */
package unnamed;

public final class NoOpSink implements Sink {
    public static final NoOpSink INSTANCE = new NoOpSink();

    private NoOpSink() {}
}
