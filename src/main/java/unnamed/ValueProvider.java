/*
 * Subtype of Provider that adds no members of its own.
 */
package unnamed;

public interface ValueProvider<T> extends javax.inject.Provider<T> {
}
