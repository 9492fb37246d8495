/*
 * List iterator over the owner's elements, starting at the given index. Every navigation call is
 * forwarded to a list iterator taken from that list. add, remove and set throw
 * UnsupportedOperationException, so the list cannot be changed through this iterator.
 */
package unnamed;

import java.util.ListIterator;

/** Implementation of a read-only list iterator. */
final class ReadOnlyStringIterator implements ListIterator {

  final StringSetWrapper owner;
  final int index;
  final ListIterator<String> iterator;

  ReadOnlyStringIterator(StringSetWrapper owner, int index) {
    this.owner = owner;
    this.index = index;
    // The delegate is created once here, so its cursor, not index, tracks the position. An index
    // outside the list fails as listIterator does.
    this.iterator = owner.elements.listIterator(index);
  }

  @Override
  public final void add(Object o) {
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
  public final void set(Object o) {
    throw new UnsupportedOperationException();
  }
}
