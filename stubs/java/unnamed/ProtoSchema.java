/*
 * Stand-in for the ProtoSchema contract that Sentinel implements for SchemaMessage (protobuf internal; its source is
 * not in the tree). Sentinel declares no members, so the contract has none.
 */
package unnamed;

public interface ProtoSchema<T> {
}
