/*
 * Iterates over the owner's elements by delegating to an iterator taken once at construction.
 */
package unnamed;

import java.util.Iterator;

final class WrappedStringIterator implements Iterator {
    final StringSetWrapper owner;
    final Iterator<String> iterator;

    @Override
    public final boolean hasNext() {
        return this.iterator.hasNext();
    }

    @Override
    public final Object next() {
        return this.iterator.next();
    }

    @Override
    public final void remove() {
        // Removal is always refused, so the owner's elements cannot change through this iterator.
        throw new UnsupportedOperationException();
    }

    WrappedStringIterator(StringSetWrapper wrapper) {
        super();
        this.owner = wrapper;
        this.iterator = wrapper.elements.iterator();
    }
}
