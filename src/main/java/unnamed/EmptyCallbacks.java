/*
 * Listener with no behaviour; its constructor ignores the Scope2 it is given.
 */
package unnamed;

/**
 * A {@link Listener} implementation that doesn't do anything.
 */
final class EmptyCallbacks implements Listener {
    EmptyCallbacks(Scope2 scope2) {
    }

}
