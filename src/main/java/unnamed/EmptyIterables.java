/*
 * Holds shared empty Iterable and Iterator singletons; getEmptyIterable casts the single instance
 * to any element type.
 */
package unnamed;

import java.util.Iterator;

final class EmptyIterables {

    static <T> Iterable<T> getEmptyIterable() {
        return (Iterable<T>) emptyIterable;
    }

    static final Iterator<Object> emptyIterator = new EmptyIterator();

    private static final Iterable<Object> emptyIterable = new EmptyIterable();

}
