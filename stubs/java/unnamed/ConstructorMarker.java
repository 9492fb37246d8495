/*
 * Library internal of protobuf-javalite: the constructor tag SmallSortedMap and EntrySet take (callers
 * hand in null). It carries nothing.
 */
package unnamed;

final class ConstructorMarker {
    private ConstructorMarker() {
    }
}
