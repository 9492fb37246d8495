/*
 * Stand-in for protobuf's package-private new-instance schema of the lite runtime, which SchemaRegistry2 builds and
 * hands out (its source is not in the tree). No piece calls a member of it, so it has none.
 */
package unnamed;

class InstanceSchema {
}
