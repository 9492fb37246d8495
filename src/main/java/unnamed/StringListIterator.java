/*
 * A read-only ListIterator over the owner's elements list, starting at a given index. Movement and
 * index queries are passed to the wrapped iterator; add, set and remove always throw
 * UnsupportedOperationException.
 */
package unnamed;

import java.util.ListIterator;

final class StringListIterator implements ListIterator {

    final StringSetWrapper   owner;
    final ListIterator<String> iterator;

    final int startIndex;

    StringListIterator(final StringSetWrapper owner, final int startIndex) {
        this.owner = owner;
        this.startIndex = startIndex;
        // The start index must lie between 0 and the list size inclusive, or listIterator throws
        // IndexOutOfBoundsException.
        this.iterator = owner.elements.listIterator(startIndex);
    }

    @Override
    public final void add(final Object e) {
        // The cast runs first, so a non-String argument fails with ClassCastException instead of
        // UnsupportedOperationException.
        final String valueToAdd = (String) e;
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean hasNext() {
        return iterator.hasNext();
    }

    @Override
    public final boolean hasPrevious() {
        return iterator.hasPrevious();
    }

    @Override
    public final Object next() {
        return iterator.next();
    }

    @Override
    public final int nextIndex() {
        return iterator.nextIndex();
    }

    @Override
    public final Object previous() {
        return iterator.previous();
    }

    @Override
    public final int previousIndex() {
        return iterator.previousIndex();
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void set(final Object e) {
        // As in add, a non-String value fails with ClassCastException before the
        // unsupported-operation error.
        final String s = (String) e;
        throw new UnsupportedOperationException();
    }
}
