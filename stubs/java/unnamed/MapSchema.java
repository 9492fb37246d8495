/*
 * Stand-in for protobuf's package-private map-field schema of the lite runtime, which SchemaRegistry builds and hands
 * out (its source is not in the tree). No piece calls a member of it, so it has none.
 */
package unnamed;

class MapSchema {
}
