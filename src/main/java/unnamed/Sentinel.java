/*
 * A package-private, final ProtoSchema for SchemaMessage that declares no members of its own.
 */
package unnamed;

final class Sentinel implements ProtoSchema<SchemaMessage> {}
