/*
 * Stand-in for the parser type that PgParser implements (its source is not in the tree). PgParser
 * declares no members, so the type has none.
 */
package unnamed;

public interface ValueParser<T> {
}
