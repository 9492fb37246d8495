/*
 * Library internal of protobuf-javalite (its shared empty iterable), written from EmptyIterables:
 * hands out the shared empty iterator.
 */
package unnamed;

import java.util.Iterator;

final class EmptyIterable implements Iterable<Object> {
    @Override
    public Iterator<Object> iterator() {
        return EmptyIterables.emptyIterator;
    }
}
