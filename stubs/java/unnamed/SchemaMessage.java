/*
 * Stand-in for the SchemaMessage type that Sentinel names as its schema's message type (protobuf internal; its source
 * is not in the tree). Sentinel only names it, so it has no members.
 */
package unnamed;

public class SchemaMessage {
}
