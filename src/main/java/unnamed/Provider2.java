/*
 * Supplies a value of type T each time get is called.
 */
package unnamed;

public interface Provider2<T> {
    T get();
}
